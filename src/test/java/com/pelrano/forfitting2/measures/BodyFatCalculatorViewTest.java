package com.pelrano.forfitting2.measures;

import static com.pelrano.forfitting2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.TestSupport;
import com.pelrano.forfitting2.model.FitAppUser;

@RunWith(RobolectricTestRunner.class)
public class BodyFatCalculatorViewTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Enters waist, neck and height, then calculates. */
    private static void calculate(FragmentActivity activity, float waist, float neck, float height) {
        Pages.enter(activity.findViewById(R.id.waistCm), waist);
        Pages.enter(activity.findViewById(R.id.neckCm), neck);
        Pages.enter(activity.findViewById(R.id.heightCm), height);
        activity.findViewById(R.id.calcButton).performClick();
    }

    @Test
    public void manBodyFatIsSavedToTheProfileAndShownOnTheMeasuresPage() throws Exception {
        new FitAppUser(30, 80f, 180f, FitAppUser.Sexo.Hombre).saveUser(
            org.robolectric.RuntimeEnvironment.getApplication());
        FitAppMeasuresFragment measures = new FitAppMeasuresFragment();
        // A plain activity gives the calculator no OnBmcSavedListener: saving must still work.
        FragmentActivity activity = Pages.host(new BodyFatCalculatorView(), measures);
        assertEquals("Waist (cm)", text(activity, R.id.waistLabel));

        calculate(activity, 90f, 40f, 180f);
        assertEquals("18% \nOverweight", text(activity, R.id.calcLabel));
        activity.findViewById(R.id.saveFatButton).performClick();

        assertEquals(18, FitAppUser.loadUser(activity).getBmc());
        assertEquals("Body fat saved", ShadowToast.getTextOfLatestToast());
        // What FitAppMeasurePager.onBmcSaved does on the home screen.
        measures.updateBmcOnTable();
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.measuresTable)).getChildAt(3);
        TextView bodyFat = (TextView) row.findViewById(R.id.measureReal);
        idleUntil(() -> bodyFat.getText().toString().equals("18.0"));
    }

    @Test
    public void womanInInchesGetsTheSameResultAsInCentimetres() {
        Pages.imperial();
        FragmentActivity activity = Pages.host(new BodyFatCalculatorView());
        assertEquals("Hip (in)", text(activity, R.id.hipLabel));
        activity.findViewById(R.id.radioWoman).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hipCm).getVisibility());

        // 75 cm, 33 cm, 165 cm and 100 cm give 29% in the centimetre formula.
        Pages.enter(activity.findViewById(R.id.hipCm), 39.4f);
        calculate(activity, 29.5f, 13f, 65f);
        assertEquals("29% \nOverweight", text(activity, R.id.calcLabel));
    }

    @Test
    public void aResultOutsideEveryCategoryCannotBeSaved() {
        FragmentActivity activity = Pages.host(new BodyFatCalculatorView());
        calculate(activity, 90f, 40f, 180f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.saveFatButton).getVisibility());

        // Waist equal to neck: the logarithm of 0 gives -450%.
        calculate(activity, 40f, 40f, 180f);
        assertEquals(activity.getString(R.string.enter_right_values), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.saveFatButton).getVisibility());
        assertNull(FitAppUser.loadUser(activity));
    }
}
