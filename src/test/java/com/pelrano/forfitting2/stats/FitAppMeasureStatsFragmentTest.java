/*
 * Checks the body measure chart page for a category picked from the page's list. Series 0 holds
 * the measures in the chosen period, and series 1 the target each measure is compared with. The
 * test also checks the log screen and the period seek bar. measure inserts one medidas row with a
 * fixed height and a target flag. chart and choose are shared with the diet chart test, and the
 * database is reset after each test.
 */
package com.pelrano.forfitting2.stats;

import static com.pelrano.forfitting2.TestSupport.db;
import static com.pelrano.forfitting2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.TestSupport;
import com.pelrano.forfitting2.measures.Pages;
import com.pelrano.forfitting2.stats.log.FitAppMeasureLogActivity;

@RunWith(RobolectricTestRunner.class)
public class FitAppMeasureStatsFragmentTest {

    /**
     * One day in milliseconds, used to date rows daysAgo days back.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    /**
     * Inserts a row dated daysAgo days back with a height of 180 cm; target 1 stores it as a
     * target.
     */
    private static void measure(int daysAgo, float waist, float chest, int target) {
        db().execSQL("INSERT INTO medidas (fecha, alturaCm, cinturaCm, pechoCm, esTarget)"
            + " VALUES (?, 180, ?, ?, ?)",
            new Object[] { System.currentTimeMillis() - daysAgo * DAY, waist, chest, target });
    }

    /** The chart's series, once the page has drawn one. */
    static XYSeries[] chart(FragmentActivity activity) throws Exception {
        // The chart view is added to the container once its data has been read, so the first child
        // is awaited before its dataset is used.
        FrameLayout container = (FrameLayout) activity.findViewById(R.id.fragment_chart_container);
        idleUntil(() -> container.getChildCount() > 0);
        GraphicalView chart = (GraphicalView) container.getChildAt(0);
        // The returned array keeps the dataset's series order.
        XYSeries[] series = new XYSeries[chart.getDataset().getSeriesCount()];
        for (int i = 0; i < series.length; i++) {
            series[i] = chart.getDataset().getSeriesAt(i);
        }
        return series;
    }

    /** Picks an entry of the page's category list. */
    static void choose(View page, int item) {
        // The category label opens an alert dialog; picking an item and idling the main looper
        // lets the page start drawing the new chart.
        page.findViewById(R.id.fragment_chart_category).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chartsOneMeasureAgainstItsTargetsAndOpensTheLog() throws Exception {
        // Three measures sit on days 5, 3 and 1 back, and two targets on days 4 and 2, both
        // targets with chest 0.
        measure(5, 80f, 100f, 0);
        measure(4, 75f, 0f, 1);
        measure(3, 82f, 101f, 0);
        measure(2, 74f, 0f, 1);
        measure(1, 84f, 102f, 0);
        // Only the two targets get a body fat value.
        db().execSQL("UPDATE medidas SET grasaCorporal = 15.5 WHERE esTarget = 1");
        FragmentActivity activity = Pages.host(new FitAppMeasureStatsFragment());
        // Three points: the two targets are not among the measures.
        assertEquals(3, chart(activity)[0].getItemCount());

        choose(activity.getWindow().getDecorView(), 6); // waist
        XYSeries[] series = chart(activity);
        assertEquals("Waist", ((TextView) activity.findViewById(R.id.fragment_chart_category)).getText());
        // The waist measures read 80, 82 and 84, oldest first.
        assertEquals(80d, series[0].getY(0), 0.001);
        assertEquals(84d, series[0].getY(2), 0.001);
        assertEquals(3, series[1].getItemCount());
        // Each measure takes the last target dated on or before it.
        assertEquals(75d, series[1].getY(1), 0.001);
        // The measure of 3 days back takes the target of 4 days back, 75; the measure of 1 day
        // back takes the target of 2 days back, 74.
        assertEquals(74d, series[1].getY(2), 0.001);
        // From 80 to 84 is +5%.
        assertEquals("+5%", ((TextView) activity.findViewById(R.id.fragment_chart_outline)).getText());

        activity.findViewById(R.id.fragment_chart_log).performClick();
        Intent log = shadowOf(activity).getNextStartedActivity();
        assertEquals(FitAppMeasureLogActivity.class.getName(), log.getComponent().getClassName());
        FitAppMeasureLogActivity logActivity =
            Robolectric.buildActivity(FitAppMeasureLogActivity.class, log).setup().get();
        ListView list = logActivity.getListView();
        View second = list.getAdapter().getView(1, null, list);
        // The second log row is the measure of 3 days back: 82 against the previous 80 gives
        // +2.5%.
        assertEquals("Waist: 82.0", ((TextView) second.findViewById(R.id.bodyDescription)).getText().toString());
        assertEquals("Variation: +2.5%", ((TextView) second.findViewById(R.id.bodyAmounts)).getText().toString());

        // The chest is a length: no per cent sign after it.
        log.putExtra("measureSelected", 3);
        // With measureSelected 3, the log shows chest.
        logActivity = Robolectric.buildActivity(FitAppMeasureLogActivity.class, log).setup().get();
        list = logActivity.getListView();
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Chest: 100.0", ((TextView) first.findViewById(R.id.bodyDescription)).getText().toString());

        choose(activity.getWindow().getDecorView(), 2); // body fat
        // Series 1 holds the targets, whose body fat is 15.5.
        assertEquals(15.5d, chart(activity)[1].getY(0), 0.001);
    }

    @Test
    public void aLongerPeriodTakesOlderMeasures() throws Exception {
        measure(20, 90f, 100f, 0);
        measure(3, 85f, 100f, 0);
        measure(1, 84f, 100f, 0);
        FragmentActivity activity = Pages.host(new FitAppMeasureStatsFragment());
        // The default period reaches the measures of 3 and 1 days back, but not the one of 20 days
        // back.
        assertEquals(2, chart(activity)[0].getItemCount());

        ((SeekBar) activity.findViewById(R.id.fragment_chart_seek_date)).setProgress(4);
        // Progress 4 selects the last 30 days, taking in the measure of 20 days back. The chart is
        // redrawn in the background, so the count is polled.
        assertEquals("Last 30 days",
            ((TextView) activity.findViewById(R.id.fragment_chart_seek_progress)).getText());
        idleUntil(() -> chart(activity)[0].getItemCount() == 3);
    }

    @Test
    public void leavingTheChartBeforeItsMeasuresArriveIsHarmless() throws Exception {
        measure(1, 84f, 100f, 0);
        // The page is left before its measures query ends; the test passes as long as nothing
        // throws.
        Pages.leftBeforeItsQueryEnds(new FitAppMeasureStatsFragment());
    }
}
