/*
 * Tests FitAppMenuListFragment, the page that follows a template as today's menu and lists its
 * meals. Following a template copies it into a dated menu with esPlantilla 0. A tap on a meal
 * opens FitAppFoodEatingActivity for result, which records the real grams of each dish; the result
 * passed back to the page reloads the meals. The tests also check that following a second template
 * on the same day keeps only the newer copy, and that the My menus and New buttons start their
 * screens, with a new template followable on return.
 */
package com.pelrano.forfitting2.diet.menu;

import static com.pelrano.forfitting2.TestSupport.count;
import static com.pelrano.forfitting2.TestSupport.idleUntil;
import static com.pelrano.forfitting2.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.TestSupport;
import com.pelrano.forfitting2.diet.DietData;
import com.pelrano.forfitting2.diet.food.FitAppFoodEatingActivity;
import com.pelrano.forfitting2.model.diet.MealsOnMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class FitAppMenuListFragmentTest {

    private int rice;
    private int chicken;
    private FragmentActivity activity;
    private FitAppMenuListFragment page;
    /**
     * The fragment's list of today's meals, whose items are MealsOnMenu.
     */
    private ListView meals;

    @Before
    public void setUp() {
        rice = DietData.food("Rice", "", 2.7f, 28, 0.3f, 130, false);
        chicken = DietData.food("Chicken", "", 27, 0, 14, 239, false);
    }

    /** The page, opened once the test's menus are in the database. */
    private void show() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        page = new FitAppMenuListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        meals = page.getListView();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    private void follow(int template) throws Exception {
        // The template dialog is used only after the loaders finish. Its item index follows insert
        // order here, so 0 is the first template inserted and 1 the second.
        idleUntil(() -> !page.getLoaderManager().hasRunningLoaders());
        activity.findViewById(R.id.menuListChoose).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(template);
    }

    private MealsOnMenu meal(int position) {
        return (MealsOnMenu) meals.getAdapter().getItem(position);
    }

    @Test
    public void followsAMenuTodayAndRecordsWhatWasEatenOfAMeal() throws Exception {
        // The meals are given with 46800 before 27000, so meal 0 below is the second one given.
        DietData.template("Lean day", new int[] {46800, chicken, 200}, new int[] {27000, rice, 150, chicken, 50});
        show();
        follow(0);
        idleUntil(() -> meals.getAdapter().getCount() == 2);

        // A dated copy of the template, with its meals and dishes and nothing eaten yet.
        String menu = text("SELECT _id FROM menus WHERE esPlantilla = 0 AND nombre = 'Lean day'");
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(Long.parseLong(text("SELECT fecha FROM menus WHERE _id = ?", menu)));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), day.get(Calendar.DAY_OF_YEAR));
        // All three dishes of the copy, one in the first meal and two in the second, start with
        // cantidadRealKg NULL.
        assertEquals(3, count("SELECT COUNT(*) FROM alimentosEnComida d JOIN comidas c ON c._id = d.idComida"
                + " WHERE c.idMenu = ? AND d.cantidadRealKg IS NULL", menu));
        assertEquals("Lean day", ((TextView) activity.findViewById(R.id.menuListName)).getText().toString());
        assertEquals(27000, meal(0).getTime()); // by time of day
        // getQuantityProg gives the planned grams, which is 150 for the rice.
        assertEquals("Rice, 150grs", meal(0).getDish(0).getName() + ", " + meal(0).getDish(0).getQuantityProg() + "grs");

        meals.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult eat = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FitAppFoodEatingActivity.class.getName(), eat.intent.getComponent().getClassName());
        int mealId = eat.intent.getIntExtra("mealId", -1);
        // mealId must name the copy's 7:30 meal, not the template's.
        assertEquals(menu, text("SELECT idMenu FROM comidas WHERE _id = ? AND hora = 27000", String.valueOf(mealId)));

        ActivityController<FitAppFoodEatingActivity> screen = Robolectric.buildActivity(
                FitAppFoodEatingActivity.class, eat.intent).setup();
        final TextView first = (TextView) screen.get().findViewById(R.id.menu_eating_textTitle);
        idleUntil(() -> "Rice".equals(first.getText().toString()));
        ((WheelView) screen.get().findViewById(R.id.fragment_exerciser_pickerReps)).setCurrentItem(150);
        screen.get().findViewById(R.id.buttonSave).performClick();
        idleUntil(() -> count("SELECT COUNT(*) FROM alimentosEnComida WHERE cantidadRealKg = 150") == 1);

        // The phone turns; Next still steps to the meal's second food.
        final FitAppFoodEatingActivity eating = screen.recreate().get();
        final TextView dish = (TextView) eating.findViewById(R.id.menu_eating_textTitle);
        assertEquals("Rice", dish.getText().toString());
        eating.findViewById(R.id.food_eating_buttonNext).performClick();
        assertEquals("Chicken", dish.getText().toString());
        // The description ends with the dish's place, 2/2 for the meal's second food.
        assertTrue(((TextView) eating.findViewById(R.id.menu_eating_textDescription)).getText().toString().endsWith("2/2"));
        WheelView grams = (WheelView) eating.findViewById(R.id.fragment_exerciser_pickerReps);
        grams.setCurrentItem(20);
        eating.findViewById(R.id.buttonSave).performClick();
        // The real grams are stored only on this meal's chicken dish.
        idleUntil(() -> count("SELECT COUNT(*) FROM alimentosEnComida WHERE idComida = ? AND idAlimento = ?"
                + " AND cantidadRealKg = 20", String.valueOf(mealId), String.valueOf(chicken)) == 1);
        eating.onBackPressed();
        // Back reports RESULT_OK, and the page is then given that result.
        assertEquals(Activity.RESULT_OK, shadowOf(eating).getResultCode());

        // The pager hands the result back; the page shows what was eaten.
        page.onActivityResult(eat.requestCode, Activity.RESULT_OK, null);
        idleUntil(() -> meal(0).getDish(1).getQuantityReal() == 20);
        assertEquals(150, meal(0).getDish(0).getQuantityReal());
        // isCompleted stays false here, with 150 of 150 g of rice and 20 of 50 g of chicken eaten.
        assertFalse(meal(0).isCompleted());
    }

    @Test
    public void aSecondMenuTheSameDayReplacesTheFirst() throws Exception {
        DietData.template("Lean day", new int[] {27000, rice, 150});
        DietData.template("Feast", new int[] {30000, chicken, 300}, new int[] {70000, rice, 300});
        show();
        follow(0);
        idleUntil(() -> meals.getAdapter().getCount() == 1);
        // follow(1) picks Feast, the second template inserted.
        follow(1);
        idleUntil(() -> meals.getAdapter().getCount() == 2);
        assertEquals("Feast", text("SELECT group_concat(nombre) FROM menus WHERE esPlantilla = 0"));
        // There are five comidas: one in Lean day, two in Feast and two in Feast's copy. Lean
        // day's copy and its meal are gone, and no meal points at a missing menu.
        assertEquals(5, count("SELECT COUNT(*) FROM comidas"));
        assertEquals(0, count("SELECT COUNT(*) FROM comidas WHERE idMenu NOT IN (SELECT _id FROM menus)"));
        // The dishes add up the same way: 1 + 2 + 2.
        assertEquals(5, count("SELECT COUNT(*) FROM alimentosEnComida"));
    }

    @Test
    public void opensMyMenusAndANewMenuAndReloadsTemplatesOnReturn() throws Exception {
        show();
        activity.findViewById(R.id.menuListMyMenus).performClick();
        ShadowActivity.IntentForResult myMenus = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FitAppMyMenusListActivity.class.getName(), myMenus.intent.getComponent().getClassName());
        activity.findViewById(R.id.menuListNew).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FitAppMenuEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        // The New button starts the editor without menuEditingId.
        assertFalse(editor.intent.hasExtra("menuEditingId"));

        // A template saved meanwhile can be followed once the editor returns.
        DietData.template("Lean day", new int[] {27000, rice, 150});
        // Passing the editor's result to the page reloads its templates, so the one inserted
        // meanwhile is offered in the dialog.
        page.onActivityResult(editor.requestCode, Activity.RESULT_OK, null);
        follow(0);
        idleUntil(() -> meals.getAdapter().getCount() == 1);
    }
}
