/*
 * Drives the exercise editor activity and checks its saves in the ejercicios and
 * musculosEnEjercicio tables. open waits for the editor's list of own exercises, and listAction
 * loads or deletes one through the options popup and the list dialog. That list is awaited through
 * the private exAdapter field, read by reflection, so renaming the field breaks these tests. One
 * test creates an exercise, loads it, recreates the screen and deletes it. The other checks that
 * loading an exercise without muscles, after one with muscles, clears the muscle rows before
 * saving.
 */
package com.pelrano.forfitting2.routine.exercises;

import static com.pelrano.forfitting2.TestSupport.count;
import static com.pelrano.forfitting2.routine.RoutineSteps.VALUE;
import static com.pelrano.forfitting2.routine.RoutineSteps.dialogOk;
import static com.pelrano.forfitting2.routine.RoutineSteps.dialogPick;
import static com.pelrano.forfitting2.routine.RoutineSteps.exercise;
import static com.pelrano.forfitting2.routine.RoutineSteps.popupPick;
import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FitAppExerciseEditorActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    /** Opens the editor once its list of own exercises has loaded. */
    private static ActivityController<FitAppExerciseEditorActivity> open(final int ownExercises) throws Exception {
        // Opened here first: the helper's getInstance is not synchronized for the two loaders.
        TestSupport.db();
        // setup() creates, starts and resumes the activity, which starts the background load of
        // its list.
        ActivityController<FitAppExerciseEditorActivity> screen =
                Robolectric.buildActivity(FitAppExerciseEditorActivity.class).setup();
        awaitList(screen.get(), ownExercises);
        return screen;
    }

    private static void awaitList(final FitAppExerciseEditorActivity a, final int ownExercises) throws Exception {
        final Field f = FitAppExerciseEditorActivity.class.getDeclaredField("exAdapter");
        // The field is private, so it must be made accessible before it is read.
        f.setAccessible(true);
        // The cursor arrives in the background, so the adapter count is polled until it matches.
        TestSupport.idleUntil(() -> ((SimpleCursorAdapter) f.get(a)).getCount() == ownExercises);
    }

    /** Loads (option 0) or deletes (option 1) the own exercise at a position of the list. */
    private static void listAction(FitAppExerciseEditorActivity a, int option, int position) {
        // The options button opens a popup; the chosen option then opens a dialog listing the own
        // exercises.
        a.findViewById(R.id.editorPrefsBtn).performClick();
        popupPick(option);
        dialogPick(position);
    }

    private static void awaitMuscleRows(final FitAppExerciseEditorActivity a, final int rows) throws Exception {
        TestSupport.idleUntil(() -> ((LinearLayout) a.findViewById(R.id.musclesLayout)).getChildCount() == rows);
    }

    @Test
    public void createsLoadsAndDeletesAnOwnExerciseWithItsMuscles() throws Exception {
        // Starts from an empty table, so the new exercise gets _id 1, as the muscle query below
        // assumes.
        final FitAppExerciseEditorActivity a = open(0).get();
        ((EditText) a.findViewById(R.id.ex_name_edit)).setText("Cable fly");
        a.findViewById(R.id.ex_group_spin).performClick();
        // Group position 3 is stored as idGrupoMuscular 3 and shown as Chest; type position 1 is
        // stored as idTipoEjercicio 2.
        popupPick(3);
        a.findViewById(R.id.ex_type_spin).performClick();
        popupPick(1);
        a.findViewById(R.id.ex_muscle_pick).performClick();
        // Turning the muscle-count wheel to 2 gives two muscle rows in musclesLayout.
        dialogOk(VALUE, 2);
        LinearLayout muscles = (LinearLayout) a.findViewById(R.id.musclesLayout);
        // Each muscle row opens its own popup; the picks 6 and 1 are stored as idMusculo 6 and 1.
        muscles.getChildAt(0).performClick();
        popupPick(6);
        muscles.getChildAt(1).performClick();
        popupPick(1);
        a.findViewById(R.id.save_exercise_btn).performClick();
        // Saving finishes the activity once the background write ends.
        TestSupport.idleUntil(a::isFinishing);

        assertEquals(1, count("SELECT COUNT(*) FROM ejercicios WHERE nombre = 'Cable fly' AND idGrupoMuscular = 3"
                + " AND idTipoEjercicio = 2 AND creadoPorUsuario = 1 AND eliminado = 0"));
        // The inner ORDER BY fixes the order of group_concat, so the result is "1,6" whatever
        // order the rows were inserted in.
        assertEquals("1,6", TestSupport.text("SELECT group_concat(idMusculo) FROM (SELECT idMusculo FROM "
                + "musculosEnEjercicio WHERE idEjercicio = 1 ORDER BY idMusculo)"));

        // A fresh editor lists the one own exercise just saved.
        ActivityController<FitAppExerciseEditorActivity> screen = open(1);
        listAction(screen.get(), 0, 0);
        // Loading fills the muscle rows in the background, so the test waits for both of them.
        awaitMuscleRows(screen.get(), 2);
        assertEquals("Cable fly", ((EditText) screen.get().findViewById(R.id.ex_name_edit)).getText().toString());
        assertEquals("Chest", ((TextView) screen.get().findViewById(R.id.ex_group_spin)).getText().toString());
        assertEquals("Biceps", ((TextView) muscles(screen.get()).getChildAt(0)).getText().toString());

        // A muscle changed, then the phone turns: the change stays.
        muscles(screen.get()).getChildAt(0).performClick();
        popupPick(1);
        String picked = ((TextView) muscles(screen.get()).getChildAt(0)).getText().toString();
        // recreate() destroys and rebuilds the activity as a rotation would; the unsaved muscle
        // choice must carry over to the new instance b.
        FitAppExerciseEditorActivity b = screen.recreate().get();
        awaitList(b, 1);
        // Waiting for all background tasks means no late load can change the rows after they are
        // checked.
        TestSupport.idleUntil(TestSupport::tasksIdle);
        assertEquals(2, muscles(b).getChildCount());
        assertEquals(picked, ((TextView) muscles(b).getChildAt(0)).getText().toString());

        // Deleting the loaded exercise from the list is reported and leaves the list.
        listAction(b, 1, 0);
        // Deleting sets eliminado to 1 and keeps the row.
        TestSupport.idleUntil(() -> count("SELECT COUNT(*) FROM ejercicios WHERE eliminado = 1") == 1);
        TestSupport.idleUntil(() -> b.getString(R.string.exercise_del_ok).equals(ShadowToast.getTextOfLatestToast()));
        // The list leaves out deleted exercises, so it ends empty.
        awaitList(b, 0);
    }

    private static LinearLayout muscles(FitAppExerciseEditorActivity a) {
        return (LinearLayout) a.findViewById(R.id.musclesLayout);
    }

    @Test
    public void anExerciseLoadedWithoutMusclesIsSavedWithoutTheMusclesShownBefore() throws Exception {
        // Row gets one muscle, 6, while Plank gets none.
        int withMuscles = exercise("Row", 2, 1, 1);
        TestSupport.db().execSQL("INSERT INTO musculosEnEjercicio (idEjercicio, idMusculo) VALUES (?, 6)",
                new Object[] {withMuscles});
        exercise("Plank", 7, 3, 1);
        // Both are own exercises (creadoPorUsuario 1), so the list holds two.
        FitAppExerciseEditorActivity a = open(2).get();
        listAction(a, 0, 0);
        // Position 0 is Row, so its single muscle row appears.
        awaitMuscleRows(a, 1);
        listAction(a, 0, 1);
        // Loading Plank sets the muscle count to 0, which must also remove Row's muscle row.
        TestSupport.idleUntil(() -> "0".equals(((TextView) a.findViewById(R.id.ex_muscle_pick)).getText().toString()));
        a.findViewById(R.id.save_exercise_btn).performClick();
        TestSupport.idleUntil(a::isFinishing);

        // _id > 2 finds a new Plank row beyond the two seeded ids.
        assertEquals(1, count("SELECT COUNT(*) FROM ejercicios WHERE nombre = 'Plank' AND eliminado = 0 AND _id > 2"));
        // Only Row's seeded muscle remains, so nothing was stored for the saved Plank.
        assertEquals(1, count("SELECT COUNT(*) FROM musculosEnEjercicio"));
    }
}
