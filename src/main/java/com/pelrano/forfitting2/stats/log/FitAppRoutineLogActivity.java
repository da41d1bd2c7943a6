/*
 * Lists the past workouts of one exercise. onCreate reads three extras, keeps only the routines
 * holding the exercise id and hands them to WorkoutLogAdapter. The adapter draws each routine as a
 * row with its date, the exercise name, its description, and totals chosen by the exercise type.
 * onCreate also sets up the header, a banner ad and a preloaded interstitial, while onStart,
 * onStop and onResume report the screen to analytics.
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
import com.pelrano.forfitting2.model.routine.ExerciseOnRoutine;
import com.pelrano.forfitting2.model.routine.FitAppRoutine;
import com.pelrano.forfitting2.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Shows the workouts of one exercise: one row per routine of the "routines" extra that holds the
 * exercise "idSelected", with its date, its sets and the totals of its type ("typeSelected").
 */
public class FitAppRoutineLogActivity extends ListActivity {

	/**
	 * The filtered routines shown; the adapter uses this list as its backing list.
	 */
	private List<FitAppRoutine> list;
	/**
	 * Exercise type from the extra; it picks which totals each row shows. -1 or any other value
	 * matches no case and leaves the totals blank.
	 */
	private int typeSelected;
	/**
	 * Exercise id from the extra, or -1 when absent; it both filters the routines and selects the
	 * figures of each row.
	 */
	private int idSelected;
	private InterstitialAd interstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = getSharedPreferences(
				"com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE);
		String languageApp = prefs.getString("language", "en");
		// The saved language is applied before setContentView, so the layout and getString read
		// resources in that language. It also sets the default Locale, which String.format in the
		// adapter then uses.
		Utils.changeApplicationLanguage(getApplicationContext(), languageApp);

		setContentView(R.layout.log_list);

		typeSelected = getIntent().getIntExtra("typeSelected", -1);
		idSelected = getIntent().getIntExtra("idSelected", -1);

		// The chart passes every routine of its period; only the ones with this exercise are
		// listed.
		list = new ArrayList<FitAppRoutine>();
		List<FitAppRoutine> routines = getIntent().getParcelableArrayListExtra("routines");
		// A missing extra leaves the list empty instead of failing.
		if (routines != null) {
			for (FitAppRoutine routine : routines) {
				if (routine.containsId(idSelected)) {
					list.add(routine);
				}
			}
		}

		setListAdapter(new WorkoutLogAdapter(this, list));

		// The header layout is shared with the editor. Here its preferences image is hidden and
		// its back button is restyled and only closes this screen.
		ImageView logo = (ImageView) findViewById(R.id.editorPrefsBtn);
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
		backText.setText(R.string.workout_log_low);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// The interstitial is requested now so it can be ready by the time displayInterstitial is
		// called.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest adRequestT = new AdRequest.Builder().build();
		interstitial.loadAd(adRequestT);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, getString(R.string.app_id));
	}

	public void displayInterstitial() {
		// Nothing is shown if the ad has not finished loading.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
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

	private static class ViewHolder {
		TextView date;
		TextView name;
		Button share;
		ImageView delete;
		TextView description;
		TextView amounts;
	}

	private class WorkoutLogAdapter extends ArrayAdapter<FitAppRoutine> {
		private LayoutInflater mInflater;

		public WorkoutLogAdapter(Context context, List<FitAppRoutine> routines) {
			super(context, R.layout.routine_log_item, routines);
			mInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				// Inflated with no parent, then its child views are cached in a ViewHolder so
				// recycled rows skip findViewById.
				convertView = mInflater.inflate(R.layout.routine_log_item, null);
				holder = new ViewHolder();
				holder.date = (TextView) convertView.findViewById(R.id.routineLogDate);
				holder.name = (TextView) convertView.findViewById(R.id.routineLogName);
				holder.share = (Button) convertView.findViewById(R.id.routineShare);
				holder.delete = (ImageView) convertView.findViewById(R.id.routineLogDelete);
				holder.description = (TextView) convertView.findViewById(R.id.routineDescription);
				holder.amounts = (TextView) convertView.findViewById(R.id.routineAmounts);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FitAppRoutine routine = getItem(position);

			// getRoutineTime is epoch milliseconds. It is formatted day/month/year with the locale
			// of the current configuration; e.g. day 5 of month 3 gives "05/03/" followed by the
			// four-digit year.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(routine.getRoutineTime());
			Locale localeActual = getResources().getConfiguration().locale;
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", localeActual);
			holder.date.setText(sdf.format(cal.getTime()));

			// Neither sharing nor deleting is offered in this log.
			holder.share.setVisibility(View.GONE);
			holder.delete.setVisibility(View.GONE);

			// The row title is the name of the first exercise in the routine with the selected id.
			for (ExerciseOnRoutine ex : routine.getExercises()) {
				if (ex.getIdEx() == idSelected) {
					holder.name.setText(ex.getName());
					break;
				}
			}

			holder.description.setText(routine.getDescription(FitAppRoutineLogActivity.this,
					idSelected), TextView.BufferType.SPANNABLE);

			// The totals of the exercise's type.
			StringBuilder sb = new StringBuilder();
			// Weights are printed with one decimal through String.format, which uses the default
			// locale: 72.5 shows as "72.5" in English and "72,5" once the language is Spanish.
			switch (typeSelected) {
			case ExerciseOnRoutine.TYPE_REPS_WEIGHT:
				sb.append(getString(R.string.maximum_weight)).append(": ")
						.append(String.format("%.1f", routine.getMaxWeight(idSelected))).append("\n")
						.append(getString(R.string.total_weight)).append(": ")
						.append(String.format("%.1f", routine.getTotalWeight(idSelected))).append("\n")
						.append(getString(R.string.average_weight)).append(": ")
						.append(String.format("%.1f", routine.getAverageWeight(idSelected))).append("\n")
						.append(getString(R.string.total_reps)).append(": ")
						.append(Integer.toString(routine.getTotalReps(idSelected)));
				break;
			case ExerciseOnRoutine.TYPE_ONLY_REPS:
				sb.append(getString(R.string.total_reps)).append(": ")
						.append(Integer.toString(routine.getTotalReps(idSelected)));
				break;
			case ExerciseOnRoutine.TYPE_TIME:
				sb.append(getString(R.string.total_time)).append(": ").append(
						routine.processTime(FitAppRoutineLogActivity.this, routine.getTotalTime(idSelected)));
				break;
			}
			// A type matching none of the cases leaves sb empty, so the amounts line is blank.
			holder.amounts.setText(sb.toString());

			return convertView;
		}
	}

}
