/*
 * Tests the measures page and the body view page over the medidas table. hostLoaded seeds a real
 * height row and waits for the page's background load, cell finds a value in the measures table,
 * and value reads back the newest saved row of real (esTarget 0) or target (esTarget 1) measures.
 * The tests check that one save writes a real row, plus a target row only when a target was
 * entered, with both metric and imperial columns filled. They also check that the page reloads
 * after a backup load result.
 */
package com.pelrano.forfitting2.measures;

import static com.pelrano.forfitting2.TestSupport.count;
import static com.pelrano.forfitting2.TestSupport.db;
import static com.pelrano.forfitting2.TestSupport.idleUntil;
import static com.pelrano.forfitting2.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FitAppMeasuresFragmentTest {

    /**
     * Indices of measures in the table, counted from height at 0.
     */
    private static final int WEIGHT = 1, WAIST = 6;

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    private static TextView cell(Activity activity, int measure, int id) {
        // Child 0 of the table is skipped, so measure n sits at child n + 1.
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.measuresTable))
            .getChildAt(1 + measure);
        return (TextView) row.findViewById(id);
    }

    private static float value(String column, int target) {
        // Ordered newest first by _id, so with several matching rows the last one saved is parsed.
        return Float.parseFloat(text("SELECT " + column + " FROM medidas WHERE esTarget = ?"
            + " ORDER BY _id DESC", Integer.toString(target)));
    }

    /** Hosts the page over an earlier measure of 180 cm of height, once the page shows it. */
    private static FragmentActivity hostLoaded() throws Exception {
        // A real row with height in both units, so a metric page shows 180 and an imperial one
        // 70.9.
        db().execSQL("INSERT INTO medidas (fecha, alturaCm, alturaIn, esTarget) VALUES (1, 180, 70.9, 0)");
        FragmentActivity activity = Pages.host(new FitAppMeasuresFragment());
        TextView height = cell(activity, 0, R.id.measureReal);
        // The cell is empty or shows 0.0 until the background load fills it.
        idleUntil(() -> height.getText().length() > 0 && !height.getText().toString().equals("0.0"));
        return activity;
    }

    @Test
    public void recordedMeasuresAndTargetsShowOnMyBody() throws Exception {
        FragmentActivity activity = hostLoaded();
        Pages.enter(cell(activity, WAIST, R.id.measureReal), 80.5f);
        Pages.enter(cell(activity, WAIST, R.id.measureTarget), 75f);
        Pages.enter(cell(activity, WEIGHT, R.id.measureReal), 70f);
        activity.findViewById(R.id.measuresSave).performClick();
        // Three rows: the seeded one plus the real row and the target row written by one save.
        idleUntil(() -> count("SELECT count(*) FROM medidas") == 3);

        assertEquals(80.5f, value("cinturaCm", 0), 0.001f);
        // 80.5 cm / 2.54 = 31.69 in.
        assertEquals(31.69f, value("cinturaIn", 0), 0.01f);
        // 70 kg × 2.2046 = 154.32 lb.
        assertEquals(154.32f, value("pesoLbs", 0), 0.01f);
        assertEquals(75f, value("cinturaCm", 1), 0.001f);

        // A second, separate host for the body view, which reads the same saved rows.
        FragmentActivity body = Pages.host(new FitAppMeasureViewFragment());
        TextView waist = (TextView) body.findViewById(R.id.textWaist);
        idleUntil(() -> waist.getText().toString().equals("Waist: 80.5"));
        assertEquals("Weight: 70.0 Kg", ((TextView) body.findViewById(R.id.textWeight)).getText().toString());
    }

    @Test
    public void leavingMyBodyBeforeItsMeasureArrivesIsHarmless() throws Exception {
        Pages.leftBeforeItsQueryEnds(new FitAppMeasureViewFragment());
    }

    @Test
    public void inchesAreSavedInBothUnitsWithoutAnEmptyTargetRow() throws Exception {
        Pages.imperial();
        FragmentActivity activity = hostLoaded();
        // Imperial units show the inch column of the seeded row.
        assertEquals("70.9", cell(activity, 0, R.id.measureReal).getText().toString());
        Pages.enter(cell(activity, WAIST, R.id.measureReal), 30f);
        activity.findViewById(R.id.measuresSave).performClick();
        // Only two rows, because no target was entered and so no target row is written.
        idleUntil(() -> count("SELECT count(*) FROM medidas") == 2);

        assertEquals(30f, value("cinturaIn", 0), 0.001f);
        // 30 in × 2.54 = 76.2 cm.
        assertEquals(76.2f, value("cinturaCm", 0), 0.001f);
    }

    @Test
    public void reloadsAfterABackupLoad() throws Exception {
        FitAppMeasuresFragment page = new FitAppMeasuresFragment();
        FragmentActivity activity = Pages.host(page);
        TextView waist = cell(activity, WAIST, R.id.measureReal);
        // With an empty table the waist shows 0.0 once loading finishes.
        idleUntil(() -> waist.getText().toString().equals("0.0"));

        // Written behind the page's back, as a backup load would, so only the result call below
        // can bring it on screen.
        db().execSQL("INSERT INTO medidas (fecha, cinturaCm, esTarget) VALUES (1, 90, 0)");
        page.onActivityResult(8, Activity.RESULT_OK, null);
        idleUntil(() -> waist.getText().toString().equals("90.0"));
    }
}
