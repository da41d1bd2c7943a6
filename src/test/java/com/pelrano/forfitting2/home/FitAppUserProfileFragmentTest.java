/*
 * Drives the profile fragment in a bare FragmentActivity under Robolectric. open() attaches it and
 * waits for its background measure search, and enter() and click() work its wheel dialogs and
 * popups. The tests check the JSON kept under "userSaved" in shared preferences and the measure
 * texts shown on the page. Rows go into medidas straight through TestSupport.db() before open(),
 * because the search runs on resume. tearDown resets the database after each test, so rows from
 * one test never reach the next.
 */
package com.pelrano.forfitting2.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.TestSupport;
import com.pelrano.forfitting2.measures.Pages;
import com.pelrano.forfitting2.model.FitAppUser;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class FitAppUserProfileFragmentTest {

    private FragmentActivity activity;

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    private void open() throws Exception {
        // setup() takes the activity through create, start and resume before the fragment is added
        // to it.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FitAppUserProfileFragment(), "Profile").commit();
        // Runs the commit now, so the fragment's views exist when the wait below reads them.
        activity.getSupportFragmentManager().executePendingTransactions();
        // The latest measures are searched in the background on resume.
        TestSupport.idleUntil(() -> !text(R.id.user_profile_measures_calf).isEmpty());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper lets posted work, such as showing a dialog or popup, run before
        // the caller looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens the dialog of a button, turns its wheels and presses OK. */
    private void enter(int button, int whole, int tenth) {
        click(button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.value_enter_wheel)).setCurrentItem(whole);
        // A negative tenth leaves the second wheel alone: age is entered as 34 with -1, while
        // weight 72 with 5 is saved as 72.5.
        if (tenth >= 0) {
            ((WheelView) dialog.findViewById(R.id.second_value_enter_wheel)).setCurrentItem(tenth);
        }
        dialog.findViewById(R.id.buttonOk).performClick();
    }

    private String savedUser() {
        // Reads the raw JSON string stored under "userSaved", or null when that key was never
        // written.
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                "com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE).getString("userSaved", null);
    }

    @Test
    public void enteredProfileIsSavedAndTheLatestMeasuresShow() throws Exception {
        // Three rows: an older real measure (fecha 1000), the newest real one (2000) and a newer
        // target (3000, esTarget 1). The page must show 181.5 from the middle row, not 170 from
        // the older row or 190 from the target.
        ContentValues older = new ContentValues();
        older.put("fecha", 1000L);
        older.put("alturaCm", 170f);
        older.put("esTarget", 0);
        TestSupport.db().insert("medidas", null, older);
        ContentValues latest = new ContentValues();
        latest.put("fecha", 2000L);
        latest.put("alturaCm", 181.5f);
        latest.put("gemeloCm", 38f);
        latest.put("esTarget", 0);
        TestSupport.db().insert("medidas", null, latest);
        ContentValues target = new ContentValues();
        target.put("fecha", 3000L);
        target.put("alturaCm", 190f);
        target.put("esTarget", 1);
        TestSupport.db().insert("medidas", null, target);
        open();

        enter(R.id.user_profile_age_edit, 34, -1);
        enter(R.id.user_profile_weight_edit, 72, 5);
        enter(R.id.user_profile_height_edit, 181, 5);
        click(R.id.user_profile_gen_edit);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView sexes = (ListView) popup.getContentView().findViewById(R.id.listPopup);
        // Picks list position 1; the check below shows it is the female entry, which is saved as
        // "Mujer".
        sexes.performItemClick(null, 1, 1);
        assertEquals(activity.getString(R.string.female), text(R.id.user_profile_gen_edit));
        click(R.id.user_profile_save_btn);

        // The saved JSON uses the keys edad, peso, altura and sexo; weight and height each come
        // from a whole wheel plus a tenth wheel, 72 + 0.5 and 181 + 0.5.
        JsonObject user = JsonParser.parseString(savedUser()).getAsJsonObject();
        assertEquals(34, user.get("edad").getAsInt());
        assertEquals(72.5f, user.get("peso").getAsFloat(), 0.001f);
        assertEquals(181.5f, user.get("altura").getAsFloat(), 0.001f);
        assertEquals("Mujer", user.get("sexo").getAsString());
        // The newest measure that is not a target.
        assertTrue(text(R.id.user_profile_measures_height), text(R.id.user_profile_measures_height).endsWith("181.5"));
        // Only the newest real row has gemeloCm, so 38.0 also proves which row the page used.
        assertTrue(text(R.id.user_profile_measures_calf).endsWith("38.0"));
    }

    @Test
    public void savingTheProfileKeepsTheBodyFatOfTheCalculator() throws Exception {
        // A stored user whose bmc of 21 was set outside this page; the test never enters a bmc, so
        // that 21 must survive the save.
        FitAppUser user = new FitAppUser(40, 90f, 175f, FitAppUser.Sexo.Hombre);
        user.setBmc(21);
        user.saveUser(RuntimeEnvironment.getApplication());
        open();
        // The age field is filled from the stored user when the page opens.
        assertEquals("40", text(R.id.user_profile_age_edit));

        enter(R.id.user_profile_weight_edit, 85, 0);
        click(R.id.user_profile_save_btn);

        assertEquals(21, FitAppUser.loadUser(activity).getBmc());
        // The measures area refreshes in the background after saving, so the test waits for the
        // new weight before it reads body fat.
        TestSupport.idleUntil(() -> text(R.id.user_profile_measures_weight).endsWith("85.0"));
        assertTrue(text(R.id.user_profile_measures_body_fat).endsWith("21"));
    }

    @Test
    public void leavingTheProfileBeforeItsMeasuresArriveIsHarmless() throws Exception {
        // Passes as long as hosting and removing the fragment while its query is held throws
        // nothing.
        Pages.leftBeforeItsQueryEnds(new FitAppUserProfileFragment());
    }
}
