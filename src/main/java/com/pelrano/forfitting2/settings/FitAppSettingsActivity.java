package com.pelrano.forfitting2.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.util.Utils;

/**
 * Preferences: units, the countdown alarm and the language. The first two are kept in the default
 * SharedPreferences as numeric strings.
 */
public class FitAppSettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String languageString = getSharedPreferences("com.startcaps.forfitting2.savedata",
				Context.MODE_PRIVATE).getString("language", "en");
		Utils.changeApplicationLanguage(getApplicationContext(), languageString);

		addPreferencesFromResource(R.xml.preferences);
	}
}
