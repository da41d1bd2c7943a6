/*
 * Tests the page of today's routine. Following a template copies it into a routine dated today,
 * and the page lists that routine's exercises. An exercise opened from the list is performed and
 * saved on the exercise screen. pushTemplate records the exercise ids in bench and run for later
 * checks, and follow drives the follow dialog and waits for the page's list. The database is reset
 * after each test. The second test checks that following another template on the same day leaves
 * one routine for the day.
 */
package com.pelrano.forfitting2.routine.routines;

import static com.pelrano.forfitting2.TestSupport.count;
import static com.pelrano.forfitting2.TestSupport.text;
import static com.pelrano.forfitting2.routine.RoutineSteps.dialogPick;
import static com.pelrano.forfitting2.routine.RoutineSteps.exercise;
import static com.pelrano.forfitting2.routine.RoutineSteps.host;
import static com.pelrano.forfitting2.routine.RoutineSteps.setSet;
import static com.pelrano.forfitting2.routine.RoutineSteps.template;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.TestSupport;
import com.pelrano.forfitting2.measures.Pages;
import com.pelrano.forfitting2.model.routine.ExerciseOnRoutine;
import com.pelrano.forfitting2.routine.exercises.FitAppExercisePerformActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;


@RunWith(RobolectricTestRunner.class)
public class FitAppRoutineListFragmentTest {

    /**
     * Ids of the exercises made by pushTemplate; they hold values only after it has run.
     */
    private int bench;
    private int run;

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    /**
     * Builds the Push template: bench with two programmed sets of 10 reps at 40 kg, and run with a
     * programmed time of 60000 ms. Returns the template's id.
     */
    private int pushTemplate() {
        bench = exercise("Bench press", 3, 1, 0);
        run = exercise("Run", 0, 3, 0);
        ContentValues row = new ContentValues();
        row.put("numSetsProg", 2);
        row.put("repeticionesProg", "10x10");
        row.put("pesoProgKg", "40.0x40.0");
        row.put("pesoProgLbs", "88.0x88.0");
        int id = template("Push", bench, row);
        TestSupport.db().execSQL("INSERT INTO ejerciciosRutina (idRutina, idEjercicio, tiempoProg) VALUES (?, ?, 60000)",
                new Object[] {id, run});
        return id;
    }

    /** Follows the template at a position of the list of templates once that list has loaded. */
    private static void follow(FitAppRoutineListFragment f, int position, int rows) throws Exception {
        // Clicks follow on each poll until the template dialog shows, since templates are read in
        // the background. After the pick it waits for the given row count, which marks the day's
        // routine as loaded.
        TestSupport.idleUntil(() -> {
            f.getView().findViewById(R.id.routineFollow).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        dialogPick(position);
        TestSupport.idleUntil(() -> f.getListView().getAdapter().getCount() == rows);
    }

    @Test
    public void followsATemplateTodayAndRecordsWhatIsDone() throws Exception {
        pushTemplate();
        FitAppRoutineListFragment f = host(new FitAppRoutineListFragment());
        follow(f, 0, 2);

        // Following creates one routine with esPlantilla 0, dated today. Its copied exercise rows
        // have no reps or time done yet.
        String day = text("SELECT _id FROM rutinas WHERE esPlantilla = 0");
        long date = Long.parseLong(text("SELECT fecha FROM rutinas WHERE _id = ?", day));
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(date);
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.DAY_OF_YEAR), when.get(Calendar.DAY_OF_YEAR));
        assertEquals(today.get(Calendar.YEAR), when.get(Calendar.YEAR));
        assertEquals(2, count("SELECT COUNT(*) FROM ejerciciosRutina WHERE idRutina = ? AND repeticionesReal IS NULL"
                + " AND tiempoReal IS NULL", day));
        assertEquals("Today: Push", ((TextView) f.getView().findViewById(R.id.routineDayTitle)).getText().toString());
        ListAdapter list = f.getListView().getAdapter();
        assertFalse(((ExerciseOnRoutine) list.getItem(0)).isCompleted());

        // Clicking row 0 opens the exercise screen for bench, with the day's routine id and the
        // exercise id.
        f.getListView().performItemClick(null, 0, 0);
        Intent perform = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(FitAppExercisePerformActivity.class.getName(), perform.getComponent().getClassName());
        assertArrayEquals(new int[] {Integer.parseInt(day), bench}, perform.getIntArrayExtra("routineId"));

        FitAppExercisePerformActivity p = Robolectric.buildActivity(FitAppExercisePerformActivity.class, perform)
                .setup().get();
        // buttonBack leaves View.VISIBLE (0) once the exercise has been laid out.
        TestSupport.idleUntil(() -> p.findViewById(R.id.fragment_exerciser_buttonBack).getVisibility() != 0);
        setSet(p, 10, 40, 0);
        p.findViewById(R.id.buttonSave).performClick();
        // After the first save, the second set, not yet entered, is stored as zero: reps 10x0 and
        // kg 40.0x0.0.
        String done = "SELECT COUNT(*) FROM ejerciciosRutina WHERE repeticionesReal = ? AND pesoRealKg = ?";
        TestSupport.idleUntil(() -> count(done, "10x0", "40.0x0.0") == 1);
        p.findViewById(R.id.fragment_exerciser_buttonNext).performClick();
        // Next moves to the second set, and the second save rewrites the row with both sets.
        setSet(p, 10, 42, 5);
        p.findViewById(R.id.buttonSave).performClick();
        TestSupport.idleUntil(() -> count(done, "10x10", "40.0x42.5") == 1);
        p.findViewById(R.id.buttonClose).performClick();
        // Closing reports RESULT_OK, the result handed to the page next.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());

        // The pager hands the result on; the page reloads and shows the exercise done.
        f.onActivityResult(3, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> ((ExerciseOnRoutine) f.getListView().getAdapter().getItem(0)).isCompleted());

        // A page of today's routine left before the routine arrives.
        Pages.leftBeforeItsQueryEnds(new FitAppRoutineListFragment());
    }

    @Test
    public void anotherTemplateFollowedTheSameDayReplacesTheDaysRoutine() throws Exception {
        pushTemplate();
        ContentValues row = new ContentValues();
        row.put("tiempoProg", 120000);
        template("Cardio", run, row);
        FitAppRoutineListFragment f = host(new FitAppRoutineListFragment());
        // Templates are listed by name: Cardio, then Push.
        follow(f, 1, 2);
        follow(f, 0, 1);

        // One routine remains for the day, named Cardio, holding Cardio's single 120000 ms row.
        assertEquals(1, count("SELECT COUNT(*) FROM rutinas WHERE esPlantilla = 0"));
        String day = text("SELECT _id FROM rutinas WHERE esPlantilla = 0 AND nombre = 'Cardio'");
        assertEquals("120000", text("SELECT group_concat(tiempoProg) FROM ejerciciosRutina WHERE idRutina = ?", day));
        // Four rows remain: two for Push, one for Cardio and one copied for the day. So the rows
        // of the replaced Push day are gone.
        assertEquals(4, count("SELECT COUNT(*) FROM ejerciciosRutina"));
    }
}
