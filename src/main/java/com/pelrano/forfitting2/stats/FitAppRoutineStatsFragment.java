/*
 * Charts how one exercise's logged results changed over a chosen span of days, drawn as a line
 * chart with the percent change from first to last point. A loader reads the exercise table to
 * learn the chosen exercise's name and type. A background task, started on view creation and on
 * each seek bar move, gathers the routines in the date window and merges sporadic exercises into
 * them by calendar day. The two finish in either order, so each checks typeSelected (-1 until the
 * loader reports) and routinesOnChart before calling drawChart. The category dialog picks which
 * measure is plotted and redraws.
 */
package com.pelrano.forfitting2.stats;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.home.FitAppHomeTabsActivity;
import com.pelrano.forfitting2.model.routine.ExerciseOnRoutine;
import com.pelrano.forfitting2.model.routine.FitAppRoutine;
import com.pelrano.forfitting2.routine.exercises.FitAppExerciseSelectionActivity;
import com.pelrano.forfitting2.stats.log.FitAppRoutineLogActivity;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;
import com.pelrano.forfitting2.util.loader.SQLiteCursorLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class FitAppRoutineStatsFragment extends Fragment implements
		OnSeekBarChangeListener, OnClickListener,
		LoaderCallbacks<Cursor> {

	/**
	 * Chart category codes held in categorySelected. Codes 0 to 6 double as indices into
	 * CATEGORY_REPS_WEIGHT in the same order. TIME and REPS lie past that array and are set only
	 * for time and reps-only exercises. MILLIS_TO_SEC is a divisor, not a category.
	 */
	private final static int TIME = 7;
	private final static int ONLY_REPS = 1;
	private final static int ONLY_WEIGHT = 0;
	private final static int MILLIS_TO_SEC = 1000;
	private final static int REPS_AND_WEIGHT = 2;
	private final static int ONLY_WEIGHT_MAX = 3;
	private final static int REPS_AND_WEIGHT_MAX = 4;
	private final static int ONLY_AV_WEIGHT = 5;
	private final static int REPS_AND_AV_WEIGHT = 6;
	private final static int REPS = 8;

	/**
	 * Resource ids for the category dialog rows, one array per exercise type; changeCategories
	 * turns the matching array into the dialog adapter.
	 */
	private final static int[] CATEGORY_TIME = {
		R.string.category_time
	};

	private final static int[] CATEGORY_REPS = { R.string.category_reps };

	private final static int[] CATEGORY_REPS_WEIGHT = {
			R.string.category_weight, R.string.category_reps,
			R.string.category_reps_weight, R.string.category_weight_max,
			R.string.category_reps_weight_max, R.string.category_av_weight,
			R.string.category_reps_av_weight };

	/**
	 * Seek bar labels indexed by progress 0 to 7, matching the eight day spans in
	 * obtainTimeIntervals.
	 */
	private final static int[] timeSelected = { R.string.seek_days_0,
			R.string.seek_days_1, R.string.seek_days_2, R.string.seek_days_3,
			R.string.seek_days_4, R.string.seek_days_5, R.string.seek_days_6,
			R.string.seek_days_7 };

	// Interfaz
	private SeekBar dateBar;
	/**
	 * outline shows the percent change text, and is blank when there are too few points.
	 */
	private TextView textProgress, outline;
	private Button exercise, category;
	private ArrayAdapter<CharSequence> adapter;
	private FrameLayout chartContainer;
	/**
	 * The view currently in chartContainer; drawChart removes it before adding a new one.
	 */
	private GraphicalView chart;
	// Logic
	private int typeSelected, lastInterval, categorySelected;
	/**
	 * 0 reads the Kg weight columns and labels the axis Kg; any other value reads the Lbs columns.
	 */
	private int unitsMode;
	/**
	 * Tops of the left and right y axes, already widened by 1.2 when the series builders finish.
	 */
	private float maxValueScale0 = 0f, maxValueScale1 = 0f;
	/**
	 * Routines in the current window in date order. The background task fills it, and drawing and
	 * the log screen read it; a point's x value is its index here.
	 */
	private ArrayList<FitAppRoutine> routinesOnChart;
	
	// Listeners
	private OnClickListener exSelectorListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Started through the activity with request code 5, so the result goes to the
			// activity's onActivityResult rather than to this fragment; statsExerciseId lives on
			// that activity.
			Intent i = new Intent(getActivity(),
					FitAppExerciseSelectionActivity.class);
			getActivity().startActivityForResult(i, 5);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		routinesOnChart = new ArrayList<FitAppRoutine>();
		
		// Adquiere el estado de preferencia actual
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	// The preference is stored as a string, so it is parsed; a missing value defaults to "0",
    	// the Kg mode.
    	unitsMode = Integer.valueOf(preferences.getString(getString(R.string.preference_units_key), "0"));
		
		if (savedInstanceState != null) {
			lastInterval = savedInstanceState.getInt(
					"lastTimeInterval");
			typeSelected = savedInstanceState.getInt("typeSelected");
		}else{
			lastInterval = 0;
			// -1 marks the exercise type as unknown until onLoadFinished reads it, which holds
			// back drawing from the task.
			typeSelected = -1;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// categorySelected is restored here rather than in onCreate; changeCategories may still
		// override it once the type is known.
		if (savedInstanceState != null)
			categorySelected = savedInstanceState.getInt("categorySelected");
		else
			categorySelected = 0;
		
		View v = inflater.inflate(R.layout.fragment_chart, null);

		dateBar = (SeekBar) v.findViewById(R.id.fragment_chart_seek_date);
		dateBar.setOnSeekBarChangeListener(this);
		textProgress = (TextView) v
				.findViewById(R.id.fragment_chart_seek_progress);
		textProgress.setText(getString(timeSelected[0]));
		outline = (TextView) v.findViewById(R.id.fragment_chart_outline);

		chartContainer = (FrameLayout) v
				.findViewById(R.id.fragment_chart_container);

		exercise = (Button) v.findViewById(R.id.fragment_chart_exercise);
		exercise.setVisibility(View.VISIBLE);
		exercise.setOnClickListener(exSelectorListener);

		category = (Button) v.findViewById(R.id.fragment_chart_category);
		category.setOnClickListener(this);
		category.setEnabled(false);

		ImageView seeLog = (ImageView) v.findViewById(R.id.fragment_chart_log);
		seeLog.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), FitAppRoutineLogActivity.class);
				intent.putParcelableArrayListExtra("routines", routinesOnChart);
				intent.putExtra("typeSelected", typeSelected);
				// statsExerciseId is read from the host activity, so this fragment must sit in a
				// FitAppHomeTabsActivity; the same cast appears wherever the id is needed.
				intent.putExtra("idSelected", ((FitAppHomeTabsActivity)getActivity()).statsExerciseId);
				startActivity(intent);
			}
		});
		
		// Loader id 2 reads the exercise table alongside the task started next, and either may
		// finish first.
		getLoaderManager().initLoader(2, null, this);
		
		// Starts the routine query for the restored or default span; the seek bar listener starts
		// a new one for each later change.
		obtainTimeIntervals(lastInterval);
		
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keys must match those read in onCreate and onCreateView.
		outState.putInt("lastTimeInterval", lastInterval);
		outState.putInt("typeSelected", typeSelected);
		outState.putInt("categorySelected", categorySelected);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		// Column order matters: onLoadFinished reads id, name and type at indices 0, 1 and 2.
		String projection[] = { "_id", "nombre", "idTipoEjercicio" };
		SQLiteCursorLoader loader = new SQLiteCursorLoader(getActivity(),
				"ejercicios", projection, null, null, null, null, null);
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (cursor.getCount() > 0) {
			String name = null;
			// A stored id of -1 means no exercise has been chosen yet, so the first row becomes
			// the chosen one and its id is written back to the activity. Otherwise the rows are
			// scanned for the stored id. If none matches, name stays null and typeSelected keeps
			// its last value.
			if (((FitAppHomeTabsActivity) getActivity()).statsExerciseId != -1) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					if (cursor.getInt(0) == ((FitAppHomeTabsActivity) getActivity()).statsExerciseId) {
						name = cursor.getString(1);
						typeSelected = cursor.getInt(2);
						break;
					}
					cursor.moveToNext();
				}
			} else {
				cursor.moveToFirst();
				((FitAppHomeTabsActivity) getActivity()).statsExerciseId = cursor.getInt(0);
				name = cursor.getString(1);
				typeSelected = cursor.getInt(2);
			}
			exercise.setText(name);
			
			changeCategories();
			// The routines may have loaded first, while the type was still unknown.
			if (!routinesOnChart.isEmpty())
				drawChart();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}

	/**
	 * Builds the dialog adapter and button label for typeSelected and puts categorySelected in
	 * range for that type.
	 */
	private void changeCategories() {
		String[] categories;
		// Reps and weight have both columns, only reps has reps, and time has time only, matching
		// how doInBackground reads each type.
		switch (typeSelected) {
		case ExerciseOnRoutine.TYPE_REPS_WEIGHT:
			categories = new String[CATEGORY_REPS_WEIGHT.length];
			for (int i = 0; i < CATEGORY_REPS_WEIGHT.length; i++)
				categories[i] = getString(CATEGORY_REPS_WEIGHT[i]);
			adapter = new ArrayAdapter<CharSequence>(getActivity(),
					R.layout.dropdown_text, categories);
			// Any code above REPS_AND_WEIGHT_MAX falls back to 0, total weight. For example, a
			// TIME (7) or REPS (8) code left from another exercise type becomes 0.
			if(categorySelected > REPS_AND_WEIGHT_MAX)
				categorySelected = 0;
			category.setText(categories[categorySelected]);
			break;
		case ExerciseOnRoutine.TYPE_ONLY_REPS:
			categories = new String[CATEGORY_REPS.length];
			for (int i = 0; i < CATEGORY_REPS.length; i++)
				categories[i] = getString(CATEGORY_REPS[i]);
			adapter = new ArrayAdapter<CharSequence>(getActivity(),
					R.layout.dropdown_text, categories);
			category.setText(categories[0]);
			// The single row is labelled from index 0, but the code stored is REPS, which
			// drawChart and processMainLine handle as its own case.
			categorySelected = REPS;
			break;
		case ExerciseOnRoutine.TYPE_TIME:
			categories = new String[CATEGORY_TIME.length];
			for(int i=0;i<CATEGORY_TIME.length;i++)
				categories[i] = getString(CATEGORY_TIME[i]);
			adapter = new ArrayAdapter<CharSequence>(getActivity(),
					R.layout.dropdown_text, categories);
			category.setText(categories[0]);
			categorySelected = TIME;
			break;
		}

		// Enabled only once a type is known, since the dialog needs the adapter built above.
		category.setEnabled(true);
	}

	/**
	 * Maps seek progress to how many days back the window starts: 0 to 7 give 7, 10, 14, 21, 30,
	 * 60, 90 and 180 days, all ending now. Any other value leaves both ends at the current time.
	 */
	private void obtainTimeIntervals(int selectedProgress) {

		Calendar calendar = Calendar.getInstance();
		long maxTime = calendar.getTimeInMillis();
		switch (selectedProgress) {
		case 0:
			// Ultima semana
			calendar.add(Calendar.DAY_OF_YEAR, -7);
			break;
		case 1:
			calendar.add(Calendar.DAY_OF_YEAR, -10);
			break;
		case 2:
			// Ultimas dos semanas
			calendar.add(Calendar.DAY_OF_YEAR, -14);
			break;
		case 3:
			calendar.add(Calendar.DAY_OF_YEAR, -21);
			break;
		case 4:
			// Ultimo mes
			calendar.add(Calendar.DAY_OF_YEAR, -30);
			break;
		case 5:
			calendar.add(Calendar.DAY_OF_YEAR, -60);
			break;
		case 6:
			calendar.add(Calendar.DAY_OF_YEAR, -90);
			break;
		case 7:
			calendar.add(Calendar.DAY_OF_YEAR, -180);
			break;
		default:
			break;
		}

		long minTime = calendar.getTimeInMillis();

		// Times are passed as epoch milliseconds and compared directly with the fecha column in
		// doInBackground.
		new ExercisesOnTimeIntervalTask().execute(minTime, maxTime);
	}

	/**
	 * Builds the list of dated routines for the window off the UI thread, then hands it to the
	 * fragment in onPostExecute.
	 */
	private class ExercisesOnTimeIntervalTask extends
			AsyncTask<Long, Void, List<FitAppRoutine>> {

		/**
		 * Reads routines with esPlantilla = 0 whose fecha lies in the window, oldest first, and
		 * fills each with its exercises. It then reads sporadic exercises in the same window,
		 * groups them by day and merges those groups into the routine list by date. With no
		 * routines, the sporadic groups alone are returned.
		 */
		@Override
		protected List<FitAppRoutine> doInBackground(Long... param) {
			long minTime = param[0];
			long maxTime = param[1];

			SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(getActivity())
					.getReadableDatabase();

			// Obtiene rutinas y ejercicios durante el periodo de tiempo
			// seleccionado
			String[] projection = { "_id", "fecha" };
			// Column indices used below: 0 is the exercise id and 1 the set count. 2 to 5 are
			// programmed reps, Kg, Lbs and time, and 6 to 9 are the real ones in the same order.
			String[] projExercises = { "idEjercicio", "numSetsProg",
					"repeticionesProg", "pesoProgKg","pesoProgLbs", "tiempoProg",
					"repeticionesReal", "pesoRealKg", "pesoRealLbs","tiempoReal" };
			String r = "esPlantilla = 0 and fecha >= " + minTime
					+ " and fecha <= " + maxTime;
			String orderBy = "fecha ASC";

			Cursor routineCursor = db.query("rutinas", projection, r, null,
					null, null, orderBy);

			Cursor exerciseCursor;
			ExerciseOnRoutine exercise;
			FitAppRoutine routine;
			List<ExerciseOnRoutine> lista;
			List<FitAppRoutine> list = new ArrayList<FitAppRoutine>();
			String[] data;

			// Itera por las rutinas añadiendo los ejercicios que la componen
			while (routineCursor.moveToNext()) {
				// Routine id and fecha come from the cursor; the third argument is passed empty.
				routine = new FitAppRoutine(routineCursor.getInt(0),
						routineCursor.getLong(1), ""); // No se necesita el
														// Uri

				int routineSelected = routineCursor.getInt(0);
				exerciseCursor = db.query("ejerciciosRutina", projExercises,
						"idRutina = " + routineSelected, null, null, null,
						null);

				lista = new ArrayList<ExerciseOnRoutine>();
				while (exerciseCursor.moveToNext()) {
					exercise = new ExerciseOnRoutine(""); // No se necesita el
															// Uri
					exercise.setIdEx(exerciseCursor.getInt(0));
					// The exercise rows carry no type, so a separate query on the exercise table
					// sets name and type. If the id has no row, no type is set here.
					searchForExercise(db, exercise);
					// Depende del tipo de ejercicio, unos campos y tipo de
					// matriz u otros
					switch (exercise.getType()) {
					case ExerciseOnRoutine.TYPE_REPS_WEIGHT:
						int numSets = exerciseCursor.getInt(1);
						
						// Both set arrays are sized before the FromString calls fill them; data
						// holds reps then weight, with the weight column chosen by unitsMode.
						exercise.initSetsProg(numSets);
						exercise.initSetsReal(numSets);
						
						data = new String[2];
						data[0] = exerciseCursor.getString(2);
						data[1] = unitsMode == 0 ? exerciseCursor.getString(3) : exerciseCursor.getString(4);
						exercise.setsProgFromString(data);

						data[0] = exerciseCursor.getString(6);
						data[1] = unitsMode == 0 ? exerciseCursor.getString(7) : exerciseCursor.getString(8);
						exercise.setsRealFromString(data);

						exercise.removeNullSets(ExerciseOnRoutine.TYPE_REPS_WEIGHT);

						// No se insertan los ejercicios sin cumplimentar
						// realmente
						if (exercise.getSetsReal() != null)
							lista.add(exercise);
						break;
					case ExerciseOnRoutine.TYPE_ONLY_REPS:
							numSets = exerciseCursor.getInt(1);
							
							exercise.initSetsProg(numSets);
							exercise.initSetsReal(numSets);
							
							data = new String[1];
							data[0] = exerciseCursor.getString(2);
							exercise.setsProgFromString(data);
	
							data[0] = exerciseCursor.getString(6);
							exercise.setsRealFromString(data);
	
							exercise.removeNullSets(ExerciseOnRoutine.TYPE_ONLY_REPS);
	
							// No se insertan los ejercicios sin cumplimentar
							// realmente
							if (exercise.getSetsReal() != null)
								lista.add(exercise);
						break;
					case ExerciseOnRoutine.TYPE_TIME:
						// Time exercises keep single millisecond values, and a real time of 0
						// keeps the exercise out of the list.
						exercise.setTimeProg(exerciseCursor.getLong(5));
						exercise.setTimeReal(exerciseCursor.getLong(9));
						// No se insertan los ejercicios sin cumplimentar
						// realmente
						if (exercise.getTimeReal()!=0)
							lista.add(exercise);
						break;
					}
				}
				exerciseCursor.close();

				routine.setExercises(lista);

				// Each routine is added even if lista ended empty, so an in-window routine without
				// the charted exercise still gets a slot and an x index.
				list.add(routine);
			}
			routineCursor.close();

			// Obtiene ejercicios esporadicos durante el periodo de tiempo
			// seleccionado
			projection = new String[] { "idEjercicio", "fecha", "numSets",
					"repeticiones", "pesoKg","pesoLbs", "tiempo" };
			r = "fecha >= " + minTime + " and fecha <= " + maxTime;
			orderBy = "fecha ASC";

			// Sporadic columns: 0 exercise id, 1 fecha, 2 set count, 3 reps, 4 and 5 weight in Kg
			// and Lbs, 6 time. Only real values exist here, and unlike routine exercises none are
			// filtered for being empty.
			Cursor exSpCursor = db.query("ejerciciosEsporadicos", projection, r,
					null, null, null, orderBy);

			FitAppRoutine rout;
			ExerciseOnRoutine ex;
			List<ExerciseOnRoutine> exs;
			List<FitAppRoutine> spList = new ArrayList<FitAppRoutine>();
			while (exSpCursor.moveToNext()) {
				exs = new ArrayList<ExerciseOnRoutine>();

				// Each sporadic row becomes a one-exercise routine with id 0, dated by its own
				// fecha; combineSpExercises then folds rows of the same day together.
				rout = new FitAppRoutine(0, exSpCursor.getLong(1), ""); // No se
																		// necesita
																		// el
																		// Uri
				ex = new ExerciseOnRoutine(""); // No se necesita el
												// Uri
				ex.setIdEx(exSpCursor.getInt(0));
				searchForExercise(db, ex);

				// Depende del tipo de ejercicio, unos campos y tipo de
				// matriz u otros
				switch (ex.getType()) {
				case ExerciseOnRoutine.TYPE_REPS_WEIGHT:
					int numSets = exSpCursor.getInt(2);
					
					ex.initSetsReal(numSets);

					data = new String[2];
					data[0] = exSpCursor.getString(3);
					data[1] = unitsMode == 0 ? exSpCursor.getString(4) : exSpCursor.getString(5);
					ex.setsRealFromString(data);
					break;
				case ExerciseOnRoutine.TYPE_ONLY_REPS:
					numSets = exSpCursor.getInt(2);
					
					ex.initSetsReal(numSets);

					data = new String[1];
					data[0] = exSpCursor.getString(3);
					ex.setsRealFromString(data);
					break;
				case ExerciseOnRoutine.TYPE_TIME:
					ex.setTimeReal(exSpCursor.getLong(6));
					break;
				}
				exs.add(ex);
				rout.setExercises(exs);

				combineSpExercises(rout, spList);
			}
			exSpCursor.close();

			// mixRoutines inserts into list in place, so list stays the object returned.
			if (!list.isEmpty()) {
				if (!spList.isEmpty()) {
					// Merge de las listas
					mixRoutines(list, spList);
				}
			} else {
				if (!spList.isEmpty())
					list = spList;
			}

			return list;
		}

		/**
		 * Sporadic rows arrive in ascending fecha, so only the last group can share the new row's
		 * day. On a day, month and year match in the default time zone the exercises join that
		 * group; otherwise a new group starts. For example, rows at 09:00 and 18:00 on one day
		 * yield one group with two exercises.
		 */
		protected void combineSpExercises(FitAppRoutine spRout,
				List<FitAppRoutine> exSpList) {
			if (!exSpList.isEmpty()) {
				Calendar calendar = Calendar.getInstance();
				Calendar calendarAux = Calendar.getInstance();
				calendar.setTimeInMillis(spRout.getRoutineTime());

				FitAppRoutine spRoutine = exSpList.get(exSpList.size() - 1);

				calendarAux.setTimeInMillis(spRoutine.getRoutineTime());

				if (calendarAux.get(Calendar.DAY_OF_MONTH) == calendar
						.get(Calendar.DAY_OF_MONTH)
						&& calendarAux.get(Calendar.MONTH) == calendar
								.get(Calendar.MONTH)
						&& calendarAux.get(Calendar.YEAR) == calendar
								.get(Calendar.YEAR)) {

					spRoutine.getExercises().addAll(spRout.getExercises());
				} else {
					exSpList.add(spRout);
				}
			} else {
				exSpList.add(spRout);
			}
		}

		/**
		 * Walks both lists in date order, with pos as a cursor into routines that never moves
		 * back. For each sporadic group it finds the first routine on a later day. If the routine
		 * just before that is on the same day the exercises join it; otherwise the group is
		 * inserted there. Example: routines on days 3 and 5 with groups on days 1, 5 and 8 give
		 * day 1 at the front, day 5 merged, day 8 appended: 1, 3, 5, 8.
		 */
		protected void mixRoutines(List<FitAppRoutine> routines,
				List<FitAppRoutine> exSpList) {
			Calendar calendar = Calendar.getInstance();
			Calendar calendarAux = Calendar.getInstance();
			List<ExerciseOnRoutine> al;
			List<FitAppRoutine> routineList;
			FitAppRoutine routine;

			int pos = 0;
			int i = 0;
			for (FitAppRoutine spRoutine : exSpList) {
				calendar.setTimeInMillis(spRoutine.getRoutineTime());

				// routineList is the same list object as routines, so inserts below are seen by
				// the next search, and listSize is taken again on each pass.
				routineList = routines;

				int listSize = routineList.size();
				// Busca la primera rutina de un dia posterior al ejercicio
				// esporadico
				for (int j = pos; j < listSize; j++) {
					routine = routineList.get(j);

					calendarAux.setTimeInMillis(routine.getRoutineTime());

					// The three conditions together test that the routine's day is strictly after
					// the sporadic day, in year, month, day order. If no routine qualifies, pos
					// becomes listSize. If the loop does not run because pos already equals the
					// size, pos keeps that value.
					if ((calendarAux.get(Calendar.YEAR) > calendar
							.get(Calendar.YEAR))
							|| (calendarAux.get(Calendar.YEAR) >= calendar
									.get(Calendar.YEAR) && calendarAux
									.get(Calendar.MONTH) > calendar
									.get(Calendar.MONTH))
							|| (calendarAux.get(Calendar.YEAR) >= calendar
									.get(Calendar.YEAR) && calendarAux
									.get(Calendar.MONTH) >= calendar
									.get(Calendar.MONTH) && calendarAux
									.get(Calendar.DAY_OF_MONTH) > calendar
									.get(Calendar.DAY_OF_MONTH))) {
						pos = j;
						break;
					} else if (j == listSize - 1)
						pos = listSize;
				}

				// Every routine is on a later day, so the group goes first and the search
				// continues from index 1.
				if (pos == 0) {
					routines.add(0, spRoutine);
					pos = 1;
				} else if (pos == listSize) {
					// No later routine exists. The group merges into the last routine when it
					// falls on that day. Otherwise it and every remaining group, from i onward,
					// are appended in order and the walk ends, since all of them come after the
					// last routine.
					routine = routineList.get(pos - 1);

					calendarAux.setTimeInMillis(routine.getRoutineTime());

					if (calendarAux.get(Calendar.DAY_OF_MONTH) == calendar
							.get(Calendar.DAY_OF_MONTH)
							&& calendarAux.get(Calendar.MONTH) == calendar
									.get(Calendar.MONTH)
							&& calendarAux.get(Calendar.YEAR) == calendar
									.get(Calendar.YEAR)) {
						al = routine.getExercises();
						al.addAll(spRoutine.getExercises());
					} else {
						int exListSize = exSpList.size();
						for (int k = i; k < exListSize; k++)
							routines.add(exSpList.get(k));
						break;
					}
				} else {
					// A later routine sits at pos, and the one before it may share the day.
					// Inserting moves that later routine to pos + 1, so pos is advanced to keep
					// pointing at it.
					routine = routineList.get(pos - 1);

					calendarAux.setTimeInMillis(routine.getRoutineTime());

					if (calendarAux.get(Calendar.DAY_OF_MONTH) == calendar
							.get(Calendar.DAY_OF_MONTH)
							&& calendarAux.get(Calendar.MONTH) == calendar
									.get(Calendar.MONTH)
							&& calendarAux.get(Calendar.YEAR) == calendar
									.get(Calendar.YEAR)) {
						al = routine.getExercises();
						al.addAll(spRoutine.getExercises());
					} else {
						routines.add(pos, spRoutine);
						pos++;
					}
				}
				// i counts the groups handled so far, giving the start index for the bulk append
				// above.
				i++;
			}
		}

		@Override
		protected void onPostExecute(List<FitAppRoutine> list) {

			// A page left before the search ends has no chart to draw.
			if (!isAdded())
				return;
			if (!list.isEmpty()) {
				
				// The result is copied into the existing routinesOnChart object, the same one
				// passed to the log screen.
				routinesOnChart.clear();
				for(FitAppRoutine routine : list)
					routinesOnChart.add(routine);
				
				// typeSelected stays -1 until the exercise list has loaded, and no chart can be
				// built before then: onLoadFinished draws it.
				if (typeSelected != -1)
					drawChart();
				
			}
		}

		/**
		 * Fills name and type from the exercise table row whose _id equals the exercise's id; if
		 * no row matches, both stay unchanged.
		 */
		protected void searchForExercise(SQLiteDatabase db,
				ExerciseOnRoutine exercise) {
			String[] projection = { "_id", "nombre", "idTipoEjercicio" };
			Cursor c = db.query("ejercicios", projection, "_id = "
					+ exercise.getIdEx(), null, null, null, null);

			if (c.getCount() > 0) {
				c.moveToFirst();
				exercise.setName(c.getString(1));
				exercise.setType(c.getInt(2));
			}
			c.close();
		}
	}

	/**
	 * Rebuilds the chart from routinesOnChart for the current category. The old view is removed
	 * first, so with fewer than two points the container is left empty and the outline blank.
	 * Categories that pair reps with a weight measure get two y scales: weight on the left in blue
	 * and total reps on the right in red.
	 */
	protected synchronized void drawChart() {
		chartContainer.removeView(chart);
		int scaleNumber;
		int colors[] = { Color.BLUE, Color.RED };

		if (categorySelected == REPS_AND_WEIGHT ||categorySelected == REPS_AND_WEIGHT_MAX
				|| categorySelected == REPS_AND_AV_WEIGHT)
			scaleNumber = 2;
		else
			scaleNumber = 1;

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(
				scaleNumber);
		for (int i = 0; i < scaleNumber; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setLineWidth(3);
			renderer.addSeriesRenderer(r);
		}
		
		
		renderer.setAxisTitleTextSize(15);
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(15);
		renderer.setMargins(new int[] { 10, 20, 15, 20 });
		renderer.setAxesColor(Color.BLACK);
		renderer.setLabelsColor(Color.BLACK);
		
		// x values are list indices, so no x labels are drawn and the x title shows the date span
		// instead.
		renderer.setXLabels(0);
		renderer.setYLabels(10);
		renderer.setShowGrid(false);
		renderer.setApplyBackgroundColor(true);
		renderer.setFitLegend(true);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setXLabelsAlign(Align.LEFT);
		renderer.setYLabelsAlign(Align.LEFT,0);
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		renderer.setZoomButtonsVisible(false);
		
		renderer.setTextTypeface(null, Typeface.BOLD);
		renderer.setYLabelsColor(0, Color.BLACK);
		
		String title;

		// Axis and legend title: Reps for both reps codes, seconds for TIME, and the unit chosen
		// by unitsMode for every weight category.
		if (categorySelected == ONLY_REPS || categorySelected == REPS)
			title = "Reps";
		else {
			if (categorySelected == TIME)
				title = getString(R.string.seconds);
			else
				title = unitsMode == 0 ? "Kg" : "Lbs";
		}

		XYSeries series1 = processMainLine(title);
		int itemCount = series1.getItemCount();
		// showOutline needs a first and a last point and a line needs two, so one point or none
		// ends here.
		if(itemCount <= 1) {
			outline.setText("");
			return;
		}

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series1);

		// maxValueScale0 is set by processMainLine, which must run before this line.
		renderer.setYAxisMin(0, 0);
		renderer.setYAxisMax(maxValueScale0, 0);

		if (scaleNumber > 1) {
			renderer.setYLabelsColor(1, Color.BLACK);
			renderer.setYAxisAlign(Align.RIGHT, 1);
			renderer.setYLabelsAlign(Align.RIGHT, 1);

			// processRepsLine fills maxValueScale1, which sets the right axis top a few lines
			// later.
			XYSeries series2 = processRepsLine();
			dataset.addSeries(series2);

			renderer.setYAxisMin(0, 1);
			renderer.setYAxisMax(maxValueScale1, 1);
		}		
		
		int size = routinesOnChart.size();
		Locale appLocale = getResources().getConfiguration().locale;
				
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy",appLocale);
		Calendar calendar = Calendar.getInstance();
		// The date span runs from the first to the last routine in the window, which need not be
		// the routines holding the first and last plotted points.
		calendar.setTimeInMillis(routinesOnChart.get(0).getRoutineTime());
		String leftDate = formatter.format(calendar.getTime());
		calendar.setTimeInMillis(routinesOnChart.get(size-1).getRoutineTime());
		String rightDate = formatter.format(calendar.getTime());
			
		renderer.setXTitle(new StringBuilder(leftDate).append(" - ").append(rightDate).toString()); 
		
        // Cubic line chart with 0.3 smoothness; the view fills the container.
        chart = ChartFactory.getCubeLineChartView(getActivity(), dataset, renderer, 0.3f);
        chartContainer.addView(chart,new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        chartContainer.postInvalidate();

		showOutline(series1);
	}

	/**
	 * Builds scale 0's series with one point per routine whose value for the selected exercise is
	 * above zero, x being the routine's index, so skipped routines leave gaps rather than shifting
	 * later points. ONLY_WEIGHT and REPS_AND_WEIGHT plot the same total weight, as do the max pair
	 * and the average pair. The REPS_AND variants differ only by the second line that drawChart
	 * adds.
	 */
	private XYSeries processMainLine(String title) {
		int i;
		XYSeries points;
		FitAppRoutine routine;

		maxValueScale0 = 0f;

		points = new XYSeries(title, 0);
		int idSelected = ((FitAppHomeTabsActivity) getActivity()).statsExerciseId;

		float result;
		switch (categorySelected) {
		case ONLY_WEIGHT:

			for (i = 0; i < routinesOnChart.size(); i++) {
				routine = routinesOnChart.get(i);
				result = routine.getTotalWeight(idSelected);
				if (result > 0f) { // No se insertan los valores sin
													// pesar
					points.add(i, result);
					maxValueScale0 = result > maxValueScale0 ? result : maxValueScale0;
				}
			}
			break;
		case ONLY_REPS:
			for (i = 0; i < routinesOnChart.size(); i++) {
				routine = routinesOnChart.get(i);
				result = routine.getTotalReps(idSelected);
				if (result > 0f) { // No se insertan los valores sin
													// pesar
					points.add(i, result);
					maxValueScale0 = result > maxValueScale0 ? result : maxValueScale0;
				}
			}
			break;
		case REPS_AND_WEIGHT:
			for (i = 0; i < routinesOnChart.size(); i++) {
				routine = routinesOnChart.get(i);
				result = routine.getTotalWeight(idSelected);
				if (result > 0f) { // No se insertan los valores sin
													// pesar
					points.add(i, result);
					maxValueScale0 = result > maxValueScale0 ? result : maxValueScale0;
				}
			}
			break;
		case ONLY_WEIGHT_MAX:
			for (i = 0; i < routinesOnChart.size(); i++) {
				routine = routinesOnChart.get(i);
				result = routine.getMaxWeight(idSelected);
				if (result > 0f) { // No se insertan los valores sin
													// pesar
					points.add(i, result);
					maxValueScale0 = result > maxValueScale0 ? result : maxValueScale0;
				}
			}
			break;
		case REPS_AND_WEIGHT_MAX:
			for (i = 0; i < routinesOnChart.size(); i++) {
				routine = routinesOnChart.get(i);
				result = routine.getMaxWeight(idSelected);
				if (result > 0f) { // No se insertan los valores sin
													// pesar
					points.add(i, result);
					maxValueScale0 = result > maxValueScale0 ? result : maxValueScale0;
				}
			}
			break;
		case ONLY_AV_WEIGHT:
			for (i = 0; i < routinesOnChart.size(); i++) {
				routine = routinesOnChart.get(i);
				result = routine.getAverageWeight(idSelected);
				if (result > 0f) { // No se insertan los valores sin
													// pesar
					points.add(i, result);
					maxValueScale0 = result > maxValueScale0 ? result : maxValueScale0;
				}
			}
			break;
		case REPS_AND_AV_WEIGHT:
			for (i = 0; i < routinesOnChart.size(); i++) {
				routine = routinesOnChart.get(i);
				result = routine.getAverageWeight(idSelected);
				if (result > 0f) { // No se insertan los valores sin
													// pesar
					points.add(i, result);
					maxValueScale0 = result > maxValueScale0 ? result : maxValueScale0;
				}
			}
			break;
		case TIME:
			for (i = 0; i < routinesOnChart.size(); i++) {
				routine = routinesOnChart.get(i);
				// The int cast cuts milliseconds to whole seconds, so 90500 ms becomes 90;
				// anything under one second gives 0 and is skipped.
				result = (int) (routine.getTotalTime(idSelected) / MILLIS_TO_SEC);
				if (result > 0f) { // No se insertan los valores sin
													// pesar
					points.add(i, result);
					maxValueScale0 = result > maxValueScale0 ? result : maxValueScale0;
				}
			}
			break;
		case REPS:
			for (i = 0; i < routinesOnChart.size(); i++) {
				routine = routinesOnChart.get(i);
				result = routine.getTotalReps(idSelected);
				if (result > 0f) { // No se insertan los valores sin
													// pesar
					points.add(i, result);
					maxValueScale0 = result > maxValueScale0 ? result : maxValueScale0;
				}
			}
			break;
		}

		// Adds 20% headroom above the highest point; a peak of 50 gives an axis top of 60.
		maxValueScale0 *= 1.2f;

		return points;
	}

	/**
	 * Total reps per routine on scale 1, with the same index x values and zero skipping as the
	 * main line, so both lines align on routines.
	 */
	private XYSeries processRepsLine() {
		maxValueScale1 = 0f;
		
		FitAppRoutine routine;
		int result;
		int idSelected = ((FitAppHomeTabsActivity) getActivity()).statsExerciseId;

		XYSeries points = new XYSeries("Reps", 1);

		for (int i = 0; i < routinesOnChart.size(); i++) {
			routine = routinesOnChart.get(i);
			result = routine.getTotalReps(idSelected);
			if (result > 0) { // No se insertan los valores sin
								// pesar
				points.add(i, result);
				maxValueScale1 = result > maxValueScale1 ? result : maxValueScale1;
			}
		}

		maxValueScale1 *= 1.2f;

		return points;
	}

	/**
	 * Percent change from the first to the last plotted point. The first y is above zero because
	 * only positive values are added, so the division is defined. For example, 40 to 50 gives +25%
	 * in green and 50 to 40 gives -20% in red; DecimalFormat shows at most two decimals.
	 */
	private void showOutline(XYSeries series) {
		int size = series.getItemCount();
		float initialValue = (float) series.getY(0);
		float lastValue = (float) series.getY(size - 1);

		float percent = (lastValue - initialValue) / initialValue * 100;

		DecimalFormat df = new DecimalFormat("###.##");

		String outlineText = new StringBuilder(df.format(percent)).append("%")
				.toString();

		if (percent >= 0) {
			outline.setTextColor(Color.GREEN);
			outlineText = new StringBuilder("+").append(outlineText).toString();
		} else {
			outline.setTextColor(Color.RED);
		}
		outline.setText(outlineText);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// progress indexes timeSelected, so the bar's range must stay within its eight entries;
		// every change, by user or by code, starts a new query.
		textProgress.setText(getString(timeSelected[progress]));

		obtainTimeIntervals(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		// For reps-only and time exercises the adapter has one row, so only row 0 occurs there.
		// Row 0 picks the first category for typeSelected values 1, 2 and 3, and rows 2 to 6 show
		// a toast and return with the category unchanged. Any other row becomes categorySelected
		// directly, matching the CATEGORY_REPS_WEIGHT order.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					switch (typeSelected) {
					case 1:
						categorySelected = ONLY_WEIGHT;
						category
								.setText(getString(CATEGORY_REPS_WEIGHT[ONLY_WEIGHT]));
						break;
					case 2:
						categorySelected = REPS;
						category.setText(getString(CATEGORY_REPS[0]));
						break;
					case 3:
						categorySelected = TIME;
						category.setText(getString(CATEGORY_TIME[0]));
						break;
					}
				}else if(which == 2 || which == 3 || which == 4 || which == 5 || which == 6){					
					Toast.makeText(getActivity(), R.string.only_available_pro, Toast.LENGTH_SHORT).show();
					return;
				} else {
					categorySelected = which;
					category.setText(getString(CATEGORY_REPS_WEIGHT[categorySelected]));
				}
				
				// Without routines there is nothing to chart, so the dialog only updates the
				// label.
				if (!routinesOnChart.isEmpty())
					drawChart();
			}
		};

		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setAdapter(
				adapter, listener).create();
		dialog.show();
	}
}
