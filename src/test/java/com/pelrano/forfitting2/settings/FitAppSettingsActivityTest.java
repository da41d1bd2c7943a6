/*
 * Opens the settings screen and checks that picking entries of the units and chronometer lists
 * stores their values in the default shared preferences. It also checks that the third item of the
 * screen's list opens language selection. pick sets a ListPreference by index and reads the stored
 * string back, so each check covers the value exactly as stored.
 */
package com.pelrano.forfitting2.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.util.language.LanguageSelectionActivity;

@RunWith(RobolectricTestRunner.class)
public class FitAppSettingsActivityTest {

    /**
     * Set by the test before pick is used.
     */
    private FitAppSettingsActivity settings;

    /** Stores the value of the given entry, as a pick in the preference's list does. */
    @SuppressWarnings("deprecation")
    private String pick(int key, int entry) {
        // The key is a string resource; the same key both finds the preference and reads its
        // stored value.
        String name = settings.getString(key);
        ((ListPreference) settings.findPreference(name)).setValueIndex(entry);
        return PreferenceManager.getDefaultSharedPreferences(settings).getString(name, null);
    }

    @Test
    public void unitsAlarmAndLanguageAreSetHere() {
        settings = Robolectric.buildActivity(FitAppSettingsActivity.class).setup().get();
        // Readers take a missing value as "0", and parse the values as numbers.
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(settings)
                .getString(settings.getString(R.string.preference_units_key), null));

        // Entry 1 of units stores "1", and entry 2 of the chronometer list stores "2".
        assertEquals("1", pick(R.string.preference_units_key, 1));
        assertEquals("2", pick(R.string.preference_chrono_key, 2));

        // The item at position 2 starts language selection with an intent that carries no
        // initialLanguageSelection extra.
        shadowOf(settings.getListView()).performItemClick(2);
        Intent language = shadowOf(settings).getNextStartedActivity();
        assertEquals(LanguageSelectionActivity.class.getName(), language.getComponent().getClassName());
        assertFalse(language.hasExtra("initialLanguageSelection"));
    }
}
