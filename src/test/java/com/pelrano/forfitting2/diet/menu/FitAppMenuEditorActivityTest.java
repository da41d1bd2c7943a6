package com.pelrano.forfitting2.diet.menu;

import static com.pelrano.forfitting2.TestSupport.count;
import static com.pelrano.forfitting2.TestSupport.idleUntil;
import static com.pelrano.forfitting2.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.TestSupport;
import com.pelrano.forfitting2.diet.DietData;
import com.pelrano.forfitting2.diet.food.FitAppFoodSelectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class FitAppMenuEditorActivityTest {

    private int rice;
    private int chicken;

    @Before
    public void setUp() {
        rice = DietData.food("Rice", "Cereals", 2.7f, 28, 0.3f, 130, false);
        chicken = DietData.food("Chicken", "Meat", 27, 0, 14, 239, false);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    private static FitAppMenuEditorActivity start(Intent intent) throws Exception {
        final FitAppMenuEditorActivity editor = Robolectric.buildActivity(FitAppMenuEditorActivity.class, intent)
                .setup().get();
        idleUntil(() -> !editor.getSupportLoaderManager().hasRunningLoaders());
        return editor;
    }

    /** A view of the n-th meal row of the editor's list. */
    private static View inMeal(Activity editor, int meal, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) editor.findViewById(R.id.menuEditList)).getChildAt(meal).findViewById(id);
    }

    private static void wheelsAndOk(int first, int second) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.value_enter_wheel)).setCurrentItem(first);
        if (second >= 0) {
            ((WheelView) dialog.findViewById(R.id.second_value_enter_wheel)).setCurrentItem(second);
        }
        dialog.findViewById(R.id.buttonOk).performClick();
    }

    /** Fills the meal's first dish: time, food (through the food selection screen) and grams. */
    private static void fillMeal(final Activity editor, final int meal, int hours, int minutes, int foodRow, int grams)
            throws Exception {
        inMeal(editor, meal, R.id.mealHour).performClick();
        wheelsAndOk(hours, minutes);
        inMeal(editor, meal, R.id.foodInMenuSpinner).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        final FitAppFoodSelectionActivity selection = Robolectric
                .buildActivity(FitAppFoodSelectionActivity.class, pick.intent).setup().get();
        final ListView foods = (ListView) selection.findViewById(android.R.id.list);
        idleUntil(() -> foods.getAdapter().getCount() == 2);
        foods.performItemClick(null, foodRow, foodRow);
        shadowOf(editor).receiveResult(pick.intent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        idleUntil(() -> ((TextView) inMeal(editor, meal, R.id.foodInMenuSpinner)).getText().length() > 0);
        inMeal(editor, meal, R.id.foodInMenuEdit).performClick();
        wheelsAndOk(grams, -1);
    }

    private static void pickMenu(Activity editor, int option) {
        editor.findViewById(R.id.editorPrefsBtn).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listPopup)).performItemClick(null, option, option);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    private static void save(final Activity editor) throws Exception {
        editor.findViewById(R.id.menuSave).performClick();
        idleUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void createsEditsAndDeletesAMenuTemplate() throws Exception {
        FitAppMenuEditorActivity editor = start(new Intent());
        ((EditText) editor.findViewById(R.id.menuNameEdit)).setText("Lean day");
        fillMeal(editor, 0, 7, 30, 1, 150); // Rice, sorted after Chicken
        editor.findViewById(R.id.menuAdd).performClick();
        fillMeal(editor, 1, 13, 0, 0, 200);
        String totals = ((TextView) editor.findViewById(R.id.menuDataCounter)).getText().toString();
        assertTrue(totals, totals.contains(String.format("%.1f", 1.5f * 130 + 2 * 239)));
        save(editor);

        String menu = text("SELECT _id FROM menus WHERE nombre = 'Lean day' AND esPlantilla = 1");
        assertEquals("27000,46800", text("SELECT group_concat(hora) FROM comidas WHERE idMenu = ?", menu));
        assertEquals(rice + ":150," + chicken + ":200", text("SELECT group_concat(d.idAlimento || ':' || d.cantidadProgKg)"
                + " FROM comidas c JOIN alimentosEnComida d ON d.idComida = c._id WHERE c.idMenu = ?", menu));

        // Editing it from "My menus" rewrites its meals under the same menu.
        editor = start(new Intent().putExtra("menuEditingId", Integer.parseInt(menu)));
        final Activity loaded = editor;
        idleUntil(() -> "200".equals(((TextView) inMeal(loaded, 1, R.id.foodInMenuEdit)).getText().toString()));
        inMeal(editor, 1, R.id.foodInMenuEdit).performClick();
        wheelsAndOk(250, -1);
        save(editor);
        assertEquals(1, count("SELECT COUNT(*) FROM menus"));
        assertEquals(2, count("SELECT COUNT(*) FROM comidas WHERE idMenu = ?", menu));
        assertEquals("150,250", text("SELECT group_concat(cantidadProgKg) FROM alimentosEnComida"));

        editor = start(new Intent());
        pickMenu(editor, 1);
        idleUntil(() -> count("SELECT COUNT(*) FROM menus") == 0);
        assertEquals(0, count("SELECT COUNT(*) FROM comidas") + count("SELECT COUNT(*) FROM alimentosEnComida"));
    }

    @Test
    public void aMenuBuiltAfterDeletingTheLoadedOneIsSavedAsNew() throws Exception {
        DietData.template("Old", new int[] {28800, rice, 100});
        final FitAppMenuEditorActivity editor = start(new Intent());
        pickMenu(editor, 0);
        final EditText name = (EditText) editor.findViewById(R.id.menuNameEdit);
        idleUntil(() -> "Old".equals(name.getText().toString()));
        pickMenu(editor, 1);
        idleUntil(() -> count("SELECT COUNT(*) FROM menus") == 0);

        name.setText("New");
        fillMeal(editor, 0, 9, 0, 0, 120);
        save(editor);
        assertEquals("New", text("SELECT nombre FROM menus"));
        assertEquals(chicken + ":120", text("SELECT idAlimento || ':' || cantidadProgKg FROM alimentosEnComida"));
    }
}
