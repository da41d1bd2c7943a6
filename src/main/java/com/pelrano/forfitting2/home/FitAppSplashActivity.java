/*
 * Shows an animated splash screen while, in the background, it fills or re-localizes the exercise
 * and food database tables from CSV assets chosen by language, and then opens the home tabs
 * activity. On first run the language chooser is shown and work resumes in onActivityResult;
 * otherwise loadData picks a path from the "csvInstalled" and "examplesInstalled" preference flags
 * and the "newLanguage" intent extra. The import path chains exercise import, then food import,
 * then example install. The update path chains exercise text update, then food text update, then
 * examples update. The localized name arrays, yesStr and homeIntent are filled in loadData and
 * read by the tasks.
 */
package com.pelrano.forfitting2.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.util.Utils;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;
import com.pelrano.forfitting2.util.file.CSVReader;
import com.pelrano.forfitting2.util.installer.FitAppExamplesInstaller;
import com.pelrano.forfitting2.util.language.LanguageSelectionActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Implements the installer listener so the examples installer can hand control back through
 * onInstalled once it finishes.
 */
public class FitAppSplashActivity extends Activity implements FitAppExamplesInstaller.OnExamplesInstallListener {
	/**
	 * Logo slides in over 1500 ms from time 0. The "two" badge starts at 1200 ms and runs 400 ms,
	 * so it settles at 1600 ms, just after the logo stops.
	 */
	private static final int LOGO_SPAN_DURATION_MILLIS = 1500;
	private static final int LOGO_DELAY_DURATION_MILLIS = 0;
	private static final int PRO_SPAN_DURATION_MILLIS = 400;
	private static final int PRO_DELAY_DURATION_MILLIS = 1200;
	
	/**
	 * Assigned only once a language is known, in onCreate's else branch or in onActivityResult,
	 * and always before loadData runs, because loadData and the tasks call it.
	 */
	private FitAppExamplesInstaller examplesInstaller;
	private View background = null;
	private ImageView logo = null;
	private ImageView two = null;
	private Animation animLogo = null;
	private Animation animBg = null;
	private Animation animTwo = null;
	/**
	 * Used only when data and examples are both installed and no new language was requested.
	 */
	private static final int SPLASH_SCREEN_TIME = 3000;
	private static final int LANGUAGE_REQUEST = 0;
	private Intent homeIntent;
	
	/**
	 * Localized labels kept in the same order as the resource arrays below; array positions become
	 * database ids, so they must be filled before any import task runs.
	 */
	private String[] exTypes = new String[EXERCISE_TYPES.length];
	private String[] musclesGroup = new String[MUSCLES_GROUP.length];
	/**
	 * Lowercased localized "yes", compared against the CSV's user-made column.
	 */
	private String yesStr;
	
	/**
	 * Suffixes and prefixes are concatenated into asset names such as "db_exercises_fr.csv" or
	 * "db_food_en.csv".
	 */
	private static final String DB_ENGLISH = "_en";
	private static final String DB_FRENCH = "_fr";
	private static final String DB_ITALIAN = "_it";
	private static final String DB_PORTUGUESE = "_pt";
	private static final String DB_EXERCISES = "db_exercises";
	private static final String DB_FOOD = "db_food";
	private static final String DB_SPANISH = "_es";
	private static final String CSV_EXTENSION = ".csv";

    /**
     * Order is significant: lookForIdType returns position + 1, so the first entry gets id 1 and
     * the third gets id 3.
     */
    private static final int[] EXERCISE_TYPES = {
        R.string.ex_type_reps_weight,
        R.string.ex_type_reps,
        R.string.ex_type_cardio
    };

