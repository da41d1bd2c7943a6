/*
 * Lists a series of body measurements passed in by the launching intent. For the one measure
 * chosen by the caller, each row shows the entry's date, its value and its percentage change from
 * the entry above it. The header, language handling, ads and analytics follow the same setup as
 * the diet log activity. The adapter picks the field from the selected index, compares it with the
 * previous list item, and colours the change green when it is non-negative and red when it is
 * negative.
 */
package com.pelrano.forfitting2.stats.log;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.model.measures.FitAppMeasure;
import com.pelrano.forfitting2.util.Utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FitAppMeasureLogActivity extends ListActivity {
	/**
	 * These are the indexes that measureSelected is compared against in getView; each one selects
	 * a single FitAppMeasure field to display.
	 */
	private static final int ALTURA = 0;
	private static final int PESO = 1;
	private static final int GRASA_CORP = 2;
	private static final int PECHO = 3;
	private static final int BRAZOS = 4;
	private static final int HOMBROS = 5;
	private static final int CINTURA = 6;
	private static final int CADERA = 7;
	private static final int ANTEBRAZO = 8;
	private static final int CUELLO = 9;
	private static final int MUSLO = 10;
	private static final int GEMELO = 11;

	private List<FitAppMeasure> list;
	/**
	 * Set once in onCreate and fixed for the life of the activity; it is -1 when the intent has no
	 * such extra.
	 */
	private int measureSelected;
	private InterstitialAd interstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = getSharedPreferences(
				"com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE);
		String languageApp = prefs.getString("language", "en");
		Utils.changeApplicationLanguage(getApplicationContext(), languageApp);

		setContentView(R.layout.log_list);

		// Both extras are read once. The list order decides what each row is compared with,
		// because the change is always taken against the previous element.
		list = getIntent().getParcelableArrayListExtra("measures");
		measureSelected = getIntent().getIntExtra("measureSelected", -1);

		if (list == null) {
			list = new ArrayList<FitAppMeasure>();
		}

		// The adapter reads the outer measureSelected field, so that field must be set before any
		// row is drawn.
		setListAdapter(new BodyLogAdapter(this, list));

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
		backText.setText(R.string.body_log_low);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		interstitial = new InterstitialAd(this);
		// The interstitial is only loaded here; it appears on screen only when displayInterstitial
		// finds it ready.
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// Create ad request.
		AdRequest adRequestT = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequestT);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the app as active for Facebook app events on every resume, using the app_id string
		// resource.
		AppEventsLogger.activateApp(this, getString(R.string.app_id));
	}

	public void displayInterstitial() {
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

	/**
	 * Caches the three text views of a body_log_item row; it is stored as the row's tag when the
	 * row is first inflated.
	 */
	private static class ViewHolder {
		TextView date;
		TextView value;
		TextView percent;
	}

	private class BodyLogAdapter extends ArrayAdapter<FitAppMeasure> {
		private LayoutInflater mInflater;

		public BodyLogAdapter(Context context, List<FitAppMeasure> serieses) {
			super(context, R.layout.body_log_item, serieses);
			mInflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.body_log_item, null);
				holder = new ViewHolder();
				holder.date = (TextView) convertView
						.findViewById(R.id.bodyLogDate);
				holder.value = (TextView) convertView
						.findViewById(R.id.bodyDescription);
				holder.percent = (TextView) convertView
						.findViewById(R.id.bodyAmounts);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// The previous item is fetched again from the adapter later, so each row's change
			// depends on the element directly before it.
			FitAppMeasure measure = getItem(position);

			Calendar cal = Calendar.getInstance();
			// getFecha is in epoch milliseconds and is shown as day/month/year using the
			// configuration locale.
			cal.setTimeInMillis(measure.getFecha());

			Locale localeActual = getResources().getConfiguration().locale;
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
					localeActual);
			holder.date.setText(sdf.format(cal.getTime()));

			// The variation label is appended first; the percent text is added after the switch,
			// so it follows the label.
			SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append(getString(R.string.variation)).append(" ");
			// Stays 0 for the first row and for any measureSelected value that matches no case.
			float percent = 0;

			// Every case repeats one pattern for a different field. It shows the current value
			// with one decimal, then, except on row 0, computes (new - old) / old * 100 against
			// the row above. For example, 80 followed by 84 gives (84 - 80) / 80 * 100 = 5. If no
			// case matches, the value text is not set at all.
			switch (measureSelected) {
			case ALTURA:
				holder.value.setText(new StringBuilder()
						.append(getString(R.string.height))
						.append(": ")
						.append(String.format("%.1f", measure.getAltura()))
						.toString());
				// Row 0 has no predecessor, so no change is computed and percent stays 0.
				if (position != 0) {
					float old = getItem(position - 1).getAltura();
					float newP = measure.getAltura();
					percent = (newP - old) / old * 100;
				}
				break;
			case PESO:
				holder.value.setText(new StringBuilder()
						.append(getString(R.string.weight)).append(": ")
						.append(String.format("%.1f", measure.getPeso()))
						.toString());
				if (position != 0) {
					float old = getItem(position - 1).getPeso();
					float newP = measure.getPeso();
					percent = (newP - old) / old * 100;
				}
				break;
			case GRASA_CORP:
				holder.value.setText(new StringBuilder()
						.append(getString(R.string.body_fat)).append(": ")
						.append(String.format("%.1f", measure.getGrasaCorporal()))
						.toString());
				if (position != 0) {
					float old = getItem(position - 1).getGrasaCorporal();
					float newP = measure.getGrasaCorporal();
					percent = (newP - old) / old * 100;
				}
				break;
			case PECHO:
				holder.value.setText(new StringBuilder()
						.append(getString(R.string.chest)).append(": ")
						.append(String.format("%.1f", measure.getPecho()))
						.toString());
				if (position != 0) {
					float old = getItem(position - 1).getPecho();
					float newP = measure.getPecho();
					percent = (newP - old) / old * 100;
				}
				break;
			case BRAZOS:
				holder.value.setText(new StringBuilder()
						.append(getString(R.string.arms)).append(": ")
						.append(String.format("%.1f", measure.getBrazos()))
						.toString());
				if (position != 0) {
					float old = getItem(position - 1).getBrazos();
					float newP = measure.getBrazos();
					percent = (newP - old) / old * 100;
				}
				break;
			case HOMBROS:
				holder.value.setText(new StringBuilder()
						.append(getString(R.string.shoulders)).append(": ")
						.append(String.format("%.1f", measure.getHombros()))
						.toString());
				if (position != 0) {
					float old = getItem(position - 1).getHombros();
					float newP = measure.getHombros();
					percent = (newP - old) / old * 100;
				}
				break;
			case CINTURA:
				holder.value.setText(new StringBuilder()
						.append(getString(R.string.waist)).append(": ")
						.append(String.format("%.1f", measure.getCintura()))
						.toString());
				if (position != 0) {
					float old = getItem(position - 1).getCintura();
					float newP = measure.getCintura();
					percent = (newP - old) / old * 100;
				}
				break;
			case CADERA:
				holder.value.setText(new StringBuilder()
						.append(getString(R.string.hip)).append(": ")
						.append(String.format("%.1f", measure.getCadera()))
						.toString());
				if (position != 0) {
					float old = getItem(position - 1).getCadera();
					float newP = measure.getCadera();
					percent = (newP - old) / old * 100;
				}
				break;
			case ANTEBRAZO:
				holder.value.setText(new StringBuilder()
						.append(getString(R.string.forearm)).append(": ")
						.append(String.format("%.1f", measure.getAntebrazo()))
						.toString());
				if (position != 0) {
					float old = getItem(position - 1).getAntebrazo();
					float newP = measure.getAntebrazo();
					percent = (newP - old) / old * 100;
				}
				break;
			case CUELLO:
				holder.value.setText(new StringBuilder()
						.append(getString(R.string.neck)).append(": ")
						.append(String.format("%.1f", measure.getCuello()))
						.toString());
				if (position != 0) {
					float old = getItem(position - 1).getCuello();
					float newP = measure.getCuello();
					percent = (newP - old) / old * 100;
				}
				break;
			case MUSLO:
				holder.value.setText(new StringBuilder()
						.append(getString(R.string.thigh)).append(": ")
						.append(String.format("%.1f", measure.getMuslo()))
						.toString());
				if (position != 0) {
					float old = getItem(position - 1).getMuslo();
					float newP = measure.getMuslo();
					percent = (newP - old) / old * 100;
				}
				break;
			case GEMELO:
				holder.value.setText(new StringBuilder()
						.append(getString(R.string.calf)).append(": ")
						.append(String.format("%.1f", measure.getGemelo()))
						.toString());
				if (position != 0) {
					float old = getItem(position - 1).getGemelo();
					float newP = measure.getGemelo();
					percent = (newP - old) / old * 100;
				}
				break;
			}

			// The first row always shows a plain, uncoloured 0%, whatever its value.
			if (position == 0) {
				sb.append("0%");
			} else {
				SpannableString span;
				// Zero counts as growth, so an unchanged value shows as a green +0%. Only
				// non-negative values get a "+" prefix, because the formatter already writes the
				// minus sign for negative ones.
				if (percent >= 0) {
					// The "###.##" pattern keeps at most two decimals and drops trailing zeros: 5
					// becomes "5", 2.5 stays "2.5", and -3.456 becomes "-3.46".
					span = new SpannableString("+"
							+ new DecimalFormat("###.##").format(percent) + "%");
					// The span covers only the percent text, so the variation label before it
					// keeps the default text colour.
					span.setSpan(new ForegroundColorSpan(Color.GREEN), 0,
							span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					span = new SpannableString(new DecimalFormat("###.##")
							.format(percent) + "%");
					span.setSpan(new ForegroundColorSpan(Color.RED), 0,
							span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// Appending a SpannableString to the builder carries its colour span along with
				// the text.
				sb.append(span);
			}

			// Setting the text with the SPANNABLE buffer type keeps the appended colour span when
			// it is displayed.
			holder.percent
					.setText(new SpannableString(sb), TextView.BufferType.SPANNABLE);

			return convertView;
		}
	}

}
