/*
 * Exercises FitAppFoodEditorActivity in three ways: it creates a food from macros entered on
 * wheels, with the calories computed by the screen; it refuses incomplete input; and it edits or
 * deletes a food the user created. Values are entered through each field's two-wheel dialog. Own
 * foods are reached through the editor's popup and then a list dialog. Results are read back from
 * the alimentos table with TestSupport's count and text queries, and the database is reset after
 * each test.
 */
package com.pelrano.forfitting2.diet.food;

import static com.pelrano.forfitting2.TestSupport.count;
import static com.pelrano.forfitting2.TestSupport.idleUntil;
import static com.pelrano.forfitting2.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.TestSupport;
import com.pelrano.forfitting2.diet.DietData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class FitAppFoodEditorActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    private static FitAppFoodEditorActivity start() throws Exception {
        final FitAppFoodEditorActivity activity = Robolectric.buildActivity(FitAppFoodEditorActivity.class).setup().get();
        // Waits until no loader is running, so the form and its lists are filled before a test
        // touches them.
        idleUntil(() -> !activity.getSupportLoaderManager().hasRunningLoaders());
        return activity;
    }

    /** Taps a value field and enters whole.tenths in its dialog. */
    private static void enter(Activity activity, int field, int whole, int tenths) {
        activity.findViewById(field).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.value_enter_wheel)).setCurrentItem(whole);
        ((WheelView) dialog.findViewById(R.id.second_value_enter_wheel)).setCurrentItem(tenths);
        dialog.findViewById(R.id.buttonOk).performClick();
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks an option of the editor's popup, then the first own food in the list it opens. */
    private static void pickOwnFood(Activity activity, int option) {
        activity.findViewById(R.id.editorPrefsBtn).performClick();
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listPopup);
        popup.performItemClick(null, option, option);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createsAFoodWithCaloriesComputedFromItsMacros() throws Exception {
        final FitAppFoodEditorActivity activity = start();
        ((EditText) activity.findViewById(R.id.food_name_edit)).setText("Oat bar");
        ((EditText) activity.findViewById(R.id.food_desc_edit)).setText("Cereals");
        enter(activity, R.id.food_prot_edit, 10, 0);
        enter(activity, R.id.food_carb_edit, 60, 5);
        enter(activity, R.id.food_fat_edit, 8, 0);
        // The calories button fills the calorie field from the macros: 10*4 + 60.5*4 + 8*9 = 354.
        activity.findViewById(R.id.food_calor_btn).performClick();
        assertEquals("354.0", shown(activity, R.id.food_calor_edit));

        activity.findViewById(R.id.save_food_btn).performClick();
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Several columns are checked in one query: carbohidratosKg 60.5, caloriasKg 354.0, and a
        // food made here marked as the user's own (1) and not deleted (0).
        assertEquals("Oat bar|Cereals|60.5|354.0|1|0", text("SELECT nombre || '|' || descripcion || '|' || carbohidratosKg"
                + " || '|' || caloriasKg || '|' || creadoPorUsuario || '|' || eliminado FROM alimentos"));
        // caloriasLbs is caloriasKg times 0.03527396, about 12.487 for 354, and it is compared
        // within 0.001.
        assertEquals(1, count("SELECT COUNT(*) FROM alimentos WHERE ABS(caloriasLbs - 354 * 0.03527396) < 0.001"));
    }

    @Test
    public void refusesAFoodWithoutNameOrValuesButSavesOneWithAZero() throws Exception {
        FitAppFoodEditorActivity activity = start();
        // An empty name is rejected first with name_field_required. With a name but no values,
        // enter_right_values is shown instead, and nothing is written.
        activity.findViewById(R.id.save_food_btn).performClick();
        assertEquals(activity.getString(R.string.name_field_required), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.food_name_edit)).setText("Olive oil");
        activity.findViewById(R.id.save_food_btn).performClick();
        assertEquals(activity.getString(R.string.enter_right_values), ShadowToast.getTextOfLatestToast());
        // Idling lets any pending save run before the test checks that the table is still empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count("SELECT COUNT(*) FROM alimentos"));

        // Only fat is set, to 100. The calories button gives 100*9 = 900, and the protein left
        // unset is saved as 0.
        enter(activity, R.id.food_fat_edit, 100, 0);
        activity.findViewById(R.id.food_calor_btn).performClick();
        activity.findViewById(R.id.save_food_btn).performClick();
        idleUntil(activity::isFinishing);
        assertEquals(1, count("SELECT COUNT(*) FROM alimentos WHERE proteinasKg = 0 AND grasasKg = 100 AND caloriasKg = 900"));
    }

    @Test
    public void loadsAnOwnFoodAndSavesItAnewThenDeletesOne() throws Exception {
        // Rice is not the user's own food and Porridge is, so item 0 of the own-food list is
        // Porridge.
        DietData.food("Rice", "Cereals", 2.7f, 28, 0.3f, 130, false);
        int own = DietData.food("Porridge", "Cereals", 2.5f, 12, 1.5f, 71, true);
        FitAppFoodEditorActivity activity = start();

        pickOwnFood(activity, 0);
        assertEquals("Porridge", shown(activity, R.id.food_name_edit));
        assertEquals("12.0", shown(activity, R.id.food_carb_edit));
        enter(activity, R.id.food_carb_edit, 15, 0);
        activity.findViewById(R.id.save_food_btn).performClick();
        idleUntil(activity::isFinishing);
        // The edit keeps the old row, marked deleted, and adds the new values as a new food.
        assertEquals(1, count("SELECT eliminado FROM alimentos WHERE _id = ?", String.valueOf(own)));
        assertEquals(1, count("SELECT COUNT(*) FROM alimentos WHERE nombre = 'Porridge' AND eliminado = 0 AND carbohidratosKg = 15"));

        activity = start();
        // Option 1 deletes the first own food, which is now the edited Porridge, so Rice is the
        // only row left with eliminado 0.
        pickOwnFood(activity, 1);
        idleUntil(() -> count("SELECT COUNT(*) FROM alimentos WHERE eliminado = 0") == 1);
        assertEquals("Rice", text("SELECT nombre FROM alimentos WHERE eliminado = 0"));
        idleUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.food_del_ok)
                .equals(ShadowToast.getTextOfLatestToast()));
    }
}
