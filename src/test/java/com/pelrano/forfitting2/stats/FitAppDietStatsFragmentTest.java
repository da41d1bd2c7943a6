/*
 * Checks the diet chart page against menus followed on past days. Series 0 is what was eaten and
 * series 1 what was planned, per day, for the chosen nutrient. The test also checks the log screen
 * opened from the page. eaten writes one non-template menu with one meal and one dish; food eaten
 * outside a menu goes straight to alimentosEsporadicos. chart and choose come from
 * FitAppMeasureStatsFragmentTest. The database is reset after each test.
 */
package com.pelrano.forfitting2.stats;

import static com.pelrano.forfitting2.TestSupport.db;
import static com.pelrano.forfitting2.stats.FitAppMeasureStatsFragmentTest.chart;
import static com.pelrano.forfitting2.stats.FitAppMeasureStatsFragmentTest.choose;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.TestSupport;
import com.pelrano.forfitting2.diet.DietData;
import com.pelrano.forfitting2.measures.Pages;
import com.pelrano.forfitting2.stats.log.FitAppDietLogActivity;

@RunWith(RobolectricTestRunner.class)
public class FitAppDietStatsFragmentTest {

    /**
     * One day in milliseconds, used to date rows daysAgo days back.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    /** A followed menu of the day with one dish of the food, planned and eaten grams. */
    private static void eaten(int daysAgo, int food, int planned, int eaten) {
        // One ContentValues is cleared and reused for the menu, the meal and the dish. Each insert
        // returns the row id that links the next row.
        ContentValues cv = new ContentValues();
        cv.put("esPlantilla", 0);
        cv.put("fecha", System.currentTimeMillis() - daysAgo * DAY);
        long menu = db().insert("menus", null, cv);
        cv.clear();
        cv.put("idMenu", menu);
        cv.put("hora", 3600);
        long meal = db().insert("comidas", null, cv);
        cv.clear();
        cv.put("idComida", meal);
        cv.put("idAlimento", food);
        cv.put("cantidadProgKg", planned);
        cv.put("cantidadRealKg", eaten);
        db().insert("alimentosEnComida", null, cv);
    }

    @Test
    public void chartsEatenAgainstPlannedAndOpensTheDietLog() throws Exception {
        int rice = DietData.food("Rice", "Cereals", 10f, 20f, 5f, 200f, false);
        eaten(3, rice, 150, 100);
        eaten(1, rice, 150, 120);
        // Food eaten outside the menu joins the menu of its day.
        ContentValues cv = new ContentValues();
        cv.put("idAlimento", rice);
        // Dated one second after one day back, the same day as the menu eaten one day back.
        cv.put("fecha", System.currentTimeMillis() - DAY + 1000);
        cv.put("cantidadKg", 50);
        db().insert("alimentosEsporadicos", null, cv);

        FragmentActivity activity = Pages.host(new FitAppDietStatsFragment());
        XYSeries[] series = chart(activity);
        assertEquals("Real", series[0].getTitle());
        // Rice charts at 200 kcal per 100 g. The 100 g eaten three days back gives 200; the 120 g
        // plus the 50 g outside the menu make 170 g, or 340 kcal. The planned 150 g gives 300.
        assertEquals(200d, series[0].getY(0), 0.01);
        assertEquals(340d, series[0].getY(1), 0.01);
        assertEquals(300d, series[1].getY(1), 0.01);
        // The outline gives the change from the first eaten point to the last: 200 to 340 is +70%.
        assertEquals("+70%", ((TextView) activity.findViewById(R.id.fragment_chart_outline)).getText());

        choose(activity.getWindow().getDecorView(), 1); // proteins
        // Proteins for the 170 g come to 17.
        assertEquals(17d, chart(activity)[0].getY(1), 0.01);
        choose(activity.getWindow().getDecorView(), 4); // quantity
        // Quantity is refused with a toast, and the category shown stays Proteins.
        assertEquals(activity.getString(R.string.only_available_pro), ShadowToast.getTextOfLatestToast());
        assertEquals("Proteins", ((TextView) activity.findViewById(R.id.fragment_chart_category)).getText());

        activity.findViewById(R.id.fragment_chart_log).performClick();
        Intent log = shadowOf(activity).getNextStartedActivity();
        assertEquals(FitAppDietLogActivity.class.getName(), log.getComponent().getClassName());
        FitAppDietLogActivity logActivity =
            Robolectric.buildActivity(FitAppDietLogActivity.class, log).setup().get();
        ListView list = logActivity.getListView();
        // One row per day with food; row 1 is the day with 170 g.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.dietShare).getVisibility());
        String amounts = ((TextView) row.findViewById(R.id.dietAmounts)).getText().toString();
        // Every amount is the food's value scaled by 1.7 for 170 g: 340.0 kcal, 17.0 proteins,
        // 34.0 carbohydrates, 8.5 fat.
        assertEquals("kcal: 340.0\nProteins: 17.0\nCarbohydrates: 34.0\nFat: 8.5\nQuantity: "
            + logActivity.getString(R.string.only_on_pro) + "\n", amounts);
    }

    @Test
    public void leavingTheChartBeforeItsMealsArriveIsHarmless() throws Exception {
        int rice = DietData.food("Rice", "Cereals", 10f, 20f, 5f, 200f, false);
        eaten(3, rice, 150, 100);
        eaten(1, rice, 150, 120);
        // The page is left before its meals query ends; the test passes as long as nothing throws.
        Pages.leftBeforeItsQueryEnds(new FitAppDietStatsFragment());
    }
}
