package com.pelrano.forfitting2.routine.exercises;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.util.Utils;

/**
 * Hosts the exercise catalogue to pick one exercise. The pick comes back as RESULT_OK with the
 * int extra "exerciseSelected"; back gives RESULT_CANCELED.
 */
public class FitAppExerciseSelectionActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = getSharedPreferences("com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE);
		Utils.changeApplicationLanguage(getApplicationContext(), prefs.getString("language", "en"));
		setContentView(R.layout.exercise_selection);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, getString(R.string.app_id));
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * The list starts the exercise editor through this activity, so its result is handed on to
	 * the list, which then reloads.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment list = getSupportFragmentManager().findFragmentById(R.id.exerciseListFragment);
		if (list != null) {
			list.onActivityResult(requestCode, resultCode, data);
		}
	}
}