    /**
     * Position is the stored id with no offset: "none" is 0 and the last group is 10.
     */
    private static final int[] MUSCLES_GROUP = {
        R.string.none,
        R.string.shoulder_group,
        R.string.back_group,
        R.string.chest_group,
        R.string.triceps_group,
        R.string.forearm_group,
        R.string.biceps_group,
        R.string.abdominal_group,
        R.string.buttocks_group,
        R.string.upper_leg_group,
        R.string.lower_leg_group
    };

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Language is read and applied before setContentView so the layout and later getString
		// calls use the stored locale; "en" is the default when nothing was saved.
		String lang = this.getSharedPreferences("com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE)
				.getString("language", "en");
		Utils.changeApplicationLanguage(getApplicationContext(), lang);
		setContentView(R.layout.splash_screen);
		
		// The animation starts on every path, including when the language chooser is opened on top
		// of it.
		prepareSplashBackground();
		
		boolean languageSelected = this.getSharedPreferences("com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE)
				.getBoolean("languageSelected", false);
		// IF THE USER HASN'T SELECTED A LANGUAGE YET, WE WILL SHOW ONE
		if (!languageSelected) {
			Intent i = new Intent(this, LanguageSelectionActivity.class);
			i.putExtra("initialLanguageSelection", true);
			// Data loading waits until this request returns in onActivityResult.
			startActivityForResult(i, LANGUAGE_REQUEST);
		} else {
			examplesInstaller = new FitAppExamplesInstaller(this, this);
			loadData();
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result re-applies the language. Any other result still continues to loading
		// with the locale set in onCreate.
		if (requestCode == LANGUAGE_REQUEST && resultCode == Activity.RESULT_OK) {
			String lang = this.getSharedPreferences("com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE)
					.getString("language", "en");
			Utils.changeApplicationLanguage(getApplicationContext(), lang);
		}
		examplesInstaller = new FitAppExamplesInstaller(this, this);
		loadData();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reports app activation to the app events logger on every resume.
		AppEventsLogger.activateApp(this, getString(R.string.app_id));
	}
	
	// SPLASH SCREEN CODE
	private void prepareSplashBackground() {
		Resources res = getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		// Larger screen side, e.g. 1280 for a 720x1280 screen. The square views built from it
		// cover the screen in either orientation.
		final int maxValue = Math.max(metrics.heightPixels, metrics.widthPixels);
		
		// CREATE AND SET UP BACKGROUND
		background = new View(this);
		FrameLayout.LayoutParams bparams = new FrameLayout.LayoutParams(maxValue, maxValue);
		// Anchored at the left so the leftward offset of the scrolling animation stays within the
		// square view.
		bparams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		addContentView(background, bparams);
		
		setBackgroundView(res, maxValue);
		
		// CREATE AND SET UP LOGO IMAGE
		logo = new ImageView(this);
		BitmapDrawable logoDrawable = (BitmapDrawable)res.getDrawable(R.drawable.splash_logo);
		// Logo height is maxValue and width keeps the drawable's aspect ratio, e.g. intrinsic
		// 400x800 with maxValue 1280 gives width 640.
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				(int) (((float) maxValue * logoDrawable.getIntrinsicWidth())
				/ logoDrawable.getIntrinsicHeight()), maxValue);
		lparams.gravity = Gravity.CENTER;
		addContentView(logo, lparams);
		
		// On versions before Ice Cream Sandwich, bitmap filtering and anti-aliasing are turned off
		// and dithering is turned on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			logoDrawable.setFilterBitmap(false);
			logoDrawable.setAntiAlias(false);
			logoDrawable.setDither(true);
		}
		logo.setImageDrawable(logoDrawable);
		
		// Must run after logo is created, because setLogoView sets its scale type.
		setLogoView(res, maxValue);
		
		// CREATE AND SET UP PRO IMAGE
		two = new ImageView(this);
		FrameLayout.LayoutParams tparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Margins are given in dp and converted to pixels, e.g. density 2.0 gives a 128 px bottom
		// margin and a 64 px right margin.
		tparams.bottomMargin = (int) (64.0f * metrics.density);
		tparams.rightMargin = (int) (32.0f * metrics.density);
		tparams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		addContentView(two, tparams);
		two.setImageResource(R.drawable.two);

        setTwoView();

        // Banner ad pinned to bottom centre and loaded with a default request.
        AdView adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);
		FrameLayout.LayoutParams adparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		adparams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		addContentView(adView, adparams);

        AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

        // All three animations must already be built by the set*View helpers above, since the
        // fields start out null.
        background.startAnimation(animBg);
		logo.startAnimation(animLogo);
		two.startAnimation(animTwo);
		
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private final void setBackgroundView(Resources res, int maxValue) {
		BitmapDrawable tile = (BitmapDrawable) res.getDrawable(R.drawable.splash_bg_pattern);
		// Repeats the pattern in both directions so the whole square view is filled.
		tile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		
		// From Jelly Bean onward setBackground is used with smoothing turned on; older versions
		// use the deprecated setter with smoothing turned off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			tile.setAntiAlias(true);
			tile.setDither(true);
			tile.setFilterBitmap(true);
			background.setBackground(tile);
		} else {
			tile.setFilterBitmap(false);
			tile.setDither(false);
			tile.setAntiAlias(false);
			background.setBackgroundDrawable(tile);
		}
		
		// Tile width as a fraction of the view width. With a 128 px tile and maxValue 1280, delta
		// is 0.1, so the view moves from -128 px to 0 every 2 s and then restarts, which makes the
		// repeating pattern appear to scroll without a seam.
		float delta = (float) tile.getIntrinsicWidth() / maxValue;
		animBg = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF,
			-delta,
			Animation.RELATIVE_TO_SELF,
			0,
			Animation.RELATIVE_TO_SELF,
			0,
			Animation.RELATIVE_TO_SELF,
			0);
		animBg.setDuration(2000);
		animBg.setInterpolator(new LinearInterpolator());
		animBg.setRepeatMode(Animation.RESTART);
		animBg.setRepeatCount(Animation.INFINITE);
	}

	@SuppressLint("NewApi")
	private final void setLogoView(Resources res, int maxValue) {
		// Versions before Ice Cream Sandwich fade the logo in; newer ones slide it in from one
		// logo-width to the right.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			animLogo = new AlphaAnimation(0, 1);
        } else {
			animLogo = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF,
					1.0f,
					Animation.RELATIVE_TO_PARENT,
					0.0f,
					Animation.RELATIVE_TO_SELF,
					0.0f,
					Animation.RELATIVE_TO_SELF,
					0.0f
			);
        }
		animLogo.setDuration(LOGO_SPAN_DURATION_MILLIS);
		animLogo.setInterpolator(new DecelerateInterpolator(1.4f));
		animLogo.setStartOffset(LOGO_DELAY_DURATION_MILLIS);
		// Fill before and after keep the logo at its start state during any offset and at its
		// final position after the animation ends.
		animLogo.setFillEnabled(true);
		animLogo.setFillAfter(true);
		animLogo.setFillBefore(true);
		
		// FIT_XY stretches the drawable to the layout size computed in prepareSplashBackground.
		logo.setScaleType(ImageView.ScaleType.FIT_XY);
		logo.setAdjustViewBounds(false);
	}

	private final void setTwoView() {
		// Starts 1.2 parent widths to the left, fully off screen, and slides to its laid-out spot;
		// the 4.5 deceleration factor makes it brake hard at the end.
		animTwo = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,
			-1.2f,
			Animation.RELATIVE_TO_PARENT,
			0.0f,
			Animation.RELATIVE_TO_SELF,
			0.0f,
			Animation.RELATIVE_TO_SELF,
			0.0f
		);
		animTwo.setDuration(PRO_SPAN_DURATION_MILLIS);
		animTwo.setInterpolator(new DecelerateInterpolator(4.5f));
		animTwo.setStartOffset(PRO_DELAY_DURATION_MILLIS);
		animTwo.setFillEnabled(true);
		animTwo.setFillAfter(true);
		animTwo.setFillBefore(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Applies a fade transition whenever this activity pauses, including when it hands off to
		// the home screen.
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking is paired: started in onStart and stopped in onStop.
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	private void loadData() {
		// Creates the "4Fitting2" folder on external storage if it is absent; the result of mkdirs
		// is not checked.
		File exportDir = new File(Environment.getExternalStorageDirectory(), "4Fitting2");
		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}

        int i;
		// Resolved here, after the locale change, so the labels match the language of the CSV file
		// the tasks will read.
		for (i = 0; i < MUSCLES_GROUP.length; i++) {
			musclesGroup[i] = getString(MUSCLES_GROUP[i]);
		}

        for (i = 0; i < EXERCISE_TYPES.length; i++) {
            exTypes[i] = getString(EXERCISE_TYPES[i]);
        }
		
		homeIntent = new Intent(this, FitAppHomeTabsActivity.class);
		yesStr = getString(R.string.yes).toLowerCase(Locale.getDefault());

		boolean csvInstalled = this.getSharedPreferences("csvPreferences", Context.MODE_PRIVATE)
				.getBoolean("csvInstalled", false);
		
		boolean exInstalled = this.getSharedPreferences("csvPreferences", Context.MODE_PRIVATE)
				.getBoolean("examplesInstalled", false);
		
		
		// Decision table: if CSV data is installed and a new language is requested, the update
		// tasks run. If it is installed and the examples are installed, the home screen opens
		// after 3 s. If it is installed but the examples are not, only the examples are installed.
		// If it is not installed, the full import runs.
		if (csvInstalled) {
			// Read from the intent that launched this activity, not from preferences.
			boolean newLanguage = getIntent().getBooleanExtra("newLanguage", false);
			if (newLanguage) {
				new UpdateExercisesTask().execute();
			} else if (exInstalled) {
				// AFTER THE SPLASH SCREEN TIME IS OVER
				// START THE ACTIVITY
				Handler handler = new Handler();
				handler.postDelayed(begin, SPLASH_SCREEN_TIME);
			} else {
				examplesInstaller.installExamples();
			}
		} else {
			new ImportExercisesFromCSVTask().execute();
		}
	}
	
	// METHODS USED FOR THE IMPORTING METHOD OF WORK OUT EXERCISES
	public class ImportExercisesFromCSVTask extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(Void... voids) {
			String lang = getSharedPreferences("com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE)
					.getString("language", "en");
			
			// Any language code other than es, fr, it or pt falls back to English, e.g. "de" gives
			// "db_exercises_en.csv".
			String csvExercises = DB_EXERCISES;
			
			if (lang.equals("es")) {
				csvExercises += DB_SPANISH;
			} else if (lang.equals("fr")) {
				csvExercises += DB_FRENCH;
			} else if (lang.equals("it")) {
				csvExercises += DB_ITALIAN;
			} else if (lang.equals("pt")) {
				csvExercises += DB_PORTUGUESE;
			} else {
				csvExercises += DB_ENGLISH;
			}
			csvExercises += CSV_EXTENSION;
			
			try {
		        InputStream is = getAssets().open(csvExercises);
		        CSVReader csvReader = new CSVReader(
		        			new InputStreamReader(is, Charset.forName("UTF-8")));

                SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(FitAppSplashActivity.this).getWritableDatabase();
                csvReader.readNext(); // Ignoring header of CSV file
                String[] row;
                ContentValues content = new ContentValues();

                // Everything is inserted in one transaction. Any return false before
                // setTransactionSuccessful makes the endTransaction in finally roll back all rows
                // inserted so far.
                db.beginTransaction();
                try {
                	// Row layout: name, description, main muscle group label, exercise type label,
                	// user-made yes/no, then zero or more extra muscle labels.
                	while ((row = csvReader.readNext()) != null) {
                		content.clear();
                		content.put("nombre", row[0]);
                		content.put("descripcion", row[1]);
                		
                		// Example: if column 2 equals the localized chest_group label (ignoring
                		// case), the id is 3. An unmatched label aborts the whole import.
                		int id = lookForIdMuscle(row[2]);
	                		
                		if (id != -1) {
	                		content.put("idGrupoMuscular", id);
                		} else {
                			return false;
                		}
                		
                		id = lookForIdType(row[3]);
                		
                		if (id != -1) {
	                		content.put("idTipoEjercicio", id);
                		} else {
                			return false;
                		}
                		
                		// Any value other than the localized "yes" is stored as 0.
                		String madeByStr = row[4].toLowerCase(Locale.getDefault());
                		
                		if (madeByStr.equals(yesStr)) {
	                		content.put("creadoPorUsuario", 1);
                		} else {
                			content.put("creadoPorUsuario", 0);
                		}
                		
                		content.put("eliminado", 0);
                		
                		// Returns the new row id, which the extra-muscle links below reference, or
                		// -1 on failure.
                		long idEx = db.insert("ejercicios", null, content);
                		
                		if (idEx == -1) {
                			return false;
                		}
                		
                		// Each extra column adds one link row. Example: two extra labels matching
                		// triceps_group and shoulder_group add links to muscles 4 and 1. The link
                		// insert results are not checked.
                		if (row.length > 5) {
                			for (int i = 5; i < row.length; i++) {
                				content.clear();
                				id = lookForIdMuscle(row[i]);
                				if (id != -1) {
                                    content.put("idMusculo", id);
                					content.put("idEjercicio", idEx);
                					db.insert("musculosEnEjercicio", null, content);
                				} else {
                					return false;
                				}
                			}
                		}
                	}
                	
                	db.setTransactionSuccessful();
                	return true;
	            } catch (Exception ex) {
	                Log.d(this.getClass().getSimpleName(), "Error importando CSV de ejercicios");
	                csvReader.close();
	                return false;
	            } finally {
	                db.endTransaction();
	                csvReader.close();
	            }
		    } catch (SQLException sqlEx) {
		        Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
		        return false;
		    } catch (IOException ioEx) {
		        Log.e("MainActivity", ioEx.getMessage(), ioEx);
		        return false;
		    }
		}
		
		@Override
		protected void onPostExecute(Boolean b) {
			// Food import follows whatever the exercise result was; only the food task's outcome
			// sets csvInstalled.
			new ImportFoodFromCSVTask().execute();
		}

        /**
         * Compares labels ignoring case in the default locale and returns position + 1, or -1 if
         * nothing matches.
         */
        private int lookForIdType(String name) {
            int result;
            int index = 0;

            while (index < exTypes.length) {
                String nameInArray = exTypes[index].toLowerCase(Locale.getDefault());
                if (name.toLowerCase(Locale.getDefault()).equals(nameInArray)) {
                    // EL ID ES LA POSICION EN LA QUE SE ENCUENTRA SUMADO 1
                    result = index + 1;
                    return result;
                }
                index++;
            }
            result = -1;
            return result;
        }
		
		/**
		 * Same matching as lookForIdType, but it returns the position itself, so "none" maps to 0.
		 */
		private int lookForIdMuscle(String name) {
			int i = 0;
			int result;
			String nameInArray;
			
			while (i < musclesGroup.length) {
				nameInArray = musclesGroup[i].toLowerCase(Locale.getDefault());
				if (name.toLowerCase(Locale.getDefault()).equals(nameInArray)) {
					result = i;
					return result;
				}
				i++;
			}
			result = -1;
			return result;
		}
		
	}
	
	// METHODS USED FOR THE IMPORTING METHOD OF FOOD
	public class ImportFoodFromCSVTask extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(Void... voids) {
			String lang = getSharedPreferences("com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE)
					.getString("language", "en");
			
			String csvFood = DB_FOOD;
			if (lang.equals("es")) {
				csvFood += DB_SPANISH;
			} else if (lang.equals("fr")) {
				csvFood += DB_FRENCH;
			} else if (lang.equals("it")) {
				csvFood += DB_ITALIAN;
			} else if (lang.equals("pt")) {
				csvFood += DB_PORTUGUESE;
			} else {
				csvFood += DB_ENGLISH;
			}
			csvFood += CSV_EXTENSION;
			try {
		        InputStream is = getAssets().open(csvFood);
		        CSVReader csvReader = new CSVReader(
		        			new InputStreamReader(is, Charset.forName("UTF-8")));

                SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(FitAppSplashActivity.this).getWritableDatabase();
                csvReader.readNext(); // Ignoring header of CSV file
                String[] row;
                ContentValues content = new ContentValues();
                db.beginTransaction();
                try {
                	// Row layout: name, then protein, carbohydrate, fat and calorie values each
                	// given per kg and per lb, then description in column 9. A non-numeric cell
                	// throws NumberFormatException, which rolls back the import.
                	while ((row = csvReader.readNext()) != null) {
                		content.clear();
                		content.put("nombre", row[0]);
                		content.put("proteinasKg", Float.valueOf(row[1]));
                		content.put("proteinasLbs", Float.valueOf(row[2]));
                		content.put("carbohidratosKg", Float.valueOf(row[3]));
                		content.put("carbohidratosLbs", Float.valueOf(row[4]));
                		content.put("grasasKg", Float.valueOf(row[5]));
                		content.put("grasasLbs", Float.valueOf(row[6]));
                		content.put("caloriasKg", Float.valueOf(row[7]));
                		content.put("caloriasLbs", Float.valueOf(row[8]));
                		content.put("descripcion", row[9]);
                		String madeByStr = row[4].toLowerCase(Locale.getDefault());
                		
                		if (madeByStr.equals(yesStr)) {
	                		content.put("creadoPorUsuario", 1);
                		} else {
                			content.put("creadoPorUsuario", 0);
                		}
                		
                		content.put("eliminado", 0);
                		
                		// The insert result is not checked, so a failed row does not stop the
                		// loop.
                		db.insert("alimentos", null, content);
                	}
                	db.setTransactionSuccessful();
                	return true;
	            } catch (Exception ex) {
	                Log.d(this.getClass().getSimpleName(), "Error importando CSV de alimentos");
	                csvReader.close();
	                return false;
	            } finally {
	                db.endTransaction();
	                csvReader.close();
	            }
		    } catch (SQLException sqlEx) {
		        Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
		        return false;
		    } catch (IOException ioEx) {
		        Log.e("MainActivity", ioEx.getMessage(), ioEx);
		        return false;
		    }
		}
		
		@Override
		protected void onPostExecute(Boolean b) {
			// Only a successful food import sets csvInstalled. On failure the flag stays false, so
			// the next launch runs the full import again.
			if (b) {
				Editor keyvalueEditor = getSharedPreferences("csvPreferences", Context.MODE_PRIVATE).edit();
				keyvalueEditor.putBoolean("csvInstalled", true);
				keyvalueEditor.commit();
			}
			
			boolean exInstalled = getSharedPreferences("csvPreferences", Context.MODE_PRIVATE)
					.getBoolean("examplesInstalled", false);
			
			// Opens home directly if examples already exist; otherwise the installer runs and home
			// opens later through onInstalled.
			if (exInstalled) {
				// START THE HOME ACTIVITY
				startActivity(homeIntent);
				finish();
			} else {
				examplesInstaller.installExamples();
			}
		}
	}
	
	// AFTER THE SPLASH SCREEN TIME IS OVER
	// START THE HOME ACTIVITY
	private Runnable begin = new Runnable() {
		@Override
		public void run() {
			startActivity(homeIntent);
			finish();
		}
	};
	
	/**
	 * Rewrites only the localized text of existing rows, matching CSV rows to database ids by
	 * position.
	 */
	private class UpdateExercisesTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... voids) {

            // The flag is cleared before updating so a failure part-way leaves it false.
            // UpdateFoodTask sets it back only on success; otherwise the next launch runs the full
            // import.
            Editor keyvalueEditor = getSharedPreferences("csvPreferences", Context.MODE_PRIVATE).edit();
            keyvalueEditor.putBoolean("csvInstalled", false);
            keyvalueEditor.commit();

			String lang = getSharedPreferences("com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE)
					.getString("language", "en");
			
			String csvExercises = DB_EXERCISES;
			if (lang.equals("es")) {
				csvExercises += DB_SPANISH;
			} else if (lang.equals("fr")) {
				csvExercises += DB_FRENCH;
			} else if (lang.equals("it")) {
				csvExercises += DB_ITALIAN;
			} else if (lang.equals("pt")) {
				csvExercises += DB_PORTUGUESE;
			} else {
				csvExercises += DB_ENGLISH;
			}
			csvExercises += CSV_EXTENSION;
			
			try {
		        InputStream is = getAssets().open(csvExercises);
		        CSVReader csvReader = new CSVReader(
		        			new InputStreamReader(is, Charset.forName("UTF-8")));

                SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(FitAppSplashActivity.this).getWritableDatabase();
                csvReader.readNext(); // Ignoring header of CSV file
                String[] row;
                // Relies on row ids following CSV order from 1, e.g. the third data row updates
                // _id 3. An update that matches no id changes zero rows without error.
                int idCounter = 1;
                ContentValues content = new ContentValues();
                db.beginTransaction();
                try {
                	while ((row = csvReader.readNext()) != null) {
                		content.clear();
                		content.put("nombre", row[0]);
                		content.put("descripcion", row[1]);
                		db.update("ejercicios", content, "_id = " + idCounter, null);
                		idCounter++;
                	}
                	db.setTransactionSuccessful();
                	return true;
	            } catch (Exception ex) {
	                Log.d(this.getClass().getSimpleName(), "Error importando CSV");
	                csvReader.close();
	                return false;
	            } finally {
	                db.endTransaction();
	                csvReader.close();
	            }
		    } catch (SQLException sqlEx) {
		        Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
		        return false;
		    } catch (IOException ioEx) {
		        Log.e("MainActivity", ioEx.getMessage(), ioEx);
		        return false;
		    }
		}
		
		@Override
		protected void onPostExecute(Boolean b) {
			// Food update follows whatever the exercise update result was.
			new UpdateFoodTask().execute();
		}
		
	}
	
