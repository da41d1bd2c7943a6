/*
 * Drives LanguageSelectionActivity by tapping list positions and checks what it saves in the app's
 * saved-data preferences and the result it returns. With the initialLanguageSelection extra, the
 * pick is stored and marked as selected. On a later visit, picking the stored language again
 * cancels, and picking a different one saves it.
 */
package com.pelrano.forfitting2.util.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.pelrano.forfitting2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionActivityTest {

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                "com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE);
    }

    private LanguageSelectionActivity pick(Intent intent, int position) {
        LanguageSelectionActivity activity = Robolectric.buildActivity(
                LanguageSelectionActivity.class, intent).setup().get();
        // The tap goes through the list's shadow, so the activity's item listener runs.
        shadowOf(activity.getListView()).performItemClick(position);
        return activity;
    }

    @Test
    public void firstChoiceIsStoredAndReturned() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                LanguageSelectionActivity.class).putExtra("initialLanguageSelection", true);
        // Position 1 is Spanish, stored as "es".
        LanguageSelectionActivity activity = pick(intent, 1);

        assertEquals("es", prefs().getString("language", null));
        assertTrue(prefs().getBoolean("languageSelected", false));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The choice takes effect at once: the activity's strings resolve in Spanish.
        assertEquals("Rutina de ejemplo 1", activity.getString(R.string.routine_exmaple_1));
    }

    @Test
    public void laterVisitStoresOnlyAChangedLanguage() {
        prefs().edit().putString("language", "fr").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                LanguageSelectionActivity.class);

        // Position 2 is the stored "fr", so nothing changes and the activity cancels.
        LanguageSelectionActivity same = pick(intent, 2);
        assertTrue(same.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(same).getResultCode());

        pick(intent, 3);
        assertEquals("it", prefs().getString("language", null));
        // languageSelected stays unset because this visit is not the initial selection.
        assertFalse(prefs().getBoolean("languageSelected", false));
    }
}
