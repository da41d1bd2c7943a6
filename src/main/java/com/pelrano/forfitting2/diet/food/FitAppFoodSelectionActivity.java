package com.pelrano.forfitting2.diet.food;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.util.Utils;

/**
 * Hosts FitAppFoodListFragment for picking the food of a menu dish. A tap on a food returns
 * RESULT_OK with "idFoodSelected" and, as "foodPositions", the "foodPosition" extra this screen
 * was started with. Back returns no result.
 */
public class FitAppFoodSelectionActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = getSharedPreferences("com.startcaps.forfitting2.savedata", MODE_PRIVATE);
		Utils.changeApplicationLanguage(getApplicationContext(), prefs.getString("language", "en"));
		setContentView(R.layout.food_selection);

		ImageButton back = (ImageButton) findViewById(R.id.editorBack);
		back.setBackgroundResource(R.drawable.green_selector);
		back.setImageResource(R.drawable.ic_tab_food_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.editorBackText)).setText(R.string.select_food);
		findViewById(R.id.editorPrefsBtn).setVisibility(View.INVISIBLE);

		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.foodSelectionList, new FitAppFoodListFragment()).commit();
		}
	}

	/**
	 * The {meal, dish} position of the dish being filled, as the menu editor sent it.
	 */
	public int[] getItemSelected() {
		return getIntent().getIntArrayExtra("foodPosition");
	}

	/**
	 * The list starts the food editor through this activity, so its result is handed on to the
	 * list, which reloads.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment list = getSupportFragmentManager().findFragmentById(R.id.foodSelectionList);
		if (list != null) {
			list.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.zoom_exit);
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
}