private class UpdateFoodTask extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(Void... voids) {
			String lang = getSharedPreferences("com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE)
					.getString("language", "en");
			
			String csvFood = DB_FOOD;
			if (lang.equals("es")) {
				csvFood += DB_SPANISH;
			} else if (lang.equals("fr")) {
				csvFood += DB_FRENCH;
			} else if (lang.equals("it")) {
				csvFood += DB_ITALIAN;
			} else if (lang.equals("pt")) {
				csvFood += DB_PORTUGUESE;
			} else {
				csvFood += DB_ENGLISH;
			}
			csvFood += CSV_EXTENSION;
			try {
		        InputStream is = getAssets().open(csvFood);
		        CSVReader csvReader = new CSVReader(
		        			new InputStreamReader(is, Charset.forName("UTF-8")));
                SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(FitAppSplashActivity.this).getWritableDatabase();
                csvReader.readNext(); // Ignoring header of CSV file
                String[] row;
                int idCounter = 1;
                ContentValues content = new ContentValues();
                db.beginTransaction();
                try {
                	while ((row = csvReader.readNext()) != null) {
                		content.clear();
                		content.put("nombre", row[0]);
                		// Only name and description (column 9) are rewritten; the nutrient values
                		// stay as first imported.
                		content.put("descripcion", row[9]);
                		db.update("alimentos", content, "_id = " + idCounter, null);
                		idCounter++;
                	}
                	db.setTransactionSuccessful();
                	return true;
	            } catch (Exception ex) {
	                Log.d(this.getClass().getSimpleName(), "Error importando CSV");
	                csvReader.close();
	                return false;
	            } finally {
	                db.endTransaction();
	                csvReader.close();
	            }
		    } catch (SQLException sqlEx) {
		        Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
		        return false;
		    } catch (IOException ioEx) {
		        Log.e("MainActivity", ioEx.getMessage(), ioEx);
		        return false;
		    }
		}
		
		@Override
		protected void onPostExecute(Boolean b) {
			// csvInstalled is restored only if the food update succeeded; examples are updated in
			// either case.
			if (b) {
				Editor keyvalueEditor = getSharedPreferences("csvPreferences", Context.MODE_PRIVATE).edit();
				keyvalueEditor.putBoolean("csvInstalled", true);
				keyvalueEditor.commit();
			}
			examplesInstaller.updateExamples();
		}
	}

	@Override
	public void onInstalled() {
		// START THE HOME ACTIVITY
		startActivity(homeIntent);
		finish();
	}
	
}
