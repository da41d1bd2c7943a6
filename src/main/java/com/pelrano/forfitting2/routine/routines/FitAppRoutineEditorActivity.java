/*
 * Edits a routine template in memory and saves it to SQLite. routineItems holds the exercises and
 * is shared with the list adapter, so it is only ever changed in place; routineLoaded decides
 * whether a save updates an existing template or inserts a new one. An exercise picked in
 * FitAppExerciseSelectionActivity comes back as an id that feeds AddExerciseTask and then the
 * configuration dialogs, which edit the ExerciseOnRoutine objects directly and refresh the list.
 * Templates to load or delete come from a cursor loader into routineAdapter and are shown in a
 * dialog opened from the options popup. Database work runs in AsyncTasks whose onPostExecute
 * updates fields and views on the main thread.
 */
package com.pelrano.forfitting2.routine.routines;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.pelrano.forfitting2.model.routine.ExerciseOnRoutine;
import com.pelrano.forfitting2.model.routine.ExerciseSet;
import com.pelrano.forfitting2.routine.exercises.FitAppExerciseSelectionActivity;
import com.pelrano.forfitting2.util.Utils;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;
import com.pelrano.forfitting2.util.loader.SQLiteCursorLoader;
import com.pelrano.forfitting2.util.view.ConfigureSetsDialog;
import com.pelrano.forfitting2.util.view.EnterTimeDialog;
import com.pelrano.forfitting2.util.view.EnterValueDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits routine templates (rutinas with esPlantilla = 1) and their exercises (ejerciciosRutina):
 * the sets of each exercise, with reps and weight or reps only, or its time. Started with the int
 * extra "routineEditingId" it opens that template; without it, it starts a new one.
 */
