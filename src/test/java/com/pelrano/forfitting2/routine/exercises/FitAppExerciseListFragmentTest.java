/*
 * Tests the exercise list fragment, hosted alone and inside the selection activity. Rows are
 * seeded with RoutineSteps.exercise, and the list loads them in the background. awaitRows waits
 * for the adapter count after each filter, search or reload. The first test walks the group, type,
 * options and search filters, then opens the perform screen through the set-count dialog. The
 * second adds an exercise behind an editor result and checks that tapping a row returns that row's
 * id to the caller.
 */
package com.pelrano.forfitting2.routine.exercises;

import static com.pelrano.forfitting2.routine.RoutineSteps.VALUE;
import static com.pelrano.forfitting2.routine.RoutineSteps.dialogOk;
import static com.pelrano.forfitting2.routine.RoutineSteps.exercise;
import static com.pelrano.forfitting2.routine.RoutineSteps.host;
import static com.pelrano.forfitting2.routine.RoutineSteps.idle;
import static com.pelrano.forfitting2.routine.RoutineSteps.popupPick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FitAppExerciseListFragmentTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    private static void awaitRows(final FitAppExerciseListFragment f, final int rows) throws Exception {
        // The list reloads asynchronously after every change, so counts are awaited rather than
        // read at once.
        TestSupport.idleUntil(() -> f.getListView().getAdapter().getCount() == rows);
    }

    @Test
    public void browsesFiltersSearchesAndOpensAnExerciseWithItsSets() throws Exception {
        int bench = exercise("Bench press", 3, 1, 0);
        exercise("Push up", 3, 2, 0);
        exercise("My curl", 6, 1, 1);
        // Group 0 leaves idGrupoMuscular unset for this row.
        exercise("Run", 0, 3, 0);
        int gone = exercise("Old press", 3, 1, 1);
        // Old press is flagged eliminado = 1, so the list hides it.
        TestSupport.db().execSQL("UPDATE ejercicios SET eliminado = 1 WHERE _id = ?", new Object[] {gone});

        FitAppExerciseListFragment f = host(new FitAppExerciseListFragment());
        // Four rows: five seeded minus the deleted one.
        awaitRows(f, 4);
        View row = f.getListView().getAdapter().getView(0, null, f.getListView());
        assertEquals("Bench press", ((TextView) row.findViewById(R.id.exerciseName)).getText().toString());
        assertEquals("Chest", ((TextView) row.findViewById(R.id.exerciseGroup)).getText().toString());

        View v = f.getView();
        v.findViewById(R.id.exerciseGroupFilter).performClick();
        popupPick(3);
        // Group position 3 leaves Bench press and Push up, the live rows with group 3.
        awaitRows(f, 2);
        v.findViewById(R.id.exerciseTypeFilter).performClick();
        popupPick(1);
        // Type position 1 then keeps only Bench press, the one of those with type 1.
        awaitRows(f, 1);
        v.findViewById(R.id.exerciseTypeFilter).performClick();
        // Position 0 of both filters clears them before the options are tried.
        popupPick(0);
        v.findViewById(R.id.exerciseGroupFilter).performClick();
        popupPick(0);
        v.findViewById(R.id.exerciseOptions).performClick();
        popupPick(1);
        // One row, matching the single live exercise with creadoPorUsuario 1, My curl.
        awaitRows(f, 1);
        v.findViewById(R.id.exerciseOptions).performClick();
        popupPick(2);
        // Three rows, matching the three live exercises with creadoPorUsuario 0.
        awaitRows(f, 3);
        v.findViewById(R.id.exerciseOptions).performClick();
        popupPick(0);

        v.findViewById(R.id.exerciseSearch).performClick();
        ((EditText) v.findViewById(R.id.searchEdit)).setText("U");
        // Three names contain a u in either case: Push up, My curl and Run.
        awaitRows(f, 3);
        v.findViewById(R.id.searchClose).performClick();
        // Closing the search brings back all four rows.
        awaitRows(f, 4);

        // Reps and weight: the number of sets is asked first.
        f.getListView().performItemClick(null, 0, 0);
        // Turning the first wheel to 3 becomes numberOfSets 3 in the intent.
        dialogOk(VALUE, 3);
        Intent perform = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(FitAppExercisePerformActivity.class.getName(), perform.getComponent().getClassName());
        // Row 0 is Bench press, so its id is the one carried by the intent.
        assertEquals(bench, perform.getIntExtra("exerciseId", -1));
        assertEquals(3, perform.getIntExtra("numberOfSets", 0));
    }

    @Test
    public void selectionReturnsTheTappedExerciseAndReloadsAfterTheEditor() throws Exception {
        exercise("Bench press", 3, 1, 0);
        int row = exercise("Squat", 9, 1, 0);
        FitAppExerciseSelectionActivity activity =
                Robolectric.buildActivity(FitAppExerciseSelectionActivity.class).setup().get();
        FitAppExerciseListFragment f = (FitAppExerciseListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.exerciseListFragment);
        awaitRows(f, 2);

        f.getView().findViewById(R.id.exerciseAdd).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(FitAppExerciseEditorActivity.class.getName(), editor.getComponent().getClassName());
        // Inserted as the editor would have saved it before returning OK.
        exercise("Deadlift", 2, 1, 1);
        // Delivering the OK result makes the list reload and show the new row.
        shadow.receiveResult(editor, Activity.RESULT_OK, null);
        awaitRows(f, 3);

        // Position 2 holds Squat, not Deadlift, the last row inserted; the check below compares
        // against Squat's id.
        f.getListView().performItemClick(null, 2, 0);
        idle();
        // Tapping a row here finishes the activity with RESULT_OK and puts the row's id under
        // exerciseSelected.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(row, shadow.getResultIntent().getIntExtra("exerciseSelected", -1));
    }
}
