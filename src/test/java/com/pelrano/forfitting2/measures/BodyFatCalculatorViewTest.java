/*
 * Exercises the body fat calculator, both inside the home screen and alone in a plain activity.
 * Values go in through Pages.enter, which turns the two wheels of the number dialog, and
 * calcButton shows the percentage and category in calcLabel. saveFatButton then stores the
 * percentage as the user's bmc. The tests check that the saved value reaches the measures page,
 * that imperial input gives the centimetre result, and that a result outside every category is
 * refused.
 */
package com.pelrano.forfitting2.measures;

import static com.pelrano.forfitting2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // Hip is not entered here; the woman test enters it before calling this.
        Pages.enter(activity.findViewById(R.id.waistCm), waist);
        Pages.enter(activity.findViewById(R.id.neckCm), neck);
        Pages.enter(activity.findViewById(R.id.heightCm), height);
        activity.findViewById(R.id.calcButton).performClick();
    }

    @Test
    public void bodyFatIsSavedToTheProfileAndShownOnTheMeasuresPage() throws Exception {
        new FitAppUser(30, 80f, 180f, FitAppUser.Sexo.Hombre).saveUser(RuntimeEnvironment.getApplication());
        // Tab 2 of the home list is the measures tab; the waist label check below confirms that
        // page 1 of its ViewPager is the calculator.
        FragmentActivity home = Pages.homeTab(2);
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The (cm) label shows metric units, since this test set no unit preference.
        assertEquals("Waist (cm)", text(home, R.id.waistLabel));

        calculate(home, 90f, 40f, 180f);
        // Waist 90, neck 40 and height 180 for a man give 18%, shown with its category on a second
        // line.
        assertEquals("18% \nOverweight", text(home, R.id.calcLabel));
        home.findViewById(R.id.saveFatButton).performClick();

        // The percentage is kept as the whole number 18 in the saved user.
        assertEquals(18, FitAppUser.loadUser(home).getBmc());
        assertEquals("Body fat saved", ShadowToast.getTextOfLatestToast());
        // The home screen hands the news to the measures page, the calculator's neighbour.
        ViewGroup row = (ViewGroup) ((ViewGroup) home.findViewById(R.id.measuresTable)).getChildAt(3);
        TextView bodyFat = (TextView) row.findViewById(R.id.measureReal);
        idleUntil(() -> bodyFat.getText().toString().equals("18.0"));
    }

    @Test
    public void womanInInchesGetsTheSameResultAsInCentimetres() {
        // Must run before hosting, because each page reads the unit preference when it is shown.
        Pages.imperial();
        new FitAppUser(30, 60f, 65f, FitAppUser.Sexo.Mujer).saveUser(RuntimeEnvironment.getApplication());
        // A plain activity gives the calculator no OnBmcSavedListener: saving must still work.
        FragmentActivity activity = Pages.host(new BodyFatCalculatorView());
        assertEquals("Hip (in)", text(activity, R.id.hipLabel));
        activity.findViewById(R.id.radioWoman).performClick();
        // Hip is entered only for women, so its field becomes visible after the woman button is
        // pressed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hipCm).getVisibility());

        // 75 cm, 33 cm, 165 cm and 100 cm give 29% in the centimetre formula.
        Pages.enter(activity.findViewById(R.id.hipCm), 39.4f);
        // At 2.54 cm per inch, 29.5 in ≈ 74.9, 13 in ≈ 33.0, 65 in ≈ 165.1 and 39.4 in ≈ 100.1,
        // the figures of the comment above; 39.4 goes in as wheels 39 and 4.
        calculate(activity, 29.5f, 13f, 65f);
        assertEquals("29% \nOverweight", text(activity, R.id.calcLabel));
        activity.findViewById(R.id.saveFatButton).performClick();
        // Saving works without a listener and still stores 29.
        assertEquals(29, FitAppUser.loadUser(activity).getBmc());
    }

    @Test
    public void aResultOutsideEveryCategoryCannotBeSaved() {
        // No user is saved in this test, so loadUser stays null unless the calculator saves one.
        FragmentActivity activity = Pages.host(new BodyFatCalculatorView());
        calculate(activity, 90f, 40f, 180f);
        // A valid result makes the save button visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.saveFatButton).getVisibility());

        // Waist equal to neck: the logarithm of 0 gives -450%.
        calculate(activity, 40f, 40f, 180f);
        // The -450% result fits no category, so a toast asks for right values and the save button
        // is hidden again.
        assertEquals(activity.getString(R.string.enter_right_values), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.saveFatButton).getVisibility());
        // Nothing was saved, so loadUser still returns null.
        assertNull(FitAppUser.loadUser(activity));
    }
}