public class FitAppRoutineEditorActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * String resource ids in popup order; they are resolved into optionNames in onCreate, because
	 * getString needs the activity.
	 */
	private static final int[] OPTION_NAMES = {R.string.load_routine, R.string.del_routine};
	/**
	 * Loader id used by initLoader in onCreate and by restartLoader after a delete.
	 */
	private static final int LOADER_ROUTINES = 4;
	/**
	 * Request code for the exercise picker; onActivityResult acts only on this code combined with
	 * RESULT_OK.
	 */
	private static final int REQUEST_EXERCISE = 1;
	/**
	 * unitsMode equal to this value selects the kilogram weight columns; any other value selects
	 * the pound columns.
	 */
	private static final int UNITS_MODE_KG = 0;

	private EditText name;
	private ArrayList<ExerciseOnRoutine> routineItems;
	private RoutineEditorAdapter mAdapter;
	private SimpleCursorAdapter routineAdapter;
	/**
	 * Filled once in onCreate from OPTION_NAMES, index for index.
	 */
	private String[] optionNames = new String[OPTION_NAMES.length];
	/**
	 * Id of the template being edited, 0 for a new one.
	 */
	private int routineLoaded = 0;
	/**
	 * Parsed from a string preference whose default is "0", so with no stored value weights are
	 * read and entered in kilograms.
	 */
	private int unitsMode;
	private InterstitialAd interstitial;
	/**
	 * Kept as a field so optionListener can dismiss the window after a pick.
	 */
	private PopupWindow popupWindow;

	/**
	 * Positions follow OPTION_NAMES: 0 loads a routine and 1 deletes one.
	 */
	private AdapterView.OnItemClickListener optionListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int option, long id) {
			// The popup is closed before the routine dialog opens, so the two never show together.
			popupWindow.dismiss();
			showRoutineList(option == 0);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = getSharedPreferences("com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE);
		// The language is applied before setContentView, so the inflated layout and the getString
		// calls below use that locale.
		Utils.changeApplicationLanguage(getApplicationContext(), prefs.getString("language", "en"));
		setContentView(R.layout.routine_editor);
		// The units preference is stored as text and converted to an int here.
		unitsMode = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this)
				.getString(getString(R.string.preference_units_key), "0"));
		for (int i = 0; i < OPTION_NAMES.length; ++i)
			optionNames[i] = getString(OPTION_NAMES[i]);

		name = (EditText) findViewById(R.id.routineNameEdit);
		// After recreation the bundle from onSaveInstanceState restores the edit in progress, and
		// the template is not read again from the database.
		if (savedInstanceState != null) {
			routineItems = savedInstanceState.getParcelableArrayList("routineContents");
			name.setText(savedInstanceState.getString("nameText"));
			routineLoaded = savedInstanceState.getInt("loadRoutine");
		} else {
			routineItems = new ArrayList<ExerciseOnRoutine>();
			int editingId = getIntent().getIntExtra("routineEditingId", 0);
			if (editingId != 0) {
				// onPostExecute runs on the main thread after onCreate returns, so mAdapter
				// already exists when the task fills the list.
				new GetRoutineTask().execute(editingId);
			}
		}
		// The adapter starts with no cursor; onLoadFinished supplies one that holds the columns
		// _id and nombre.
		routineAdapter = new SimpleCursorAdapter(this, R.layout.load_list_text, null,
				new String[] {"nombre"}, new int[] {R.id.loadListText}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		getSupportLoaderManager().initLoader(LOADER_ROUTINES, null, this);

		// The adapter wraps routineItems itself, which is why every later change edits that list
		// instead of replacing it.
		mAdapter = new RoutineEditorAdapter(this, routineItems);
		((ListView) findViewById(R.id.routineEditList)).setAdapter(mAdapter);

		ImageView prefsBtn = (ImageView) findViewById(R.id.editorPrefsBtn);
		prefsBtn.setBackgroundResource(R.drawable.blue_selector);
		prefsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showActionBarPopup(v, optionNames, optionListener);
			}
		});
		ImageButton back = (ImageButton) findViewById(R.id.editorBack);
		back.setBackgroundResource(R.drawable.blue_selector);
		back.setImageResource(R.drawable.ic_tab_workout_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.editorBackText)).setText(R.string.routine_editor);

		((Button) findViewById(R.id.routineAddExercise)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FitAppRoutineEditorActivity.this, FitAppExerciseSelectionActivity.class);
				startActivityForResult(i, REQUEST_EXERCISE);
			}
		});
		((Button) findViewById(R.id.routineSave)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateRoutineAndSave();
			}
		});

		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitial.loadAd(new AdRequest.Builder().build());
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

	@Override
	public void onBackPressed() {
		// Leaving by back always reports RESULT_OK.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key names here must match the ones read back in onCreate.
		outState.putParcelableArrayList("routineContents", routineItems);
		outState.putString("nameText", name.getText().toString());
		outState.putInt("loadRoutine", routineLoaded);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super is not called. On back or any other result nothing is added.
		if (requestCode == REQUEST_EXERCISE && resultCode == RESULT_OK) {
			// If the extra is absent the id is -1; AddExerciseTask then finds no catalogue row,
			// returns null and adds nothing.
			new AddExerciseTask().execute(data.getIntExtra("exerciseSelected", -1));
		}
	}

	private void showActionBarPopup(View v, String[] data, AdapterView.OnItemClickListener clickListener) {
		View popupView = getLayoutInflater().inflate(R.layout.actionbar_popup, null);
		ListView listView = (ListView) popupView.findViewById(R.id.listPopup);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.actionbar_text, data));
		listView.setOnItemClickListener(clickListener);
		// The view is measured before display because the PopupWindow needs a pixel width, which
		// is taken from the measured content.
		popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// The last argument makes the window focusable, so it takes touches and key events while
		// it is shown.
		popupWindow = new PopupWindow(popupView, popupView.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_rect));
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(v);
	}

	/**
	 * true loads the chosen template into the editor; false deletes it.
	 */
	private void showRoutineList(final boolean loadOrRemove) {
		// With no templates loaded, including before the loader's first result, only a toast is
		// shown.
		if (!routineAdapter.isEmpty()) {
			new AlertDialog.Builder(this).setAdapter(routineAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// The dialog rows follow cursor order, so moving to the clicked index and
					// reading column 0 yields that template's _id.
					Cursor c = routineAdapter.getCursor();
					c.moveToPosition(item);
					if (loadOrRemove) {
						new GetRoutineTask().execute(c.getInt(0));
					} else {
						new RemoveRoutineTask().execute(c.getInt(0));
					}
				}
			}).create().show();
		} else {
			Toast.makeText(this, R.string.no_rout_found, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Saving needs a name and at least one exercise, each with its sets or its time set.
	 */
	protected void validateRoutineAndSave() {
		// The loop keeps the result false once it is false, and && skips isConfigured after the
		// first failure; for example, an empty name makes the result false before any exercise is
		// checked.
		boolean valid = !routineItems.isEmpty() && !name.getText().toString().equals("");
		for (ExerciseOnRoutine ex : routineItems) {
			valid = valid && isConfigured(ex);
		}
		if (valid) {
			new SaveRoutineTask().execute(name.getText().toString());
		} else {
			Toast.makeText(this, R.string.all_field_required, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A timed exercise needs a time; the others need sets that pass ExerciseSet.exerciseOk.
	 */
	private static boolean isConfigured(ExerciseOnRoutine ex) {
		// A timed exercise ignores its sets; a time of 0 counts as not configured.
		if (ex.getType() == ExerciseOnRoutine.TYPE_TIME)
			return ex.getTimeProg() > 0;
		// A null or empty set array fails, so an exercise just added from the catalogue does not
		// pass until it has sets.
		if (ex.getSetsProg() == null || ex.getSetsProg().length == 0)
			return false;
		for (ExerciseSet set : ex.getSetsProg()) {
			if (!set.exerciseOk(ex.getType()))
				return false;
		}
		return true;
	}

	/**
	 * Opens what the exercise at this position needs next: its time, its number of sets, or its
	 * sets.
	 */
	private void configureExercise(int position) {
		ExerciseOnRoutine ex = routineItems.get(position);
		// A non-timed exercise with no set array gets the set count first; that dialog then opens
		// the sets dialog itself.
		if (ex.getType() == ExerciseOnRoutine.TYPE_TIME)
			showTimeDialog(position);
		else if (ex.getSetsProg() == null)
			showNumberOfSetsDialog(position);
		else
			showSetsDialog(position);
	}

	/**
	 * Changing the number of sets keeps the first sets as they were and adds empty ones.
	 */
	private void showNumberOfSetsDialog(final int position) {
		final ExerciseOnRoutine ex = routineItems.get(position);
		// With no sets yet the dialog starts at 1.
		int current = ex.getSetsProg() == null ? 1 : ex.getSetsProg().length;
		EnterValueDialog dialog = new EnterValueDialog(this, EnterValueDialog.DIALOG_TYPE_MUSCLES, current);
		dialog.setOnValueSetListener(new EnterValueDialog.OnValueSetListener() {
			@Override
			public void onValueSet(int value) {
				// A value of 0 leaves the existing sets unchanged.
				if (value == 0)
					return;
				ExerciseSet[] sets = new ExerciseSet[value];
				// Worked example: 3 existing sets and a value of 5 keep sets 0 to 2 and add two
				// new ExerciseSet objects; a value of 2 keeps sets 0 and 1 and drops the third.
				for (int i = 0; i < value; i++) {
					sets[i] = ex.getSetsProg() != null && i < ex.getSetsProg().length
							? ex.getSetsProg()[i] : new ExerciseSet();
				}
				ex.setSetsProg(sets);
				mAdapter.notifyDataSetChanged();
				showSetsDialog(position);
			}
		});
		dialog.show();
	}

	private void showSetsDialog(int position) {
		ExerciseOnRoutine ex = routineItems.get(position);
		// Any type other than reps with weight, including reps only, opens the dialog in reps-only
		// mode.
		int mode = ex.getType() == ExerciseOnRoutine.TYPE_REPS_WEIGHT
				? ConfigureSetsDialog.MODE_REPS_WEIGHT : ConfigureSetsDialog.MODE_REPS_ONLY;
		// The dialog edits the exercise's array in place.
		ConfigureSetsDialog dialog = new ConfigureSetsDialog(this, mode, position, ex.getSetsProg());
		dialog.setOnSetConfiguredListener(new ConfigureSetsDialog.OnSetConfiguredListener() {
			@Override
			public void onSetConfigured(int position) {
				mAdapter.notifyDataSetChanged();
			}
		});
		dialog.show();
	}

	private void showTimeDialog(final int position) {
		final ExerciseOnRoutine ex = routineItems.get(position);
		// Worked example: a stored 95000 ms gives 95 seconds, so the dialog opens at 1 minute 35
		// seconds.
		int seconds = (int) (ex.getTimeProg() / 1000);
		EnterTimeDialog dialog = new EnterTimeDialog(this, EnterTimeDialog.DIALOG_TYPE_MINUTES, seconds / 60, seconds % 60);
		dialog.setOnTimeSetListener(new EnterTimeDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(int minutes, int secs) {
				// tiempoProg is stored in milliseconds.
				ex.setTimeProg(minutes * 60000L + secs * 1000L);
				mAdapter.notifyDataSetChanged();
			}
		});
		dialog.show();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only rows with esPlantilla = 1 are listed. _id comes first because showRoutineList reads
		// column 0 as the id.
		return new SQLiteCursorLoader(this, "rutinas", new String[] {"_id", "nombre"}, "esPlantilla = 1",
				null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor leaves closing the previous cursor to the loader, which owns it.
		routineAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		routineAdapter.swapCursor(null);
	}

	/**
	 * Reads the exercises of a routine with their programmed sets or time and, for a performed
	 * routine, the real ones. Weights are read in the units of the preference. Exercises whose
	 * catalogue row is gone are skipped.
	 */
	static List<ExerciseOnRoutine> readExercises(SQLiteDatabase db, int idRoutine, int unitsMode) {
		// Static and given its database, this touches no activity state, so it can run inside
		// doInBackground.
		List<ExerciseOnRoutine> list = new ArrayList<ExerciseOnRoutine>();
		String[] columns = {"idEjercicio", "numSetsProg", "repeticionesProg", "pesoProgKg", "pesoProgLbs", "tiempoProg",
				"repeticionesReal", "pesoRealKg", "pesoRealLbs", "tiempoReal"};
		// Column indexes used below: 0 is the exercise id, 1 the set count, 2 to 5 the programmed
		// values and 6 to 9 the real ones, in the order of columns.
		Cursor c = db.query("ejerciciosRutina", columns, "idRutina = ?", new String[] {Integer.toString(idRoutine)},
				null, null, null);
		while (c.moveToNext()) {
			// One catalogue query per exercise row supplies the name and the type that decides how
			// the remaining columns are read.
			Cursor e = db.query("ejercicios", new String[] {"nombre", "idTipoEjercicio"}, "_id = ?",
					new String[] {Integer.toString(c.getInt(0))}, null, null, null);
			// Without a catalogue row the exercise is not added, but its cursor is still closed
			// below.
			if (e.moveToFirst()) {
				ExerciseOnRoutine ex = new ExerciseOnRoutine(c.getInt(0), e.getInt(1));
				ex.setName(e.getString(0));
				ex.setIdRoutine(idRoutine);
				if (ex.getType() == ExerciseOnRoutine.TYPE_TIME) {
					ex.setTimeProg(c.getLong(5));
					ex.setTimeReal(c.getLong(9));
				} else {
					// Both arrays are sized from numSetsProg before the strings are split into
					// them.
					ex.initSetsProg(c.getInt(1));
					ex.initSetsReal(c.getInt(1));
					if (ex.getType() == ExerciseOnRoutine.TYPE_REPS_WEIGHT) {
						// With unitsMode 0 the kilogram columns 3 and 7 are read; otherwise the
						// pound columns 4 and 8 are read.
						ex.setsProgFromString(new String[] {c.getString(2), c.getString(unitsMode == UNITS_MODE_KG ? 3 : 4)});
						ex.setsRealFromString(new String[] {c.getString(6), c.getString(unitsMode == UNITS_MODE_KG ? 7 : 8)});
					} else {
						ex.setsProgFromString(new String[] {c.getString(2)});
						ex.setsRealFromString(new String[] {c.getString(6)});
					}
				}
				list.add(ex);
			}
			e.close();
		}
		c.close();
		return list;
	}

	/**
	 * Adds the exercise picked in the catalogue and opens its configuration. An exercise is in a
	 * routine once at most, because the perform screen finds its row by routine and exercise.
	 */
	private class AddExerciseTask extends AsyncTask<Integer, Void, ExerciseOnRoutine> {

		@Override
		protected ExerciseOnRoutine doInBackground(Integer... params) {
			// Runs off the main thread; the id comes from the picker's result.
			SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(getApplicationContext()).getReadableDatabase();
			Cursor c = db.query("ejercicios", new String[] {"nombre", "idTipoEjercicio"}, "_id = ?",
					new String[] {Integer.toString(params[0])}, null, null, null);
			ExerciseOnRoutine ex = null;
			// An unknown id, such as the -1 default, returns null.
			if (c.moveToFirst()) {
				ex = new ExerciseOnRoutine(params[0], c.getInt(1));
				ex.setName(c.getString(0));
			}
			c.close();
			return ex;
		}

		@Override
		protected void onPostExecute(ExerciseOnRoutine ex) {
			// A null result means nothing was found, and the list is left unchanged.
			if (ex == null)
				return;
			for (ExerciseOnRoutine item : routineItems) {
				// Items are compared by catalogue id only, so the same exercise cannot be added
				// twice.
				if (item.getIdEx() == ex.getIdEx()) {
					Toast.makeText(FitAppRoutineEditorActivity.this, R.string.ex_already_in_routine, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			routineItems.add(ex);
			mAdapter.notifyDataSetChanged();
			// The new item is last in the list, so its configuration starts at once.
			configureExercise(routineItems.size() - 1);
		}
	}

	/**
	 * Loads a template. Its id becomes routineLoaded, so the next save rewrites it.
	 */
	private class GetRoutineTask extends AsyncTask<Integer, Void, List<ExerciseOnRoutine>> {
		/**
		 * Both fields are set in doInBackground and read in onPostExecute, which AsyncTask runs
		 * after the background work.
		 */
		private int id;
		private String routineName = "";

		@Override
		protected List<ExerciseOnRoutine> doInBackground(Integer... params) {
			id = params[0];
			SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(getApplicationContext()).getReadableDatabase();
			Cursor c = db.query("rutinas", new String[] {"nombre"}, "_id = ?", new String[] {Integer.toString(id)},
					null, null, null);
			// If the template row is missing the name stays empty, but its exercises are still
			// read.
			if (c.moveToFirst())
				routineName = c.getString(0);
			c.close();
			return readExercises(db, id, unitsMode);
		}

		@Override
		protected void onPostExecute(List<ExerciseOnRoutine> list) {
			// From here on a save updates this id instead of inserting a new template.
			routineLoaded = id;
			name.setText(routineName);
			// The list is changed in place because mAdapter wraps this same instance.
			routineItems.clear();
			routineItems.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Writes the template and its exercises in one transaction, in the form the examples
	 * installer uses. An edited template keeps its id and gets its exercise rows written again.
	 * Returns false when anything failed.
	 */
	private class SaveRoutineTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// beginTransaction with endTransaction in finally means the writes are either all kept
			// or, when an exception skips setTransactionSuccessful, all rolled back.
			SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase();
			boolean saved = false;
			db.beginTransaction();
			try {
				ContentValues cv = new ContentValues();
				cv.put("nombre", params[0]);
				int id = routineLoaded;
				// An existing template has its name updated, and all its exercise rows are deleted
				// so the loop below can insert the current list; its esPlantilla is left as it is.
				if (id != 0) {
					String[] args = {Integer.toString(id)};
					db.update("rutinas", cv, "_id = ?", args);
					db.delete("ejerciciosRutina", "idRutina = ?", args);
				} else {
					cv.put("esPlantilla", 1);
					// insertOrThrow turns a failed insert into an exception, which lands in the
					// catch and returns false.
					id = (int) db.insertOrThrow("rutinas", null, cv);
				}
				for (ExerciseOnRoutine ex : routineItems) {
					// One ContentValues is reused, so it is cleared to stop values from the
					// previous exercise carrying over.
					cv.clear();
					cv.put("idRutina", id);
					cv.put("idEjercicio", ex.getIdEx());
					if (ex.getType() == ExerciseOnRoutine.TYPE_TIME) {
						cv.put("tiempoProg", ex.getTimeProg());
					} else {
						// validateRoutineAndSave checked every non-timed exercise for a non-empty
						// set array before starting this task.
						cv.put("numSetsProg", ex.getSetsProg().length);
						cv.put("repeticionesProg", ex.repsProgToString());
					}
					// Both weight columns are written: the one of the preferred units as entered and
					// the other converted.
					if (ex.getType() == ExerciseOnRoutine.TYPE_REPS_WEIGHT) {
						if (unitsMode == UNITS_MODE_KG) {
							cv.put("pesoProgKg", ex.weightProgToString());
							cv.put("pesoProgLbs", ex.weightProgToLbsString());
						} else {
							cv.put("pesoProgKg", ex.weightProgToKgString());
							cv.put("pesoProgLbs", ex.weightProgToString());
						}
					}
					db.insertOrThrow("ejerciciosRutina", null, cv);
				}
				db.setTransactionSuccessful();
				// Set only after every write succeeded; the catch leaves it false.
				saved = true;
			} catch (Exception e) {
				Log.d(getClass().getSimpleName(), "Error guardando rutina");
			} finally {
				db.endTransaction();
			}
			return saved;
		}

		@Override
		protected void onPostExecute(Boolean saved) {
			if (saved) {
				Toast.makeText(FitAppRoutineEditorActivity.this, R.string.routine_saved, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				// Finishing with RESULT_OK lets the caller know a template was written.
				finish();
			} else {
				Toast.makeText(FitAppRoutineEditorActivity.this, R.string.error_save_routine, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Deletes a template and its exercise rows together. Deleting the loaded one empties the
	 * editor.
	 */
	private class RemoveRoutineTask extends AsyncTask<Integer, Void, Void> {
		private int id;

		@Override
		protected Void doInBackground(Integer... params) {
			id = params[0];
			String[] args = {Integer.toString(id)};
			SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase();
			db.beginTransaction();
			try {
				// Both deletes share one transaction, so a template and its exercise rows go away
				// together.
				db.delete("rutinas", "_id = ?", args);
				db.delete("ejerciciosRutina", "idRutina = ?", args);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d(getClass().getSimpleName(), "Error eliminando rutina");
			} finally {
				db.endTransaction();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// Only the template open in the editor is cleared; deleting another leaves the current
			// edit as it is.
			if (id == routineLoaded) {
				routineLoaded = 0;
				name.setText("");
				routineItems.clear();
				mAdapter.notifyDataSetChanged();
			}
			Toast.makeText(FitAppRoutineEditorActivity.this, R.string.routine_deleted, Toast.LENGTH_SHORT).show();
			// The loader is restarted so the next load or delete list no longer shows the removed
			// template.
			getSupportLoaderManager().restartLoader(LOADER_ROUTINES, null, FitAppRoutineEditorActivity.this);
		}
	}

	/**
	 * Holds a row's child views so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView name, setsCount, sets;
		View setsRow;
		ImageView delete;
	}

	private class RoutineEditorAdapter extends ArrayAdapter<ExerciseOnRoutine> {
		private LayoutInflater inflater;

		public RoutineEditorAdapter(Context context, List<ExerciseOnRoutine> list) {
			super(context, R.layout.routine_editor_item, list);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view, and its holder is stored
			// as the view's tag.
			if (v == null) {
				v = inflater.inflate(R.layout.routine_editor_item, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) v.findViewById(R.id.routineItemName);
				holder.setsRow = v.findViewById(R.id.routineItemSetsRow);
				holder.setsCount = (TextView) v.findViewById(R.id.routineItemSetsCount);
				holder.sets = (TextView) v.findViewById(R.id.routineItemSets);
				holder.delete = (ImageView) v.findViewById(R.id.routineItemDelete);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// The listeners are set again on every bind because a recycled row can show a
			// different position; each captures the current one.
			final int pos = position;
			ExerciseOnRoutine ex = getItem(position);
			holder.name.setText(ex.getName());
			// Timed exercises hide the set row, since they have only a time.
			holder.setsRow.setVisibility(ex.getType() == ExerciseOnRoutine.TYPE_TIME ? View.GONE : View.VISIBLE);
			// Shows 0 when the exercise has no sets yet.
			holder.setsCount.setText(Integer.toString(ex.getSetsProg() == null ? 0 : ex.getSetsProg().length));
			// Unconfigured items show a prompt, and tapping it starts configureExercise.
			if (isConfigured(ex))
				holder.sets.setText(ex.getAsSpannable(FitAppRoutineEditorActivity.this, false), TextView.BufferType.SPANNABLE);
			else
				holder.sets.setText(R.string.routine_tap_to_configure);
			holder.setsCount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showNumberOfSetsDialog(pos);
				}
			});
			holder.sets.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					configureExercise(pos);
				}
			});
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removal is by position in the shared list; notifyDataSetChanged then rebinds
					// the rows so each listener gets its new position.
					routineItems.remove(pos);
					notifyDataSetChanged();
				}
			});
			return v;
		}
	}
}
