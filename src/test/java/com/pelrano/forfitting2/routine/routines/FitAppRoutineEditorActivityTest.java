/*
 * Exercises the routine template editor and the My routines list with Robolectric against the test
 * database, which is reset after each test. Exercises reach the editor the way the selection
 * screen returns them, through add. Their sets or time are then entered in the dialogs that
 * follow, using the RoutineSteps helpers. The first test saves a template, reopens it from My
 * routines, renames it, removes an exercise and deletes it. The second loads and deletes a stored
 * template through the editor's options popup. Results are checked in the rutinas and
 * ejerciciosRutina tables and in the list rows.
 */
package com.pelrano.forfitting2.routine.routines;

import static com.pelrano.forfitting2.TestSupport.count;
import static com.pelrano.forfitting2.TestSupport.text;
import static com.pelrano.forfitting2.routine.RoutineSteps.SETS;
import static com.pelrano.forfitting2.routine.RoutineSteps.VALUE;
import static com.pelrano.forfitting2.routine.RoutineSteps.dialogOk;
import static com.pelrano.forfitting2.routine.RoutineSteps.dialogPick;
import static com.pelrano.forfitting2.routine.RoutineSteps.exercise;
import static com.pelrano.forfitting2.routine.RoutineSteps.idle;
import static com.pelrano.forfitting2.routine.RoutineSteps.popupPick;
import static com.pelrano.forfitting2.routine.RoutineSteps.template;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.TestSupport;
import com.pelrano.forfitting2.routine.exercises.FitAppExerciseSelectionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FitAppRoutineEditorActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    /** Adds an exercise through the catalogue, as the selection screen returns it. */
    private static void add(FitAppRoutineEditorActivity editor, int idEx) throws Exception {
        // Robolectric only records the start of the selection screen, so its intent is taken from
        // the shadow and answered directly with receiveResult.
        editor.findViewById(R.id.routineAddExercise).performClick();
        ShadowActivity shadow = shadowOf(editor);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(FitAppExerciseSelectionActivity.class.getName(), pick.getComponent().getClassName());
        // The dialog and toast counts are taken before the answer so the wait below can detect
        // whichever the editor shows next. That is a dialog for sets or time, or a toast such as
        // the one for an exercise already in the routine.
        int dialogs = ShadowDialog.getShownDialogs().size();
        int toasts = ShadowToast.shownToastCount();
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("exerciseSelected", idEx));
        TestSupport.idleUntil(() -> ShadowDialog.getShownDialogs().size() > dialogs
                || ShadowToast.shownToastCount() > toasts);
    }

    /**
     * Fetches a list by id. Its adapter can still be null while the list is loading, as the wait
     * on My routines shows.
     */
    private static ListView rows(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    @Test
    public void createsEditsAndDeletesATemplate() throws Exception {
        int bench = exercise("Bench press", 3, 1, 0);
        int run = exercise("Run", 0, 3, 0);
        FitAppRoutineEditorActivity editor = Robolectric.buildActivity(FitAppRoutineEditorActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.routineNameEdit)).setText("Push day");
        // For bench, VALUE takes the number of sets, 2. SETS then takes the first set: 10 reps,
        // and 40 plus 5, stored as 40.5 kg.
        add(editor, bench);
        dialogOk(VALUE, 2);
        dialogOk(SETS, 10, 40, 5);
        // For Run, VALUE takes 5 and 30, saved as 5 × 60000 + 30 × 1000 = 330000 ms.
        add(editor, run);
        dialogOk(VALUE, 5, 30);
        // An exercise is in a routine once.
        add(editor, bench);
        // The duplicate add only shows a toast, and the list keeps its two rows.
        assertEquals(editor.getString(R.string.ex_already_in_routine), ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(editor, R.id.routineEditList).getAdapter().getCount());
        // The bench sets are opened again from their row: the second set is filled in.
        rows(editor, R.id.routineEditList).getAdapter().getView(0, null, rows(editor, R.id.routineEditList))
                .findViewById(R.id.routineItemSets).performClick();
        // setRight moves the reopened dialog from the first set to the second before 8 reps and 45
        // kg are entered.
        ShadowDialog.getLatestDialog().findViewById(R.id.setRight).performClick();
        dialogOk(SETS, 8, 45, 0);
        // Saving finishes the editor once the rows are written, so isFinishing marks the end of
        // the save.
        editor.findViewById(R.id.routineSave).performClick();
        TestSupport.idleUntil(editor::isFinishing);

        // esPlantilla 1 marks the saved routine as a template.
        String id = text("SELECT _id FROM rutinas WHERE nombre = 'Push day' AND esPlantilla = 1");
        // Sets, reps, kg and lbs hold one value per set joined by x. For the pounds, 40.5 × 2.2046
        // ≈ 89.3 and 45 × 2.2046 ≈ 99.2.
        assertEquals("2|10x8|40.5x45.0|89.3x99.2", text("SELECT numSetsProg || '|' || repeticionesProg || '|' || pesoProgKg"
                + " || '|' || pesoProgLbs"
                + " FROM ejerciciosRutina WHERE idRutina = ? AND idEjercicio = ?", id, Integer.toString(bench)));
        assertEquals("330000", text("SELECT tiempoProg FROM ejerciciosRutina WHERE idRutina = ? AND idEjercicio = ?",
                id, Integer.toString(run)));

        // My routines lists it; its edit button opens it in the editor.
        FitAppMyRoutinesListActivity mine = Robolectric.buildActivity(FitAppMyRoutinesListActivity.class).setup().get();
        // My routines fills its list in the background, so its adapter is awaited before any row
        // is read.
        TestSupport.idleUntil(() -> rows(mine, R.id.contentList).getAdapter() != null);
        ListView list = rows(mine, R.id.contentList);
        TextView countText = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.contentCount);
        assertEquals("2 exercises", countText.getText().toString());
        // The edit button starts the editor; the test builds a second editor from that intent, as
        // the system would.
        list.getAdapter().getView(0, null, list).findViewById(R.id.editContentBtn).performClick();
        Intent edit = shadowOf(mine).getNextStartedActivity();
        FitAppRoutineEditorActivity second = Robolectric.buildActivity(FitAppRoutineEditorActivity.class, edit).setup().get();
        EditText name = (EditText) second.findViewById(R.id.routineNameEdit);
        // The routine is read in the background; two rows mean it has arrived, name included.
        TestSupport.idleUntil(() -> rows(second, R.id.routineEditList).getAdapter().getCount() == 2);
        assertEquals("Push day", name.getText().toString());
        name.setText("Push day B");
        ListView items = rows(second, R.id.routineEditList);
        // Row 1 is Run. Its delete button removes it from the list before the save.
        items.getAdapter().getView(1, null, items).findViewById(R.id.routineItemDelete).performClick();
        second.findViewById(R.id.routineSave).performClick();
        TestSupport.idleUntil(second::isFinishing);
        // Saving an edited template updates its existing rutinas row instead of adding one, and
        // the removed exercise loses its row.
        assertEquals(1, count("SELECT COUNT(*) FROM rutinas"));
        assertEquals("Push day B", text("SELECT nombre FROM rutinas WHERE _id = ?", id));
        assertEquals(1, count("SELECT COUNT(*) FROM ejerciciosRutina WHERE idRutina = ?", id));

        // Answering My routines with RESULT_OK makes it reload, which shows as the count text
        // changing to 1 exercise.
        shadowOf(mine).receiveResult(edit, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> "1 exercise".equals(((TextView) rows(mine, R.id.contentList).getAdapter()
                .getView(0, null, list).findViewById(R.id.contentCount)).getText().toString()));
        // Deleting the template from My routines also removes its exercise rows, as the next lines
        // check.
        rows(mine, R.id.contentList).getAdapter().getView(0, null, list).findViewById(R.id.deleteContentBtn).performClick();
        TestSupport.idleUntil(() -> count("SELECT COUNT(*) FROM rutinas") == 0);
        assertEquals(0, count("SELECT COUNT(*) FROM ejerciciosRutina"));
    }

    @Test
    public void loadsAndDeletesATemplateFromItsOptions() throws Exception {
        int squat = exercise("Squat", 9, 2, 0);
        ContentValues row = new ContentValues();
        row.put("numSetsProg", 3);
        row.put("repeticionesProg", "12x10x8");
        // Stores a Legs template whose squat row has three programmed sets.
        template("Legs", squat, row);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FitAppRoutineEditorActivity.class);
        FitAppRoutineEditorActivity editor = Robolectric.buildActivity(FitAppRoutineEditorActivity.class, intent)
                .setup().get();
        EditText name = (EditText) editor.findViewById(R.id.routineNameEdit);
        // Each poll clicks the options button and picks popup entry 0 again until a dialog shows,
        // because that dialog lists templates that may not have been read yet.
        TestSupport.idleUntil(() -> {
            editor.findViewById(R.id.editorPrefsBtn).performClick();
            popupPick(0);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        // Picks Legs, the only template. The name field and rows fill once the template is read.
        dialogPick(0);
        TestSupport.idleUntil(() -> "Legs".equals(name.getText().toString()));
        ListView items = rows(editor, R.id.routineEditList);
        // The row shows numSetsProg, 3.
        assertEquals("3", ((TextView) items.getAdapter().getView(0, null, items)
                .findViewById(R.id.routineItemSetsCount)).getText().toString());

        // Popup entry 1 deletes the template picked in its dialog; the editor is emptied
        // afterwards.
        editor.findViewById(R.id.editorPrefsBtn).performClick();
        popupPick(1);
        dialogPick(0);
        TestSupport.idleUntil(() -> count("SELECT COUNT(*) FROM rutinas") == 0);
        // The extra idle lets the screen clear after the rows are gone, before the name and list
        // are checked.
        idle();
        assertEquals(0, count("SELECT COUNT(*) FROM ejerciciosRutina"));
        assertEquals("", name.getText().toString());
        assertEquals(0, items.getAdapter().getCount());
    }
}
