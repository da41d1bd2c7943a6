/*
 * Drives the stats tab's workout page end to end against a seeded database: routine() writes done
 * routines with per-set reps and kilos, workoutPage() opens that page, workoutView() picks its
 * view and line() waits for the chart and returns its first series. The first test checks the
 * volume and reps lines, the percent outline, the block on the max-weight option and the routine
 * log that the log button opens. The second test moves the period and leaves the tab while a
 * reload is held back. tearDown resets the database after each test, so ids and counts start
 * fresh.
 */
package com.pelrano.forfitting2.stats;

import static com.pelrano.forfitting2.TestSupport.db;
import static com.pelrano.forfitting2.TestSupport.idleUntil;
import static com.pelrano.forfitting2.routine.RoutineSteps.exercise;
import static com.pelrano.forfitting2.stats.FitAppMeasureStatsFragmentTest.choose;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.TestSupport;
import com.pelrano.forfitting2.measures.Pages;
import com.pelrano.forfitting2.stats.log.FitAppRoutineLogActivity;

@RunWith(RobolectricTestRunner.class)
public class FitAppRoutineStatsFragmentTest {

    /**
     * One day in milliseconds; because it is a long, daysAgo * DAY is computed in long arithmetic
     * and cannot overflow int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    /** A done routine of the day with the exercises' sets as done ("10x8", "20.0x25.0"). */
    private static void routine(int daysAgo, int exercise, int sets, String reps, String kg, int... others) {
        // One ContentValues serves both tables: it is cleared after the routine row, then kept for
        // every exercise row, so each listed exercise gets the same sets, reps and kilos and only
        // idEjercicio changes.
        ContentValues cv = new ContentValues();
        cv.put("esPlantilla", 0);
        // Dates count back from now, so daysAgo values 3, 2 and 1 sort from oldest to newest.
        cv.put("fecha", System.currentTimeMillis() - daysAgo * DAY);
        long id = db().insert("rutinas", null, cv);
        cv.clear();
        // The new routine's row id links each exercise row to it.
        cv.put("idRutina", id);
        cv.put("numSetsProg", sets);
        cv.put("repeticionesProg", reps);
        cv.put("pesoProgKg", kg);
        cv.put("repeticionesReal", reps);
        cv.put("pesoRealKg", kg);
        cv.put("idEjercicio", exercise);
        db().insert("ejerciciosRutina", null, cv);
        for (int other : others) {
            cv.put("idEjercicio", other);
            db().insert("ejerciciosRutina", null, cv);
        }
    }

    /** The home screen showing the workout page of the stats tab. */
    private static FragmentActivity workoutPage() {
        // Pages.homeTab(4) gives the home screen on the stats tab, and item 1 of its pager is the
        // workout page; idling the main looper lets the pager build its page views before they are
        // searched.
        FragmentActivity home = Pages.homeTab(4);
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Of the stats pages, only the workout one shows the exercise button. */
    private static View workoutView(FragmentActivity home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Every pager child must hold the exercise button, because the result of its lookup is
            // dereferenced; if several show it the last one wins, and if none does the method
            // returns null.
            if (pager.getChildAt(i).findViewById(R.id.fragment_chart_exercise).getVisibility() == View.VISIBLE) {
                page = pager.getChildAt(i);
            }
        }
        return page;
    }

    private static XYSeries line(View page) throws Exception {
        FrameLayout container = (FrameLayout) page.findViewById(R.id.fragment_chart_container);
        // Polls until the container has a child, then takes that child to be a GraphicalView whose
        // series 0 is the plotted line.
        idleUntil(() -> container.getChildCount() > 0);
        return ((GraphicalView) container.getChildAt(0)).getDataset().getSeriesAt(0);
    }

    @Test
    public void chartsAnExercisesProgressAndOpensItsLog() throws Exception {
        // exercise() returns the new exercise id, which the routine rows link to.
        int bench = exercise("Bench press", 0, 1, 0);
        int squat = exercise("Squat", 0, 1, 0);
        // Bench press appears on the days 3 and 1 ago; the squat rows on day 3 copy bench's sets,
        // reps and kilos.
        routine(3, bench, 2, "10x8", "20.0x25.0", squat);
        routine(2, squat, 1, "10", "50.0");
        routine(1, bench, 2, "12x10", "20.0x25.0");

        FragmentActivity home = workoutPage();
        View page = workoutView(home);
        // Volume: 10 x 20 + 8 x 25, then 12 x 20 + 10 x 25; the squat day has no point.
        XYSeries volume = line(page);
        assertEquals("Kg", volume.getTitle());
        assertEquals(2, volume.getItemCount());
        assertEquals(400d, volume.getY(0), 0.01);
        assertEquals(490d, volume.getY(1), 0.01);
        assertEquals("Bench press", ((TextView) page.findViewById(R.id.fragment_chart_exercise)).getText());
        // The outline is the change from the first point to the last: (490 - 400) / 400 = 0.225,
        // shown as +22.5%.
        assertEquals("+22.5%", ((TextView) page.findViewById(R.id.fragment_chart_outline)).getText());

        choose(page, 1); // reps
        // Reps for the second point: 12 + 10 = 22.
        assertEquals(22d, line(page).getY(1), 0.01);
        choose(page, 3); // max weight: full version only
        assertEquals(home.getString(R.string.only_available_pro), ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.fragment_chart_log).performClick();
        Intent log = shadowOf(home).getNextStartedActivity();
        assertEquals(FitAppRoutineLogActivity.class.getName(), log.getComponent().getClassName());
        FitAppRoutineLogActivity logActivity =
            Robolectric.buildActivity(FitAppRoutineLogActivity.class, log).setup().get();
        ListView list = logActivity.getListView();
        // There are two rows, one for each routine that holds bench press; row 0 is the routine
        // from three days ago.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bench press", ((TextView) row.findViewById(R.id.routineLogName)).getText().toString());
        // One line a set, and one break after the exercise's block only.
        assertEquals("   10 reps, 20.0 Kg\n   8 reps, 25.0 Kg\n",
            ((TextView) row.findViewById(R.id.routineDescription)).getText().toString());
        // For that row the maximum is 25.0, the total is 10*20 + 8*25 = 400.0, the reps are 10 + 8
        // = 18, and the average is 400 / 18 = 22.2 to one decimal.
        assertEquals("Maximum weight: 25.0\nTotal weight: 400.0\nAverage weight: 22.2\nTotal reps: 18",
            ((TextView) row.findViewById(R.id.routineAmounts)).getText().toString());
    }

    @Test
    public void leavingTheStatsBeforeANewPeriodArrivesIsHarmless() throws Exception {
        int bench = exercise("Bench press", 0, 1, 0);
        routine(3, bench, 1, "10", "20.0");
        routine(1, bench, 1, "12", "20.0");
        FragmentActivity home = workoutPage();
        View page = workoutView(home);
        // Waits for the first chart, so the page has finished its first load before the period
        // changes.
        line(page);
        // The seek bar move and the switch to tab 0 both run inside whileDatabaseHeld, so the tab
        // changes before the query for the new period is let through.
        TestSupport.whileDatabaseHeld(() -> {
            ((SeekBar) page.findViewById(R.id.fragment_chart_seek_date)).setProgress(4);
            Pages.pickTab(home, 0);
        });
        // No assertion follows: the test passes if the queued tasks drain after the page is gone
        // without throwing.
        idleUntil(TestSupport::tasksIdle);
    }
}
