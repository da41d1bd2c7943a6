/*
 * Hosts five tab screens in one frame, switched through a dropdown popup, and offers a second
 * popup for backup load and save, CSV import and export, and settings. The position lastTabPos
 * indexes mTabs and the parallel tag, icon and name arrays together. Calendar, body-fat and
 * activity-result callbacks go to the visible fragment, found by its tag, or the fragment is
 * rebuilt when it is not attached. CSV imports run on background tasks inside one database
 * transaction each, and an exercise import can chain a food import through request code 10. The
 * language stored in preferences is read at creation and checked again on resume to restart the
 * app when it changed.
 */
package com.pelrano.forfitting2.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.diet.FitAppMenuPager;
import com.pelrano.forfitting2.measures.BodyFatCalculatorView;
import com.pelrano.forfitting2.measures.FitAppMeasurePager;
import com.pelrano.forfitting2.model.diet.MealsOnMenu;
import com.pelrano.forfitting2.model.routine.ExerciseOnRoutine;
import com.pelrano.forfitting2.routine.FitAppRoutinePager;
import com.pelrano.forfitting2.settings.FitAppSettingsActivity;
import com.pelrano.forfitting2.stats.FitAppStatsPager;
import com.pelrano.forfitting2.util.Utils;
import com.pelrano.forfitting2.util.calendar.CalendarView;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;
import com.pelrano.forfitting2.util.file.CSVReader;
import com.pelrano.forfitting2.util.filechooser.FileChooserActivity;
import com.pelrano.forfitting2.util.view.FileNameDialog;
import com.pelrano.forfitting2.util.view.FitAppFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Calendar and body-fat views call back into this activity, which forwards each event to whichever
 * tab fragment is currently shown.
 */
