/*
 * Tests the food catalogue list, FitAppFoodListFragment hosted in a bare FragmentActivity, and
 * FitAppFoodSelectionActivity. setUp inserts four foods chosen so that each sort tab, the
 * own/default option, the description filter and the search each give a different, known order.
 * The helpers read the names from the list adapter's cursors and wait until they match. Popups are
 * driven through the latest popup window. The selection tests check the result intent, the reload
 * after a new food, and the cancel path.
 */
package com.pelrano.forfitting2.diet.food;

import static com.pelrano.forfitting2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.TestSupport;
import com.pelrano.forfitting2.diet.DietData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FitAppFoodListFragmentTest {

    /**
     * This is the id the tap at the end of the first test must pass on as foodId.
     */
    private int apple;

    @Before
    public void setUp() {
        // The descriptions use the app's food_desc strings, which the description filter picked
        // below narrows the list by.
        String meat = getString(R.string.food_desc_meat);
        String fruit = getString(R.string.food_desc_fruit);
        // Beef and Jerky are meat, Apple and Banana are fruit, and Jerky and Banana are the user's
        // own, so each description has one default food and one own food.
        DietData.food("Beef", meat, 26, 0, 15, 250, false);
        apple = DietData.food("Apple", fruit, 0.3f, 14, 0.2f, 52, false);
        DietData.food("Jerky", meat, 33, 11, 26, 410, true);
        DietData.food("Banana", fruit, 1.1f, 23, 0.3f, 89, true);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Column 1 of each row's cursor holds the food's name.
            names.add(((Cursor) adapter.getItem(i)).getString(1));
        }
        return names;
    }

    private static void showsInOrder(final ListView list, String... expected) throws Exception {
        final List<String> want = Arrays.asList(expected);
        // The order is polled with idleUntil rather than read once, because new rows show only
        // after the main looper has run.
        idleUntil(() -> want.equals(names(list)));
    }

    private static void pickFromPopup(Activity activity, int button, int item) {
        activity.findViewById(button).performClick();
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listPopup);
        // The item position is also passed as the id. Idling afterwards lets the chosen option
        // take effect.
        popup.performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browsesSortsFiltersAndSearchesTheCatalogue() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FitAppFoodListFragment fragment = new FitAppFoodListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView list = fragment.getListView();
        showsInOrder(list, "Apple", "Banana", "Beef", "Jerky");

        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        // Tab 1 sorts by protein, highest first: Jerky 33, Beef 26, Banana 1.1, Apple 0.3.
        showsInOrder(list, "Jerky", "Beef", "Banana", "Apple");
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        // Tab 2 sorts by carbohydrates, highest first: 23, 14, 11, 0.
        showsInOrder(list, "Banana", "Apple", "Jerky", "Beef");
        tabs.getTabWidget().getChildTabViewAt(3).performClick();
        // For tab 3, fat (26, 15, 0.3, 0.2) and calories (410, 250, 89, 52) both fall in this
        // order, so either could be the sort key.
        showsInOrder(list, "Jerky", "Beef", "Banana", "Apple");
        tabs.getTabWidget().getChildTabViewAt(0).performClick();

        pickFromPopup(activity, R.id.foodOptions, 1); // My foods
        showsInOrder(list, "Banana", "Jerky");
        pickFromPopup(activity, R.id.foodDescriptionFilter, 6); // Fruit
        // Own foods plus the fruit filter leave only Banana, which shows that the two filters
        // combine.
        showsInOrder(list, "Banana");
        pickFromPopup(activity, R.id.foodOptions, 2); // Default foods
        // Switching to default foods keeps the fruit filter, which gives Apple.
        showsInOrder(list, "Apple");
        pickFromPopup(activity, R.id.foodOptions, 0);
        // Option 0 drops the own/default choice, and then meat gives Beef and Jerky in name order.
        pickFromPopup(activity, R.id.foodDescriptionFilter, 1); // Meat
        showsInOrder(list, "Beef", "Jerky");

        activity.findViewById(R.id.foodSearch).performClick();
        ((EditText) activity.findViewById(R.id.searchEdit)).setText("an");
        // Banana is a fruit yet shows while meat was the last filter picked, so the search text is
        // not narrowed by the description filter.
        showsInOrder(list, "Banana");

        // A tap opens the eating screen for that food.
        ((EditText) activity.findViewById(R.id.searchEdit)).setText("App");
        showsInOrder(list, "Apple");
        list.performItemClick(null, 0, 0);
        Intent eat = shadowOf(activity).getNextStartedActivity();
        assertEquals(FitAppFoodEatingActivity.class.getName(), eat.getComponent().getClassName());
        assertEquals(apple, eat.getIntExtra("foodId", -1));
    }

    @Test
    public void selectionReturnsTheFoodAndTheDishPositionAndReloadsAfterANewFood() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FitAppFoodSelectionActivity.class)
                .putExtra("foodPosition", new int[] {2, 1});
        FitAppFoodSelectionActivity activity = Robolectric.buildActivity(FitAppFoodSelectionActivity.class, start)
                .setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        showsInOrder(list, "Apple", "Banana", "Beef", "Jerky");

        // The list's "new food" goes through the activity with code 0; its result reloads the list.
        activity.findViewById(R.id.foodAdd).performClick();
        // The new-food request uses request code 0.
        assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(FitAppFoodEditorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The food the editor would save is inserted directly. The OK result for the editor then
        // reloads the list, which shows Apricot in name order.
        DietData.food("Apricot", "", 1, 11, 0.4f, 48, true);
        shadowOf(activity).receiveResult(new Intent(activity, FitAppFoodEditorActivity.class), Activity.RESULT_OK, null);
        showsInOrder(list, "Apple", "Apricot", "Banana", "Beef", "Jerky");

        // In selection mode a tap ends the activity with the food, and assertNull below checks
        // that no eating screen was started.
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(apple, result.getIntExtra("idFoodSelected", -1));
        assertEquals(Arrays.toString(new int[] {2, 1}), Arrays.toString(result.getIntArrayExtra("foodPositions")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backFromTheSelectionGivesNoResult() {
        FitAppFoodSelectionActivity activity = Robolectric.buildActivity(FitAppFoodSelectionActivity.class,
                new Intent().putExtra("foodPosition", new int[] {0, 0})).setup().get();
        // editorBack leaves without setting a result, so the code stays RESULT_CANCELED.
        activity.findViewById(R.id.editorBack).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
