/*
 * Shows a read-only list of logged diet menus passed in by the launching intent. Each row holds
 * one menu's date, description and nutrient totals, summed over its meals' dishes. onCreate
 * applies the saved app language, binds the adapter, sets up the back header and starts loading a
 * banner ad and an interstitial ad. The lifecycle callbacks report the screen to Facebook app
 * events and Google Analytics. Rows are recycled through a ViewHolder stored as each row view's
 * tag.
 */
package com.pelrano.forfitting2.stats.log;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.model.diet.FitAppMenu;
import com.pelrano.forfitting2.model.diet.MealDishes;
import com.pelrano.forfitting2.model.diet.MealsOnMenu;
import com.pelrano.forfitting2.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FitAppDietLogActivity extends ListActivity {

	private List<FitAppMenu> list;
	private InterstitialAd interstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reads the saved language code, defaulting to "en", and passes it to
		// Utils.changeApplicationLanguage before setContentView, so the change comes before any
		// inflation.
		SharedPreferences prefs = getSharedPreferences(
				"com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE);
		String languageApp = prefs.getString("language", "en");
		Utils.changeApplicationLanguage(getApplicationContext(), languageApp);

		setContentView(R.layout.log_list);

		// Menus arrive as a parcelable array list under the key "menus". A missing extra becomes
		// an empty list, so the adapter never receives null.
		list = getIntent().getParcelableArrayListExtra("menus");
		if (list == null) {
			list = new ArrayList<FitAppMenu>();
		}

		setListAdapter(new DietLogAdapter(this, list));

		ImageView logo = (ImageView) findViewById(R.id.editorPrefsBtn);
		// The shared log_list header has a prefs button that this screen hides; INVISIBLE keeps
		// the button's space in the layout.
		logo.setVisibility(View.INVISIBLE);

		final ImageButton back = (ImageButton) findViewById(R.id.editorBack);
		back.setBackgroundResource(R.drawable.yellow_selector);
		back.setImageResource(R.drawable.ic_tab_stats_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView backText = (TextView) findViewById(R.id.editorBackText);
		backText.setText(R.string.diet_log_low);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// Create ad request.
		AdRequest adRequestT = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequestT);

	}

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, getString(R.string.app_id));
	}

	public void displayInterstitial() {
		// When the interstitial hasn't finished loading, nothing is shown and the call is not
		// queued for later.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are paired with onStart and onStop, so each visible period of
		// the activity is reported.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Caches the child views of a diet_log_item row so that findViewById runs only when a row is
	 * first inflated.
	 */
	private static class ViewHolder {
		TextView date;
		Button share;
		TextView description;
		TextView amounts;
	}

	private class DietLogAdapter extends ArrayAdapter<FitAppMenu> {
		private LayoutInflater mInflater;

		public DietLogAdapter(Context context, List<FitAppMenu> menues) {
			super(context, R.layout.diet_log_item, menues);
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.diet_log_item, null);
				holder = new ViewHolder();
				holder.date = (TextView) convertView
						.findViewById(R.id.dietLogDate);
				holder.share = (Button) convertView
						.findViewById(R.id.dietShare);
				holder.description = (TextView) convertView
						.findViewById(R.id.dietDescription);
				holder.amounts = (TextView) convertView
						.findViewById(R.id.dietAmounts);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			FitAppMenu menu = getItem(position);

			Calendar cal = Calendar.getInstance();
			// The menu time is in epoch milliseconds and is shown as day/month/year using the
			// current configuration locale.
			cal.setTimeInMillis(menu.getMenuTime());

			Locale localeActual = getResources().getConfiguration().locale;
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
					localeActual);
			holder.date.setText(sdf.format(cal.getTime()));

			// The share button is hidden on every row, whether the row is new or recycled.
			holder.share.setVisibility(View.GONE);

			holder.description.setText(menu.getDescription(FitAppDietLogActivity.this),
					TextView.BufferType.SPANNABLE);

			float calories = 0;
			float proteine = 0;
			float fat = 0;
			float carbohidrates = 0;

			// Each nutrient is stored per FitAppMenu.PER_GRS of a dish, scaled by the dish's real
			// quantity, then summed over all dishes of all meals. For example, a dish with 250
			// calories per PER_GRS and a real quantity of twice PER_GRS adds 500. A menu with no
			// meals shows zeros.
			for (MealsOnMenu eom : menu.getMeals()) {
				for (MealDishes md : eom.getDishes()) {
					calories += md.getCalories() / FitAppMenu.PER_GRS * md.getQuantityReal();
					proteine += md.getProteins() / FitAppMenu.PER_GRS * md.getQuantityReal();
					fat += md.getFat() / FitAppMenu.PER_GRS * md.getQuantityReal();
					carbohidrates += md.getCarbo() / FitAppMenu.PER_GRS * md.getQuantityReal();
				}
			}

			StringBuilder sb = new StringBuilder();
			// Values are formatted to one decimal in the default locale. The quantity line always
			// shows the only_on_pro text instead of a number.
			sb.append(getString(R.string.calories)).append(": ")
					.append(String.format("%.1f", calories)).append("\n")
					.append(getString(R.string.proteines)).append(": ")
					.append(String.format("%.1f", proteine)).append("\n")
					.append(getString(R.string.carbohidrates)).append(": ")
					.append(String.format("%.1f", carbohidrates)).append("\n")
					.append(getString(R.string.fat)).append(": ")
					.append(String.format("%.1f", fat)).append("\n")
					.append(getString(R.string.quantity)).append(": ")
					.append(getString(R.string.only_on_pro)).append("\n");

			holder.amounts.setText(sb.toString());

			return convertView;
		}
	}

}
