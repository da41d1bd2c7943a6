/*
 * Drives the exercise screen with Robolectric against the test database, both for a one-off
 * exercise (extras exerciseId and numberOfSets) and for an exercise of a routine (extra routineId
 * holding the routine id, then the exercise id). Each test opens the screen through start, which
 * waits until the screen is laid out. It then enters sets or runs the chronometer, saves, and
 * checks the rows written to ejerciciosEsporadicos or ejerciciosRutina. The database is shared by
 * all tests and reset after each one, so every test builds its own exercises and routines first.
 */
package com.pelrano.forfitting2.routine.exercises;

import static com.pelrano.forfitting2.TestSupport.count;
import static com.pelrano.forfitting2.routine.RoutineSteps.exercise;
import static com.pelrano.forfitting2.routine.RoutineSteps.idle;
import static com.pelrano.forfitting2.routine.RoutineSteps.setSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;


@RunWith(RobolectricTestRunner.class)
public class FitAppExercisePerformActivityTest {

    /**
     * Without the reset, rows inserted by one test would show up in the counts of the next.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    /**
     * Builds, creates, starts and resumes the activity, then idles until the given view is GONE.
     * Callers pass a view that the screen hides only after layout: buttonClose for a one-off
     * exercise, and the weight and reps container for the timed routine exercise.
     */
    private static ActivityController<FitAppExercisePerformActivity> start(Intent intent, final int shownView)
            throws Exception {
        ActivityController<FitAppExercisePerformActivity> c =
                Robolectric.buildActivity(FitAppExercisePerformActivity.class, intent).setup();
        // The exercise is read in the background; the screen is laid out once it arrives.
        TestSupport.idleUntil(() -> c.get().findViewById(shownView).getVisibility() == View.GONE);
        return c;
    }

