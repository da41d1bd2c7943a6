/*
 * Robolectric test of the saved-menu list screen. It seeds one food and two menu templates through
 * DietData, starts the activity and waits until both rows are laid out, then checks each row's
 * name, meal count and calorie total. It then presses the first row's edit button to check the
 * editor request and its id extra, presses delete and checks that the list and three tables
 * shrink, and finally checks that the back button returns RESULT_OK. tearDown resets the database
 * after the test so the templates do not leak into other tests.
 */
package com.pelrano.forfitting2.diet.menu;

import static com.pelrano.forfitting2.TestSupport.count;
import static com.pelrano.forfitting2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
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
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FitAppMyMenusListActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    @Test
    public void listsTemplatesWithTheirTotalsAndEditsOrDeletesThem() throws Exception {
        int rice = DietData.food("Rice", "", 2.7f, 28, 0.3f, 130, false);
        // "Lean day" gets two meals, holding 200 and 100 of rice, and "Fast" gets one, so the rows
        // should read "2 meals" and "1 meal".
        int menu = DietData.template("Lean day", new int[] {27000, rice, 200}, new int[] {46800, rice, 100});
        DietData.template("Fast", new int[] {30000, rice, 50});
        final Activity activity = Robolectric.buildActivity(FitAppMyMenusListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.contentList);
        // Rows exist only once the adapter is set and the list has laid them out, so the test
        // polls instead of reading the list at once.
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);

        View row = list.getChildAt(0);
        assertEquals("Lean day", ((TextView) row.findViewById(R.id.contentName)).getText().toString());
        assertEquals("2 meals", ((TextView) row.findViewById(R.id.contentCount)).getText().toString());
        String totals = ((TextView) row.findViewById(R.id.contentAmounts)).getText().toString();
        // The expected total is 3 × 130 = 390.0, matching the 300 of rice across the two meals;
        // String.format uses the default locale, the same as the row's text.
        assertTrue(totals, totals.contains(String.format("%.1f", 3 * 130f)));
        assertEquals("1 meal", ((TextView) list.getChildAt(1).findViewById(R.id.contentCount)).getText().toString());

        row.findViewById(R.id.editContentBtn).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FitAppMenuEditorActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(menu, edit.intent.getIntExtra("menuEditingId", 0));

        // Deleting "Lean day" also removes its two meals and their food rows, leaving only the
        // single menu, meal and food row that "Fast" owns.
        row.findViewById(R.id.deleteContentBtn).performClick();
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals(1, count("SELECT COUNT(*) FROM menus"));
        assertEquals(1, count("SELECT COUNT(*) FROM comidas"));
        assertEquals(1, count("SELECT COUNT(*) FROM alimentosEnComida"));

        activity.findViewById(R.id.editorBack).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