public class FitAppHomeTabsActivity extends FragmentActivity implements
		CalendarView.OnDayClickedListener, BodyFatCalculatorView.OnBmcSavedListener,
		CalendarView.OnDeleteLogClickedListener {

	private InterstitialAd interstitial;

	/**
	 * These values are positions shared by FRAGMENT_TAGS, TAB_DRAWABLES, TAB_NAMES and the order
	 * in which onCreate adds entries to mTabs, so all of them must keep the same order.
	 */
	private static interface IFragmentType {
		public static final int PROFILE = 0;
		public static final int ROUTINE = 1;
		public static final int BODY = 2;
		public static final int DIET = 3;
		public static final int STATS = 4;
	}

	/**
	 * Each tag is used both when the fragment is added or replaced and when it is looked up again
	 * with findFragmentByTag.
	 */
	private static final String[] FRAGMENT_TAGS = {
		"Profile", "Routine", "Measure", "Menu", "Stats"
	};

	/**
	 * Indexed by tab position both for the selector button and by TabAdapter for each popup row,
	 * so it needs one entry per tab name.
	 */
	private static final int[] TAB_DRAWABLES = {
		R.drawable.ic_tab_profile, R.drawable.ic_tab_workout,
		R.drawable.ic_tab_body, R.drawable.ic_tab_food,
		R.drawable.ic_tab_stats
	};

	/**
	 * The order defines the stored exercise type id: lookForIdType returns index plus one, so a
	 * CSV cell equal to the third string is stored as 3.
	 */
	private static final int[] EXERCISE_TYPES = {
		R.string.ex_type_reps_weight, R.string.ex_type_reps, R.string.ex_type_cardio
	};

	/**
	 * The index is stored directly as the muscle id, so R.string.none at index 0 becomes id 0 and
	 * the shoulder group becomes 1.
	 */
	private static final int[] MUSCLES_GROUP = {
		R.string.none, R.string.shoulder_group, R.string.back_group,
		R.string.chest_group, R.string.triceps_group, R.string.forearm_group,
		R.string.biceps_group, R.string.abdominal_group, R.string.buttocks_group,
		R.string.upper_leg_group, R.string.lower_leg_group
	};

	private static final int[] TAB_NAMES = {
		R.string.tab_profile, R.string.tab_workout, R.string.tab_measures,
		R.string.tab_diet, R.string.tab_stats
	};

	/**
	 * Positions here must match the cases of optionListener: 0 load backup, 1 save backup, 2
	 * import CSV, 3 export CSV, 4 preferences.
	 */
	private static final int[] OPTION_NAMES = {
		R.string.load_backup, R.string.save_backup, R.string.import_csv,
		R.string.export_csv, R.string.preferences
	};

	/**
	 * Stays -1 until a request code 5 result delivers an exercise id, and is kept across a restart
	 * through the saved state.
	 */
	public int statsExerciseId = -1;
	/**
	 * Set to the colour resource of the current tab whenever a fragment is added or replaced, and
	 * restored from saved state.
	 */
	public int calendarBackground;

	/**
	 * Holds two flags: [0] is exercises and [1] is food. It is created by createFilterDialog and
	 * kept across a restart, and request code 9 reads checked[1] after the file chooser returns.
	 */
	private boolean[] checked;

	/**
	 * The language applied in onCreate; onResume compares the stored preference against it.
	 */
	private String initialLanguage;

	private FragmentManager mFragmentManager;
	private PopupWindow popupWindow;

	/**
	 * Filled in onCreate from the resource id arrays, so the texts are in the language applied at
	 * creation; the CSV importers match cells against exTypes and musclesGroup, so imported names
	 * must be in that language.
	 */
	private String[] exTypes = new String[EXERCISE_TYPES.length];
	private String[] musclesGroup = new String[MUSCLES_GROUP.length];
	private String[] tabNames = new String[TAB_NAMES.length];
	private String[] optionNames = new String[OPTION_NAMES.length];

	/**
	 * Last selected position on tab popup
	 */
	private int lastTabPos;

	/**
	 * Container ID for fragments replacement
	 */
	private int mContainerId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Falls back to "en" when no language was stored; it is applied before setContentView so
		// the layout inflates with the chosen locale.
		String languageString = getSharedPreferences("com.startcaps.forfitting2.savedata",
				Context.MODE_PRIVATE).getString("language", "en");
		Utils.changeApplicationLanguage(getApplicationContext(), languageString);
		initialLanguage = languageString;

		setContentView(R.layout.home);

		mFragmentManager = getSupportFragmentManager();
		mContainerId = R.id.frame_content;

		// Entries are added in IFragmentType order because every lookup is mTabs.get(lastTabPos).
		mTabs.add(new TabInfo(FRAGMENT_TAGS[IFragmentType.PROFILE],
				FitAppUserProfileFragment.class, R.color.dark_blue_solid));
		mTabs.add(new TabInfo(FRAGMENT_TAGS[IFragmentType.ROUTINE],
				FitAppRoutinePager.class, R.color.dark_blue_solid));
		mTabs.add(new TabInfo(FRAGMENT_TAGS[IFragmentType.BODY],
				FitAppMeasurePager.class, R.color.dark_red_solid));
		mTabs.add(new TabInfo(FRAGMENT_TAGS[IFragmentType.DIET],
				FitAppMenuPager.class, R.color.dark_green_solid));
		mTabs.add(new TabInfo(FRAGMENT_TAGS[IFragmentType.STATS],
				FitAppStatsPager.class, R.color.yellow_solid));

		// Defaults to the profile tab; on a restart the saved values replace it, and checked comes
		// back as saved, which is null when no filter dialog was opened before.
		lastTabPos = IFragmentType.PROFILE;
		if (savedInstanceState != null) {
			calendarBackground = savedInstanceState.getInt("backgroundResource");
			statsExerciseId = savedInstanceState.getInt("exerciseId");
			lastTabPos = savedInstanceState.getInt("lastTabPosition");
			checked = savedInstanceState.getBooleanArray("checked");
		}

		for (int i = 0; i < TAB_NAMES.length; i++) {
			tabNames[i] = getString(TAB_NAMES[i]);
		}

		for (int i = 0; i < OPTION_NAMES.length; i++) {
			optionNames[i] = getString(OPTION_NAMES[i]);
		}

		for (int i = 0; i < MUSCLES_GROUP.length; i++) {
			musclesGroup[i] = getString(MUSCLES_GROUP[i]);
		}

		for (int i = 0; i < EXERCISE_TYPES.length; i++) {
			exTypes[i] = getString(EXERCISE_TYPES[i]);
		}

		final Button tabSelector = (Button) findViewById(R.id.homeSelector);
		// The button shows the current tab's name with its icon on the left, both chosen by
		// lastTabPos.
		tabSelector.setText(tabNames[lastTabPos]);
		tabSelector.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(TAB_DRAWABLES[lastTabPos]), null, null, null);
		tabSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTabSelectorPopup(v, tabNames, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						popupWindow.dismiss();

						// Picking the tab already shown only closes the popup, so the current
						// fragment is not rebuilt.
						if (position != lastTabPos) {
							lastTabPos = position;

							tabSelector.setText(tabNames[lastTabPos]);
							tabSelector.setCompoundDrawablesWithIntrinsicBounds(getResources()
									.getDrawable(TAB_DRAWABLES[lastTabPos]), null, null, null);
							tabSelector.invalidate();

							replaceCurrentFragment();
						}
					}
				}, v.getMeasuredWidth());
			}
		});

		ImageView optionSelector = (ImageView) findViewById(R.id.homePrefsBtn);
		optionSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showActionBarPopup(v, optionNames, optionListener);
			}
		});

		ImageView shareView = (ImageView) findViewById(R.id.homeShareBtn);
		shareView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
			    sendIntent.setAction(Intent.ACTION_SEND);
			    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
			    sendIntent.setType("text/plain");
			    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_title)));
			}
		});

		// Only on first creation; after a restart the FragmentManager restores the fragment
		// itself, and adding again would place a second one in the container.
		if (savedInstanceState == null) {
			addCurrentFragment();
		}
		
	    // Look up the AdView as a resource and load a request.
	    AdView adView = (AdView)this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    
	    // Create the interstitial.
	    interstitial = new InterstitialAd(this);
	    // The interstitial starts loading at creation so it may be ready by the time
	    // displayInterstitial is called.
	    interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    // Create ad request.
	    adRequest = new AdRequest.Builder().build();

	    // Begin loading your interstitial.
	    interstitial.loadAd(adRequest);
	}

	/**
	 * Shows the interstitial only once its load has completed; before that the call does nothing.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
	    	interstitial.show();
	    }
	}

	/**
	 * Used when the container is empty; it records the tab colour in calendarBackground before
	 * creating the fragment.
	 */
	private void addCurrentFragment() {
		TabInfo info = mTabs.get(lastTabPos);
		
		calendarBackground = info.bgRes;

		// The fragment is created by class name with no arguments, so each tab class needs a
		// public no-argument constructor.
		Fragment fragment = Fragment.instantiate(this, info.clss.getName());
		mFragmentManager.beginTransaction().add(mContainerId, fragment, info.tag)
			.commit();
	}

	/**
	 * Swaps whatever fragment is in the container for a new instance of the current tab, also
	 * updating calendarBackground first.
	 */
	private void replaceCurrentFragment() {
		TabInfo info = mTabs.get(lastTabPos);
		
		calendarBackground = info.bgRes;

		Fragment fragment = Fragment.instantiate(this, info.clss.getName());
		mFragmentManager.beginTransaction().replace(mContainerId, fragment, info.tag)
			.commit();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Analytics tracking is started here and stopped in onStop, so the pair brackets the
		// visible lifetime.
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppEventsLogger.activateApp(this,
				getString(R.string.app_id));

		String languageString = getSharedPreferences("com.startcaps.forfitting2.savedata",
				Context.MODE_PRIVATE).getString("language", "en");
		// When the language was changed, for example in settings, the activity finishes and
		// relaunches the splash screen with the newLanguage flag so all strings resolved in
		// onCreate are rebuilt.
		if (!initialLanguage.equals(languageString)) {
			finish();

			Intent intent = new Intent(this, FitAppSplashActivity.class);
			intent.putExtra("newLanguage", true);
			startActivity(intent);
		}
	}

	@Override
	public void onPause() {
		// The shared database helper is closed only when the activity is finishing, not on pauses
		// such as rotation or going to the background.
		if (this.isFinishing()) {
			SQLiteDatabaseHelper.getInstance(this).close();
		}
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These keys must match the ones read back in onCreate.
		outState.putInt("backgroundResource", calendarBackground);
		outState.putInt("exerciseId", statsExerciseId);
		outState.putInt("lastTabPosition", lastTabPos);
		outState.putBooleanArray("checked", checked);
	}

	/**
	 * Request codes: 8 loads a backup, 9 imports an exercises CSV and 10 imports a food CSV.
	 */
	private AdapterView.OnItemClickListener optionListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int option,
				long id) {
			popupWindow.dismiss();

			// Case 3 opens the export filter only when external storage is writable; otherwise
			// selecting it does nothing.
			switch (option) {
			case 0:
				Intent i = new Intent(FitAppHomeTabsActivity.this,
						FileChooserActivity.class);
				startActivityForResult(i, 8);
				break;
			case 1:
				new FileNameDialog(FitAppHomeTabsActivity.this, FileNameDialog.TYPE_BACKUP).show();
				break;
			case 2:
				createFilterDialog(getString(R.string.select_import_data), true);
				break;
			case 3:
				if (Utils.isExternalStorageWritable()) {
					createFilterDialog(getString(R.string.select_export_data), false);
				}
				break;
			case 4:
				Intent settingsIntent = new Intent(FitAppHomeTabsActivity.this,
						FitAppSettingsActivity.class);
				startActivity(settingsIntent);
				break;
			}
		}
	};

	/**
	 * The content is measured with unspecified specs so the popup width fits its widest row; the
	 * window is kept in popupWindow so the item listeners can dismiss it.
	 */
	private void showActionBarPopup(View v, String[] list,
			AdapterView.OnItemClickListener listener) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popUp = inflater.inflate(R.layout.actionbar_popup, null);

		ListView listPopup = (ListView) popUp.findViewById(R.id.listPopup);
		listPopup.setAdapter(new ArrayAdapter<String>(this,
				R.layout.actionbar_text, list));
		listPopup.setOnItemClickListener(listener);

		popUp.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		popupWindow = new PopupWindow(popUp, popUp.getMeasuredWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.grey_rect));
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(v);
	}

	/**
	 * Same as showActionBarPopup, except rows come from TabAdapter with tab icons and the width is
	 * the larger of the measured width and minWidth.
	 */
	private void showTabSelectorPopup(View v, String[] list,
			AdapterView.OnItemClickListener listener, int minWidth) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popUp = inflater.inflate(R.layout.popup_dropdown, null);

		ListView listPopup = (ListView) popUp.findViewById(R.id.listPopup);
		listPopup.setAdapter(new TabAdapter(this, list));
		listPopup.setOnItemClickListener(listener);

		popUp.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		popupWindow = new PopupWindow(popUp, Math.max(popUp.getMeasuredWidth(), minWidth),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.grey_rect));
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a backup load, whether it succeeded or failed, the current fragment receives the
		// result or is rebuilt so it shows the database as it now stands.
		if (requestCode == 8) {
			if (resultCode == RESULT_OK) {
				String path = data.getStringExtra("path");
				try {
					SQLiteDatabaseHelper db = SQLiteDatabaseHelper.getInstance(this);
					db.importDatabase(path);

					Toast.makeText(this, R.string.backup_loaded,
							Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					Log.e(getClass().getSimpleName(), "Error de importacion", e);
					Toast.makeText(this, R.string.error_load_backup,
							Toast.LENGTH_SHORT).show();
				}

				TabInfo info = mTabs.get(lastTabPos);
				Fragment fragment = mFragmentManager.findFragmentByTag(info.tag);

				if (fragment != null && !fragment.isDetached()) {
					fragment.onActivityResult(requestCode, resultCode, data);
				} else {
					replaceCurrentFragment();
				}
			}
		} else if (requestCode == 9) {
			if (resultCode == RESULT_OK) {
				String filePath = data.getStringExtra("path");
				// checked[1] tells the task whether to open the chooser again for a food file once
				// exercises are imported.
				new ImportExercisesFromCSVTask(checked[1]).execute(filePath);
			}
		} else if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				String filePath = data.getStringExtra("path");
				new ImportFoodFromCSVTask().execute(filePath);
			}
		} else if (requestCode == 5) {
			if (resultCode == RESULT_OK) {
				statsExerciseId = data.getIntExtra("exerciseSelected", -1);

				TabInfo info = mTabs.get(lastTabPos);
				Fragment fragment = mFragmentManager.findFragmentByTag(info.tag);

				if (fragment != null && !fragment.isDetached()) {
					fragment.onActivityResult(requestCode, resultCode, data);
				} else {
					replaceCurrentFragment();
				}
			}
		} else {
			TabInfo info = mTabs.get(lastTabPos);
			Fragment fragment = mFragmentManager.findFragmentByTag(info.tag);

			if (fragment != null && !fragment.isDetached()) {
				fragment.onActivityResult(requestCode, resultCode, data);
			} else {
				replaceCurrentFragment();
			}
		}
	}

	/**
	 * The visible fragment is cast to FitAppFragment, so every tab fragment that can be shown when
	 * a calendar day is clicked must extend it.
	 */
	@Override
	public void onDayClicked(int newYear, int newMonth, int newDay) {
		TabInfo info = mTabs.get(lastTabPos);
		Fragment fragment = mFragmentManager.findFragmentByTag(info.tag);

		if (fragment != null && !fragment.isDetached()) {
			((FitAppFragment) fragment).onDayClicked(newYear, newMonth, newDay);
		} else {
			replaceCurrentFragment();
		}
	}

	/**
	 * Unlike the other callbacks, nothing is rebuilt when the fragment is not found; the deletion
	 * is just not forwarded.
	 */
	@Override
	public void onDeleteLogClicked(ExerciseOnRoutine exorout, MealsOnMenu exmeal) {
		TabInfo info = mTabs.get(lastTabPos);
		Fragment fragment = mFragmentManager.findFragmentByTag(info.tag);

		if (fragment != null && !fragment.isDetached()) {
			((FitAppFragment) fragment).onDeleteLogClicked(exorout, exmeal);
		}
	}

	@Override
	public void onBmcSaved() {
		TabInfo info = mTabs.get(lastTabPos);
		Fragment fragment = mFragmentManager.findFragmentByTag(info.tag);

		// Forwarded only when the measures pager is the current fragment; in any other case the
		// current tab is rebuilt.
		if (fragment != null && !fragment.isDetached() && fragment instanceof FitAppMeasurePager) {
			((FitAppMeasurePager) fragment).onBmcSaved();
		} else {
			replaceCurrentFragment();
		}
	}

	/**
	 * Popup List adapter
	 */
	static class TabAdapter extends ArrayAdapter<String> {

		private LayoutInflater inflater;

		/**
		 * Rows use the same text layout as the options popup; the inflater is kept for getView.
		 */
		public TabAdapter(Context context, String[] items) {
			super(context, R.layout.actionbar_text, items);

			inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Each call inflates a fresh row, sets its text and a 6-pixel right padding, and picks the
		 * icon from TAB_DRAWABLES by position, so position 2 shows the body icon.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView item = (TextView) inflater.inflate(R.layout.actionbar_text, null);
			item.setText(getItem(position));
			item.setPadding(0, 0, 6, 0);
			item.setCompoundDrawablesWithIntrinsicBounds(item.getContext()
					.getResources().getDrawable(TAB_DRAWABLES[position]), null, null, null);

			return (item);
		}
	}

	/**
	 * A new two-flag array is created on each call and shared with both listeners, so the choices
	 * always start unchecked. On import, exercises take request code 9 and food follows later
	 * through checked[1]; food alone takes code 10. On export, the flags pick the FileNameDialog
	 * type.
	 */
	public void createFilterDialog(String title, final boolean importOrExport) {
		checked = new boolean[2];

		new AlertDialog.Builder(this)
			.setTitle(title)
			.setMultiChoiceItems(new String[] {
					getString(R.string.export_ex),
					getString(R.string.export_food) },
					checked, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					if (isChecked) {
						checked[which] = true;
					} else {
						checked[which] = false;
					}
				}
			})
			.setIcon(R.drawable.ic_launcher)
		    .setPositiveButton(R.string.dialog_ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Example: with both boxes checked, import starts code 9 and chains food
					// afterwards, while export uses TYPE_EXERCISES_AND_FOOD; with neither checked
					// only a toast is shown.
					if (!checked[0] && !checked[1]) {
						Toast.makeText(FitAppHomeTabsActivity.this, R.string.select_one,
								Toast.LENGTH_SHORT).show();
					} else {
						dialog.dismiss();
						if (importOrExport) {
							Intent openIntent = new Intent(FitAppHomeTabsActivity.this,
									FileChooserActivity.class);
							if (checked[0]) {
								startActivityForResult(openIntent, 9);
							} else {
								startActivityForResult(openIntent, 10);
							}
						} else {
							int type;
							if (checked[0] && checked[1]) {
								type = FileNameDialog.TYPE_EXERCISES_AND_FOOD;
							} else if (checked[0]) {
								type = FileNameDialog.TYPE_EXERCISES;
							} else {
								type = FileNameDialog.TYPE_FOOD;
							}

							new FileNameDialog(FitAppHomeTabsActivity.this, type).show();
						}
					}
				}
			}).setNegativeButton(R.string.dialog_cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}).create().show();
	}

	/**
	 * Represents an asynchronous task used to import an exercise list from a CSV
	 */
	public class ImportExercisesFromCSVTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * The progress dialog is built with the activity as context, so the task must be created
		 * on the UI thread while the activity is alive.
		 */
		private final ProgressDialog dialog = new ProgressDialog(FitAppHomeTabsActivity.this);
		private boolean importFoodAfter;

		/**
		 * When importFood is true, a successful run opens the file chooser again with request code
		 * 10.
		 */
		public ImportExercisesFromCSVTask(boolean importFood) {
			importFoodAfter = importFood;
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage(getString(R.string.importing));
			dialog.show();
		}

		/**
		 * Rows are name, description, muscle group name, exercise type name, a user-made flag,
		 * then zero or more extra muscle names. A return false inside the inner try still runs the
		 * finally block, which ends the transaction without marking it successful, so the whole
		 * file is rolled back.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			boolean result;
			File file = new File(params[0]);

			try {
				CSVReader reader = new CSVReader(new InputStreamReader(
					new FileInputStream(file), Charset.forName("UTF-8")));

				SQLiteDatabase db = SQLiteDatabaseHelper
						.getInstance(FitAppHomeTabsActivity.this)
						.getWritableDatabase();

				// Skip first line
				reader.readNext();

				String[] nextLine;
				ContentValues values = new ContentValues();

				db.beginTransaction();
				try {
					while ((nextLine = reader.readNext()) != null) {
						// Names are matched case-insensitively against exercises not marked
						// deleted; a row whose name already exists is skipped entirely.
						Cursor cursor = db.query(
								"ejercicios",
								new String[] {"nombre"},
								"LOWER(nombre) = ? AND eliminado = 0", new String[] {
								nextLine[0].toLowerCase(Locale.getDefault()) }, null,
								null, null, null);

						if (cursor.getCount() == 0) {
							values.clear();

							values.put("nombre", nextLine[0]);
							values.put("descripcion", nextLine[1]);

							// An unknown muscle group or type name aborts the whole import,
							// undoing rows already inserted.
							int id = lookForIdMuscle(nextLine[2]);
							if (id == -1) {
								return false;
							} else {
								values.put("idGrupoMuscular", id);
							}

							id = lookForIdType(nextLine[3]);
							if (id == -1) {
								return false;
							} else {
								values.put("idTipoEjercicio", id);
							}

							// The flag is 1 only when the cell equals the localized yes string,
							// ignoring case; any other text gives 0.
							String userMade = nextLine[4].toLowerCase(Locale.getDefault());
							id = 0;
							if (userMade.equals(
									getString(R.string.yes).toLowerCase(Locale.getDefault()))) {
								id = 1;
							}
							values.put("creadoPorUsuario", id);
							values.put("eliminado", 0);

							long exerciseId = db.insert("ejercicios",
									null, values);
							if (exerciseId == -1) {
								return false;
							}

							// A five-cell row has no extra muscles. For a seven-cell row, cells 5
							// and 6 are each looked up and linked to the new exercise id, giving
							// two link rows.
							switch (nextLine.length) {
							case 5:
								break;
							default:
								for (int i = 5; i < nextLine.length; i++) {
									values.clear();

									id = lookForIdMuscle(nextLine[i]);
									if (id == -1) {
										return false;
									} else {
										values.put("idMusculo", id);
										values.put("idEjercicio", exerciseId);
										db.insert("musculosEnEjercicio", null, values);
									}
								}
								break;
							}
						}

						cursor.close();
					}

					// Reached only when every row was read without aborting, which makes
					// endTransaction commit.
					db.setTransactionSuccessful();
					result = true;
				} catch (Exception ex) {
					Log.d(getClass().getSimpleName(), "Error importando CSV");
					result = false;
				} finally {
					db.endTransaction();
					reader.close();
				}
			} catch (SQLException sqlEx) {
				Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
				result = false;
			} catch (IOException e) {
				Log.e("MainActivity", e.getMessage(), e);
				result = false;
			}

			return result;
		}

		/**
		 * On success the current fragment is told with request code 9 and null data, or rebuilt;
		 * the food chooser is opened only after a successful exercise import.
		 */
		@Override
		protected void onPostExecute(final Boolean success) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			if (success) {
				Toast.makeText(FitAppHomeTabsActivity.this, R.string.import_done,
						Toast.LENGTH_SHORT).show();

				TabInfo info = mTabs.get(lastTabPos);
				Fragment fragment = mFragmentManager.findFragmentByTag(info.tag);

				if (fragment != null && !fragment.isDetached()) {
					fragment.onActivityResult(9, RESULT_OK, null);
				} else {
					replaceCurrentFragment();
				}

				if (importFoodAfter) {
					Intent openIntent = new Intent(FitAppHomeTabsActivity.this,
							FileChooserActivity.class);
					startActivityForResult(openIntent, 10);
				}
			} else {
				Toast.makeText(FitAppHomeTabsActivity.this, R.string.error_import,
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Compares lowercased names in the default locale; a match at index j returns j plus one,
		 * and no match returns -1.
		 */
		private int lookForIdType(String name) {
			int id = -1;

			for (int j = 0; j < exTypes.length; ++j) {
				String compareName = exTypes[j].toLowerCase(Locale.getDefault());

				if (name.toLowerCase(Locale.getDefault()).equals(compareName)) {
					id = j + 1;
					break;
				}
			}

			return id;
		}

		/**
		 * Returns the matching index itself, so the none entry gives 0; no match returns -1.
		 */
		private int lookForIdMuscle(String name) {
			int id = -1;

			for (int j = 0; j < musclesGroup.length; ++j) {
				String compareName = musclesGroup[j].toLowerCase(Locale.getDefault());

				if (name.toLowerCase(Locale.getDefault()).equals(compareName)) {
					id = j;
					break;
				}
			}

			return id;
		}
	}

	/**
	 * Represents an asynchronous task used to import a food list from a CSV
	 */
	public class ImportFoodFromCSVTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Built with the activity as context, like the exercise task's dialog.
		 */
		private final ProgressDialog dialog = new ProgressDialog(FitAppHomeTabsActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage(getString(R.string.importing));
			dialog.show();
		}

		/**
		 * Expected columns are name, then eight numbers (protein, carbohydrates, fat and
		 * calories, each as Kg then Lbs), then description at index 9. A value that is not a
		 * number throws NumberFormatException, which is caught below, and the whole file is
		 * rolled back. Rows whose name already exists are skipped.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			// Each row is checked against food names not marked deleted, case-insensitively,
			// before inserting, inside one transaction like the exercise import.
			boolean result;
			File file = new File(params[0]);

			try {
				CSVReader reader = new CSVReader(new InputStreamReader(
					new FileInputStream(file), Charset.forName("UTF-8")));

				SQLiteDatabase db = SQLiteDatabaseHelper
						.getInstance(FitAppHomeTabsActivity.this)
						.getWritableDatabase();

				// Skip first line
				reader.readNext();

				String[] nextLine;
				ContentValues values = new ContentValues();

				db.beginTransaction();
				try {
					while ((nextLine = reader.readNext()) != null) {
						Cursor cursor = db.query(
								"alimentos",
								new String[] {"nombre"},
								"LOWER(nombre) = ? AND eliminado = 0", new String[] {
								nextLine[0].toLowerCase(Locale.getDefault()) }, null,
								null, null, null);

						if (cursor.getCount() == 0) {
							values.clear();

							values.put("nombre", nextLine[0]);
							// Float.valueOf parses each numeric cell, so decimals must use a dot,
							// as in 12.5.
							values.put("proteinasKg", Float.valueOf(nextLine[1]));
							values.put("proteinasLbs", Float.valueOf(nextLine[2]));
							values.put("carbohidratosKg", Float.valueOf(nextLine[3]));
							values.put("carbohidratosLbs", Float.valueOf(nextLine[4]));
							values.put("grasasKg", Float.valueOf(nextLine[5]));
							values.put("grasasLbs", Float.valueOf(nextLine[6]));
							values.put("caloriasKg", Float.valueOf(nextLine[7]));
							values.put("caloriasLbs", Float.valueOf(nextLine[8]));
							values.put("descripcion", nextLine[9]);

							String userMade = nextLine[4].toLowerCase(Locale.getDefault());
							int id = 0;
							if (userMade.equals(
									getString(R.string.yes).toLowerCase(Locale.getDefault()))) {
								id = 1;
							}
							values.put("creadoPorUsuario", id);
							values.put("eliminado", 0);

							db.insert("alimentos",
									null, values);
						}

						cursor.close();
					}

					db.setTransactionSuccessful();
					result = true;
				} catch (Exception ex) {
					Log.d(getClass().getSimpleName(), "Error importando CSV");
					result = false;
				} finally {
					db.endTransaction();
					reader.close();
				}
			} catch (SQLException sqlEx) {
				Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
				result = false;
			} catch (IOException e) {
				Log.e("MainActivity", e.getMessage(), e);
				result = false;
			}

			return result;
		}

		/**
		 * On success the current fragment receives request code 10 with null data, or the tab is
		 * rebuilt; nothing further is chained.
		 */
		@Override
		protected void onPostExecute(final Boolean success) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			if (success) {
				Toast.makeText(FitAppHomeTabsActivity.this, R.string.import_done,
						Toast.LENGTH_SHORT).show();

				TabInfo info = mTabs.get(lastTabPos);
				Fragment fragment = mFragmentManager.findFragmentByTag(info.tag);

				if (fragment != null && !fragment.isDetached()) {
					fragment.onActivityResult(10, RESULT_OK, null);
				} else {
					replaceCurrentFragment();
				}
			} else {
				Toast.makeText(FitAppHomeTabsActivity.this, R.string.error_import,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Tabs information
	 */
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

	/**
	 * One entry per tab: the tag used with the FragmentManager, the fragment class to instantiate,
	 * and the colour resource copied into calendarBackground.
	 */
	static final class TabInfo {

		private final Class<?> clss;
		private final String tag;
		private int bgRes;

		TabInfo(String _tag, Class<?> _class, int _bgRes) {
			tag = _tag;
			clss = _class;
			bgRes = _bgRes;
		}
	}

}