    /**
     * With two sets asked for, the first set is entered and the screen is moved to the second. The
     * screen is then recreated, as a rotation would do. Both sets are stored joined by x, in the
     * order they were entered.
     */
    @Test
    public void recordsAOneOffExerciseWithItsSetsOnTheChosenDate() throws Exception {
        int bench = exercise("Bench press", 3, 1, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FitAppExercisePerformActivity.class)
                .putExtra("exerciseId", bench).putExtra("numberOfSets", 2);
        ActivityController<FitAppExercisePerformActivity> c = start(intent, R.id.buttonClose);
        // The first idle lets the picker dialog show before it is fetched. The second lets the
        // chosen date reach the screen before any set is typed.
        c.get().findViewById(R.id.fragment_exerciser_buttonDate).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.MARCH, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // setSet is given 10 reps, then 50 and 5 for the weight, which the saved row holds as 50.5
        // kg. The pounds column follows from kilograms with one decimal: 50.5 × 2.2046 ≈ 111.3 and
        // 52 × 2.2046 ≈ 114.6.
        setSet(c.get(), 10, 50, 5);
        c.get().findViewById(R.id.fragment_exerciser_buttonNext).performClick();
        // Turned on the last set, the screen stays there.
        final FitAppExercisePerformActivity a = c.recreate().get();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.fragment_exerciser_buttonNext).getVisibility());
        setSet(a, 8, 52, 0);
        a.findViewById(R.id.buttonSave).performClick();
        // Saving a one-off exercise finishes the activity, so waiting for isFinishing also waits
        // for the insert.
        TestSupport.idleUntil(a::isFinishing);

        assertEquals(1, count("SELECT COUNT(*) FROM ejerciciosEsporadicos WHERE idEjercicio = ? AND numSets = 2"
                + " AND repeticiones = '10x8' AND pesoKg = '50.5x52.0' AND pesoLbs = '111.3x114.6'",
                Integer.toString(bench)));
        Calendar date = Calendar.getInstance();
        // The date is stored as epoch milliseconds in text form. Only day, month and year are
        // checked, the parts the picker sets.
        date.setTimeInMillis(Long.parseLong(TestSupport.text("SELECT fecha FROM ejerciciosEsporadicos")));
        assertEquals(15, date.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, date.get(Calendar.MONTH));
        assertEquals(2024, date.get(Calendar.YEAR));
    }

    @Test
    public void timesARoutineExerciseWithTheChronometerAndKeepsTheTimeWhenReopened() throws Exception {
        // The routine is a non-template, esPlantilla 0, with one row giving Run a programmed time
        // of 60000 ms.
        int run = exercise("Run", 0, 3, 0);
        ContentValues routine = new ContentValues();
        routine.put("nombre", "Cardio");
        routine.put("esPlantilla", 0);
        routine.put("fecha", System.currentTimeMillis());
        int idRoutine = (int) TestSupport.db().insert("rutinas", null, routine);
        TestSupport.db().execSQL("INSERT INTO ejerciciosRutina (idRutina, idEjercicio, tiempoProg) VALUES (?, ?, 60000)",
                new Object[] {idRoutine, run});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FitAppExercisePerformActivity.class)
                .putExtra("routineId", new int[] {idRoutine, run});

        FitAppExercisePerformActivity a = start(intent, R.id.fragment_exerciser_weight_reps_container).get();
        // The programmed minute counts down, 20 s then 10 s more after a stop. Robolectric keeps
        // the window GONE, so the chronometer is told that it shows.
        a.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Two runs of 20 s and 10 s on the main looper's virtual clock add up to 30000 ms; the
        // query below allows one second either side.
        for (int seconds : new int[] {20, 10}) {
            a.findViewById(R.id.fragment_exerciser_buttonStartStop).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
            a.findViewById(R.id.fragment_exerciser_buttonStartStop).performClick();
        }
        a.findViewById(R.id.buttonSave).performClick();
        String sql = "SELECT COUNT(*) FROM ejerciciosRutina WHERE tiempoReal BETWEEN 29000 AND 31000";
        // Saving is asynchronous, so the row itself is polled rather than isFinishing: in a
        // routine the screen stays open after a save.
        TestSupport.idleUntil(() -> count(sql) == 1);
        assertTrue(!a.isFinishing());

        // Saving again without running the chronometer keeps the recorded time.
        FitAppExercisePerformActivity b = start(intent, R.id.fragment_exerciser_weight_reps_container).get();
        b.findViewById(R.id.buttonSave).performClick();
        // Each save shows a toast, so a second toast marks the end of the second save. The single
        // matching row then shows the stored time still holds the 30 s.
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(1, count(sql));
    }

    /**
     * A one-set exercise that is recreated and then sent Next still hides Next, the same as the
     * last set of a longer exercise.
     */
    @Test
    public void aTurnedOneSetExerciseStaysOnItsSet() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FitAppExercisePerformActivity.class)
                .putExtra("exerciseId", exercise("Deadlift", 3, 1, 0)).putExtra("numberOfSets", 1);
        FitAppExercisePerformActivity a = start(intent, R.id.buttonClose).recreate().get();
        a.findViewById(R.id.fragment_exerciser_buttonNext).performClick();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.fragment_exerciser_buttonNext).getVisibility());
    }

    /**
     * whileDatabaseHeld keeps the read from finishing, so the save click and the recreation both
     * happen before the exercise has arrived. Afterwards the recreated screen must still load the
     * exercise and save normally.
     */
    @Test
    public void anExerciseSavedOrTurnedBeforeItArrivesIsLoadedAgain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FitAppExercisePerformActivity.class)
                .putExtra("exerciseId", exercise("Deadlift", 3, 1, 0)).putExtra("numberOfSets", 1);
        ActivityController<FitAppExercisePerformActivity> c = Robolectric.buildActivity(FitAppExercisePerformActivity.class, intent);
        TestSupport.whileDatabaseHeld(() -> {
            c.setup().get().findViewById(R.id.buttonSave).performClick();
            c.recreate();
        });
        TextView title = (TextView) c.get().findViewById(R.id.fragment_exerciser_textTitle);
        // The title is filled only once the exercise is read, so it marks the end of the reload.
        TestSupport.idleUntil(() -> "Deadlift".equals(title.getText().toString()));
        setSet(c.get(), 5, 100, 0);
        c.get().findViewById(R.id.buttonSave).performClick();
        TestSupport.idleUntil(c.get()::isFinishing);
        // The row written by the save after the reload holds the reps typed at that point.
        assertEquals(1, count("SELECT COUNT(*) FROM ejerciciosEsporadicos WHERE repeticiones = '5'"));
    }
}
