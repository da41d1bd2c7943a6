/*
 * Drives the home screen under Robolectric: the top-bar tab selector, each tab's pager, the day
 * logs on the calendar pages, the statistics exercise picker, backups, CSV import and export, and
 * sharing. The helpers build on one another: pick waits for background tasks, taps a top-bar
 * button and a row of the popup list it opens, then runs pending fragment transactions; page moves
 * the current tab's pager and returns that page's fragment. choose and chooseFile answer the
 * choice dialog and the file chooser that the settings menu opens, feeding the chooser's result
 * back to the home activity. Backups and CSV files live in the 4Fitting2 folder of external
 * storage, and every test ends by resetting the database.
 */
package com.pelrano.forfitting2.home;

import static com.pelrano.forfitting2.TestSupport.count;
import static com.pelrano.forfitting2.TestSupport.db;
import static com.pelrano.forfitting2.TestSupport.idleUntil;
import static com.pelrano.forfitting2.TestSupport.text;
import static com.pelrano.forfitting2.routine.RoutineSteps.exercise;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.TestSupport;
import com.pelrano.forfitting2.measures.Pages;
import com.pelrano.forfitting2.settings.FitAppSettingsActivity;
import com.pelrano.forfitting2.util.calendar.CalendarView;
import com.pelrano.forfitting2.util.filechooser.FileChooserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FitAppHomeTabsActivityTest {

    private ActivityController<FitAppHomeTabsActivity> screen;
    private FitAppHomeTabsActivity home;
    /**
     * Folder where the home screen saves backups and exports, and where the file chooser lists
     * files; the tests write their CSV input here.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "4Fitting2");

    @Before
    public void setUp() {
        // Created before the activity starts so that writes and the chooser's listing have a
        // directory to use.
        folder.mkdirs();
        screen = Robolectric.buildActivity(FitAppHomeTabsActivity.class).setup();
        home = screen.get();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the pages' background tasks finish, as a user reading a page does. */
    private static void idleTasks() throws Exception {
        // Polls until TestSupport reports no background task running, so list pages have finished
        // loading before the next tap.
        idleUntil(TestSupport::tasksIdle);
    }

    /** Taps a button of the top bar and the given row of the list it drops down. */
    private void pick(int button, int row) throws Exception {
        idleTasks();
        home.findViewById(button).performClick();
        // The selector's rows appear in a popup window, not in the activity's views, so the list
        // is reached through the latest popup the application shadow recorded.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listPopup);
        list.performItemClick(null, row, row);
        // Tab changes are fragment transactions; running them now lets tab() return the new
        // fragment straight away.
        home.getSupportFragmentManager().executePendingTransactions();
        idle();
    }

    private Fragment tab() {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    /** Shows a page of the current tab's pager and returns its fragment. */
    private Fragment page(int position) {
        ViewPager pager = (ViewPager) tab().getView().findViewById(R.id.viewPager);
        // Passing false skips the smooth scroll, so one looper idle is enough to settle the pager
        // on that page.
        pager.setCurrentItem(position, false);
        idle();
        // instantiateItem returns the fragment already attached for this position rather than a
        // fresh one, so callers get the page the user sees.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** Ticks the rows of the export/import choice and presses OK. */
    private static void choose(int... rows) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int row : rows) {
            // Each click toggles one row of the dialog's list; with no rows given, OK is pressed
            // with nothing ticked.
            dialog.getListView().performItemClick(null, row, row);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks a file of the app's folder in the file chooser the home screen opened. */
    private void chooseFile(int request, String name) {
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The request code tells which action opened the chooser: 8 for loading a backup, 9 for
        // exercise CSV and 10 for food CSV in the tests below.
        assertEquals(request, started.requestCode);
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, started.intent)
                .setup().get();
        shadowOf(chooser.getListView()).performItemClick(position(chooser, name));
        // The chooser runs as a separate activity here, so its result code and intent are handed
        // back by hand, as Android would deliver them.
        shadowOf(home).receiveResult(started.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
    }

    private static int position(FileChooserActivity chooser, String name) {
        ListAdapter files = chooser.getListView().getAdapter();
        // Linear search of the chooser's adapter by file name; an absent name fails the test
        // instead of tapping the wrong row.
        for (int i = 0; i < files.getCount(); i++) {
            if (name.equals(files.getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private void write(String name, String csv) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(folder, name));
        out.write(csv.getBytes("UTF-8"));
        out.close();
    }

    private void awaitToast(int text) throws Exception {
        String wanted = home.getString(text);
        // Toasts may come from background work, so the test polls until the newest toast carries
        // the wanted text.
        idleUntil(() -> wanted.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tabSelectorSwitchesAmongTheFiveTabsAndTheirPagesOpen() throws Exception {
        Button selector = (Button) home.findViewById(R.id.homeSelector);
        assertTrue(tab() instanceof FitAppUserProfileFragment);
        assertEquals(home.getString(R.string.tab_profile), selector.getText().toString());

        // Expected page classes for selector rows 1 to 4, three pages each; row 0 is the profile
        // tab, which has no pager.
        String[][] pages = {
            {"FitAppRoutineListFragment", "FitAppExerciseListFragment", "CalendarView"},
            {"FitAppMeasuresFragment", "BodyFatCalculatorView", "FitAppMeasureViewFragment"},
            {"FitAppMenuListFragment", "FitAppFoodListFragment", "CalendarView"},
            {"FitAppDietStatsFragment", "FitAppRoutineStatsFragment", "FitAppMeasureStatsFragment"},
        };
        int[] names = {R.string.tab_workout, R.string.tab_measures, R.string.tab_diet, R.string.tab_stats};
        for (int t = 0; t < 4; t++) {
            pick(R.id.homeSelector, t + 1);
            assertEquals(home.getString(names[t]), selector.getText().toString());
            List<String> opened = new ArrayList<String>();
            for (int p = 0; p < 3; p++) {
                Fragment page = page(p);
                assertTrue(page.isResumed() && page.getView() != null);
                opened.add(page.getClass().getSimpleName());
            }
            assertEquals(Arrays.asList(pages[t]), opened);
        }
        // Row 0 returns to the profile tab, proving the selector can go back as well as forward.
        pick(R.id.homeSelector, 0);
        assertTrue(tab() instanceof FitAppUserProfileFragment);
    }

    /** Opens the log page of a tab and taps today in its calendar; returns the list. */
    private ListView logOfToday(int tab) throws Exception {
        pick(R.id.homeSelector, tab);
        // Page 2 of the workout and diet tabs is the calendar log.
        CalendarView calendar = (CalendarView) page(2);
        tapToday(calendar);
        ListView list = calendar.getListView();
        // Tapping a day starts a query; the list only counts as loaded once its adapter holds at
        // least one row.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static void tapToday(CalendarView calendar) {
        tapDay(calendar, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    private static void tapDay(CalendarView calendar, int dayOfMonth) {
        GridView grid = (GridView) calendar.getView().findViewById(R.id.calendar_grid);
        String day = Integer.toString(dayOfMonth);
        int cell = 0;
        // Scans the grid cells until one holds the day number as text and taps the first such
        // cell.
        while (!day.equals(grid.getAdapter().getItem(cell))) {
            cell++;
        }
        grid.performItemClick(null, cell, cell);
    }

    /** Shares the first row, deletes it, shows a page of the tab and waits for the list to empty. */
    private String shareAndDelete(ListView list, int share, int delete, int then) throws Exception {
        // The row is built from the adapter rather than read from the ListView, so its buttons
        // work even before the list lays it out.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(share).performClick();
        Intent shared = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shared.getAction());
        assertTrue(shared.getDataString().startsWith("https://twitter.com/intent/tweet?text="));
        // The text is encoded for the URL, so all of it and the via reach the tweet.
        assertFalse(shared.getDataString().contains(" "));
        assertNotNull(shared.getData().getQueryParameter("via"));

        row.findViewById(delete).performClick();
        // Switching page while the deletion's reload is pending checks that the reload still
        // empties the list and shows the no-records toast.
        page(then);
        idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(home.getString(R.string.no_records), ShadowToast.getTextOfLatestToast());
        // getQueryParameter decodes the URL, so the returned text is the plain sentence the user
        // would tweet.
        return shared.getData().getQueryParameter("text");
    }

    @Test
    public void workoutLogListsTheTappedDayAndDeletesARow() throws Exception {
        ContentValues done = new ContentValues();
        // The exercise name holds "&" and "#" so the tweet URL must encode them for the whole text
        // to reach the query parameter.
        done.put("idEjercicio", exercise("Clean & jerk #2", 1, 2, 0));
        done.put("fecha", System.currentTimeMillis());
        done.put("numSets", 2);
        done.put("repeticiones", "10x8");
        db().insert("ejerciciosEsporadicos", null, done);

        ListView list = logOfToday(1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Clean & jerk #2", ((TextView) row.findViewById(R.id.routineLogName)).getText().toString());
        // With two sets of 10 and 8 repetitions, the amounts line should end with the total 10 + 8
        // = 18.
        assertTrue(((TextView) row.findViewById(R.id.routineAmounts)).getText().toString().endsWith(": 18"));

        // The user goes on to the Exercises page before the day's rows come back.
        shareAndDelete(list, R.id.routineShare, R.id.routineLogDelete, 1);
        // The pager stays on page 1 after the reload, so finishing the query does not pull the
        // user back to the calendar.
        assertEquals(1, ((ViewPager) tab().getView().findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(0, count("SELECT COUNT(*) FROM ejerciciosEsporadicos"));
    }

    @Test
    public void dietLogListsTheTappedDayAndDeletesARow() throws Exception {
        ContentValues food = new ContentValues();
        food.put("nombre", "Rolled oats");
        food.put("caloriasKg", 379f);
        food.put("eliminado", 0);
        ContentValues eaten = new ContentValues();
        eaten.put("idAlimento", db().insert("alimentos", null, food));
        eaten.put("fecha", System.currentTimeMillis());
        // 50 of a food at 379 gives 379 × 50 / 100 = 189.5 kcal, the figure checked on the row and
        // in the shared text.
        eaten.put("cantidadKg", 50);
        db().insert("alimentosEsporadicos", null, eaten);

        ListView list = logOfToday(3);
        // The calendar takes the diet tab's colour.
        View header = tab().getView().findViewById(R.id.calendar_header);
        assertEquals(home.getResources().getColor(R.color.dark_green_solid),
                ((ColorDrawable) header.getBackground()).getColor());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.dietAmounts)).getText().toString().startsWith(
                home.getString(R.string.calories) + ": 189.5"));

        // The user goes on to the Food page before the day's rows come back.
        String shared = shareAndDelete(list, R.id.dietShare, R.id.dietLogDelete, 1);
        assertEquals(home.getString(R.string.share_today_diet) + "189.5 kcal", shared);
        assertEquals(1, ((ViewPager) tab().getView().findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(0, count("SELECT COUNT(*) FROM alimentosEsporadicos"));
    }

    @Test
    public void leavingALogBeforeTheTappedDayArrivesIsHarmless() throws Exception {
        for (int tab : new int[] {1, 3}) {
            pick(R.id.homeSelector, tab);
            CalendarView calendar = (CalendarView) page(2);
            // With the database held, the day's query cannot finish before the test moves the tab
            // away; the test passes if the late result arrives without throwing.
            TestSupport.whileDatabaseHeld(() -> {
                tapToday(calendar);
                Pages.pickTab(home, 0);
            });
            idleTasks();
        }
    }

    @Test
    public void aSearchStillRunningKeepsTheDayThatStartedIt() throws Exception {
        // Today has a workout and a meal; the other day tapped has none.
        ContentValues done = new ContentValues();
        done.put("idEjercicio", exercise("Squat", 1, 1, 0));
        done.put("fecha", System.currentTimeMillis());
        db().insert("ejerciciosEsporadicos", null, done);
        ContentValues food = new ContentValues();
        food.put("nombre", "Rye bread");
        food.put("eliminado", 0);
        ContentValues eaten = new ContentValues();
        eaten.put("idAlimento", db().insert("alimentos", null, food));
        eaten.put("fecha", System.currentTimeMillis());
        db().insert("alimentosEsporadicos", null, eaten);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        for (int tab : new int[] {1, 3}) {
            pick(R.id.homeSelector, tab);
            CalendarView calendar = (CalendarView) page(2);
            ShadowToast.reset();
            TestSupport.whileDatabaseHeld(() -> {
                tapDay(calendar, today);
                // Two different days are tapped while the first search is still blocked; day 2 is
                // used when today is the 1st so the days never match.
                tapDay(calendar, today == 1 ? 2 : 1);
            });
            idleTasks();
            // Only the second search finds no records.
            assertEquals(1, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void workoutStatsShowAnotherExercisePicked() throws Exception {
        exercise("Bench press", 1, 1, 0);
        int row = exercise("Deadlift", 1, 1, 0);
        pick(R.id.homeSelector, 4);
        Button exercise = (Button) page(1).getView().findViewById(R.id.fragment_chart_exercise);
        // The stats page first shows the exercise inserted first.
        idleUntil(() -> "Bench press".equals(exercise.getText().toString()));

        exercise.performClick();
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Request code 5 is the one the stats exercise button starts the picker with; the result
        // is built by hand with the picked row id.
        assertEquals(5, started.requestCode);
        Intent picked = new Intent().putExtra("exerciseSelected", row);
        shadowOf(home).receiveResult(started.intent, android.app.Activity.RESULT_OK, picked);

        // The chosen id is kept on the activity, so a page recreated by the pager shows the new
        // exercise too.
        assertEquals(row, home.statsExerciseId);
        idleUntil(() -> "Deadlift".equals(((Button) page(1).getView()
                .findViewById(R.id.fragment_chart_exercise)).getText().toString()));
    }

    @Test
    public void backupIsSavedAndLoadedBack() throws Exception {
        exercise("Kept", 1, 1, 0);
        // Settings row 1 saves a backup under the name typed in the dialog.
        pick(R.id.homePrefsBtn, 1);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.fileNameEdit)).setText("monday.db");
        name.findViewById(R.id.buttonOk).performClick();
        assertTrue(new File(folder, "monday.db").exists());

        exercise("Added later", 1, 1, 0);
        pick(R.id.homePrefsBtn, 0);
        // Row 0 loads a backup, and the file chooser answers with request code 8.
        chooseFile(8, "monday.db");

        assertEquals(home.getString(R.string.backup_loaded), ShadowToast.getTextOfLatestToast());
        // Loading replaces the whole database, so the exercise added after saving is gone and only
        // "Kept" remains.
        assertEquals(1, count("SELECT COUNT(*) FROM ejercicios"));
        assertEquals("Kept", text("SELECT nombre FROM ejercicios"));
    }

    @Test
    public void exercisesThenFoodAreImportedFromCsv() throws Exception {
        write("ex.csv", "name,description,muscle,type,user_made,more\n"
                + "Zercher squat,\"Bar in the elbows, squat\",Upper legs,Reps and weight,Yes,Glutes\n");
        write("food.csv", "name,pk,pl,ck,cl,fk,fl,kk,kl,description\n"
                + "Quinoa,14.1,0.4974,64.2,2.2646,6.1,0.2152,368,12.98,Cereals\n");
        pick(R.id.homePrefsBtn, 2);
        // Rows 0 and 1 tick both exercises and food, so the chooser opens twice, first for
        // exercises.
        choose(0, 1);
        // The phone turns while the chooser is open.
        home = screen.recreate().get();
        // The result still reaches the recreated activity and starts the exercise import under
        // request code 9.
        chooseFile(9, "ex.csv");
        awaitToast(R.string.import_done);
        // The quoted description keeps its comma, showing the CSV reader honours quotes.
        assertEquals("Bar in the elbows, squat", text("SELECT descripcion FROM ejercicios"
                + " WHERE nombre = 'Zercher squat' AND idGrupoMuscular = 9 AND idTipoEjercicio = 1"
                + " AND creadoPorUsuario = 1"));
        // The extra "Glutes" column past the fifth adds one muscle link for the new exercise.
        assertEquals("8", text("SELECT idMusculo FROM musculosEnEjercicio"));

        // Food was ticked too: the chooser opens again for it.
        ShadowToast.reset();
        chooseFile(10, "food.csv");
        awaitToast(R.string.import_done);
        assertEquals("14.1", text("SELECT proteinasKg FROM alimentos WHERE nombre = 'Quinoa'"));
    }

    @Test
    public void badCsvRollsBackAndSaysSo() throws Exception {
        // The first row is valid but the second names an unknown muscle, so the whole import must
        // fail.
        write("ex.csv", "name,description,muscle,type,user_made\n"
                + "Good one,,Back,Reps only,No\n"
                + "Bad one,,Wings,Reps only,No\n");
        pick(R.id.homePrefsBtn, 2);
        // Pressing OK with nothing ticked only shows the select-one toast; the next call ticks
        // exercises alone.
        choose();
        assertEquals(home.getString(R.string.select_one), ShadowToast.getTextOfLatestToast());
        choose(0);
        chooseFile(9, "ex.csv");
        awaitToast(R.string.error_import);
        // Nothing from the valid first row remains, so the import ran as one transaction that was
        // rolled back.
        assertEquals(0, count("SELECT COUNT(*) FROM ejercicios"));
    }

    @Test
    public void exportWritesBothFiles() throws Exception {
        exercise("Pull-up", 1, 2, 0);
        // Export checks that external storage is mounted before writing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pick(R.id.homePrefsBtn, 3);
        // With both kinds ticked, the name "all" yields one file per kind, suffixed _exercises.csv
        // and _food.csv.
        choose(0, 1);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.fileNameEdit)).setText("all");
        name.findViewById(R.id.buttonOk).performClick();
        assertTrue(new File(folder, "all_exercises.csv").length() > 0);
        assertTrue(new File(folder, "all_food.csv").length() > 0);
    }

    @Test
    public void preferencesOpenAndTheAppIsShared() throws Exception {
        // Row 4 of the settings menu opens the settings screen.
        pick(R.id.homePrefsBtn, 4);
        assertEquals(FitAppSettingsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.homeShareBtn).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The share button starts a chooser, and the ACTION_SEND intent it offers is carried in
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(home.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
