package com.pelrano.forfitting2.routine.exercises;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.model.routine.ExerciseOnRoutine;
import com.pelrano.forfitting2.model.routine.ExerciseSet;
import com.pelrano.forfitting2.util.Utils;
import com.pelrano.forfitting2.util.chronometer.Chronometer;
import com.pelrano.forfitting2.util.chronometer.ChronometerView;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;
import com.pelrano.forfitting2.util.loader.SQLiteCursorLoader;
import com.pelrano.forfitting2.util.view.SimpleWheelAdapter;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

/**
 * This activity can be reached in two ways:</br>
 * -A sporadic exercise, identified by the intent extra "exerciseId"; </br>
 * -An exercise on a routine, identified by the intent extra "routineId".</br>
 */
public class FitAppExercisePerformActivity extends FragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, ChronometerView.OnChronoStateChangedListener {

	/**
	 * The modes the activity runs in
	 */
	private static final int MODE_SPORADIC = 1, MODE_ROUTINE = 0;

	/**
	 * The number of items on the wheel pickers for reps and for integral and decimal weight parts.
	 */
	private static final int WEIGHT_LIMIT_KG = 1000, WEIGHT_LIMIT_LBS = 2200, LIMIT_FLOAT = 10, REPS_LIMIT = 100;

	/**
	 * Exercise types
	 */
	private static final int ROUTINE_TYPE_WEIGHT = 1, ROUTINE_TYPE_REPS = 2, ROUTINE_TYPE_TIME = 3;

	/**
	 * Units preference value for kilograms
	 */
	private static final int UNITS_MODE_KG = 0;

	/**
	 * A {@link Calendar} to store the date of a sporadic exercise performed.
	 */
	public Calendar calendar;

	/**
	 * The routine and exercise ids of a routine exercise, the id of a sporadic exercise and the set shown
	 */
	private int[] idRoutineIn = null;
	private int idExerciseIn;
	private int currentSet;
	
	/**
	 * True while the {@link Chronometer} is running
	 */	
	private boolean chronoStarted = false;

	/**
	 * Wheels to pick the reps and the integral and decimal weight parts
	 */
	private WheelView wheelReps = null, wheelWeight = null, wheelFloat = null;

	/**
	 * The two buttons to navigate through the sets and the text views to show exercise name and description
	 */
	private Button nextSet = null, prevSet = null;
	private TextView exerciseTitle, exerciseDesc;

	private ExerciseOnRoutine exercisePerforming;

	/**
	 * The activity runs in one of both screen modes depending on the reason for running it;
	 * unitsMode holds the weight units preference
	 */
	private int mode, unitsMode;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		SharedPreferences userData = getSharedPreferences("com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE);
		String language = userData.getString("language", "en");
		Utils.changeApplicationLanguage(getApplicationContext(), language);

		setContentView(R.layout.fragment_exerciser);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The units preference is stored as a string. "0" (UNITS_MODE_KG) selects kilograms, and
		// any other number selects pounds.
		unitsMode = Integer.valueOf(prefs.getString(getString(R.string.preference_units_key), "0"));

		ImageButton date = (ImageButton)findViewById(R.id.fragment_exerciser_buttonDate);
		Button save = (Button)findViewById(R.id.buttonSave);
		save.setOnClickListener(saveListener);
		Button close = (Button)findViewById(R.id.buttonClose);
		View btnSeparator = findViewById(R.id.buttonSeparator);

		// exerciseId is checked first, so it decides the mode when both extras are present. -1
		// stands for "extra absent".
		if(getIntent().getIntExtra("exerciseId", -1) != -1){
			/*Here the activity runs in sporadic mode*/
			mode = MODE_SPORADIC;
			idExerciseIn = getIntent().getIntExtra("exerciseId", -1);
			/*This button permits the user choose the date to store his performed exercise!*/
			date.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogFragment newFragment = new DatePickerFragment();
					newFragment.show(getSupportFragmentManager(), "datePicker");				
				}
			});
			save.setText(R.string.save_and_exit);
			btnSeparator.setVisibility(View.GONE);
			close.setVisibility(View.GONE);
		}else if(getIntent().getIntArrayExtra("routineId") != null){
			/*Here the activity runs in routine mode*/
			mode = MODE_ROUTINE;
			// routineId holds the routine id at [0] and the exercise id at [1], as the queries and
			// the update below use them.
			idRoutineIn = getIntent().getIntArrayExtra("routineId");
			/*The date of an exercise in a routine has no sense :P*/
			date.setVisibility(View.INVISIBLE);
			btnSeparator.setVisibility(View.VISIBLE);
			close.setVisibility(View.VISIBLE);
			/*Button close sends the activity result RESULT_OK and finishes*/
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK);
					finish();
				}
			});
		}

		/*Initializing java objects*/

		/*exercise name and description*/
		exerciseTitle = (TextView)findViewById(R.id.fragment_exerciser_textTitle);
		exerciseDesc = (TextView)findViewById(R.id.fragment_exerciser_textDescription);
		/*next and previous buttons*/
		prevSet = (Button)findViewById(R.id.fragment_exerciser_buttonBack);
		nextSet = (Button)findViewById(R.id.fragment_exerciser_buttonNext);
		/*Calendar to store date of finished exercise*/
		calendar = Calendar.getInstance();

		/*Checking if we are restoting a previous instance. If we start with new intent we have to obtain the values from the database*/
		if(savedInstanceState != null){
			/*Restoring date*/
			calendar.setTimeInMillis(savedInstanceState.getLong("fechaElegida"));
			/*Restoring current set*/
			currentSet = savedInstanceState.getInt("setActual");
			/*Restoring exercise*/
			exercisePerforming = savedInstanceState.getParcelable("ejercicioEnAccion");
			/*A turn before the exercise arrived loads it again*/
			if(exercisePerforming == null){
				getSupportLoaderManager().restartLoader(2, null, this);
				return;
			}
			/*Setting title and description*/
			exerciseTitle.setText(exercisePerforming.getName());
			exerciseDesc.setText(exercisePerforming.getDescription());
			/*If it is a time exercise we have to configure our chronometer*/
			if(exercisePerforming.getType() == ROUTINE_TYPE_TIME && mode == MODE_ROUTINE){
				// The chronometer is configured on restore only for routine time exercises,
				// because only there is a programmed time read from the database.
				ChronometerView chron = (ChronometerView) getSupportFragmentManager().findFragmentById(R.id.fragment_exerciser_chronometer);
				chron.configureChrono(exercisePerforming.getTimeProg());
			}
			/*Hiding navigation buttons (next and previous set) if necesary*/
			if(currentSet == 0 )
				prevSet.setVisibility(View.INVISIBLE);
			else if (currentSet == exercisePerforming.getSetsReal().length -1)
				nextSet.setVisibility(View.INVISIBLE);

			/*Finally, initialize the layout*/
			initLayout(exercisePerforming.getType()<ROUTINE_TYPE_TIME);
		}else{
			/*The initiation of this variable is critical. It is referenced from many points of the program*/
			currentSet = 0;
			/*Starting a SQLiteCursorLoader to obtain the desired exercise*/
			getSupportLoaderManager().initLoader(2, null, this);	
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		AppEventsLogger.activateApp(this, getString(R.string.app_id));
	}

	@Override
	public void onSaveInstanceState(Bundle savedState){
		super.onSaveInstanceState(savedState);
		// These keys must match the ones read back in onCreate when the activity is restored.
		savedState.putLong("fechaElegida", calendar.getTimeInMillis());
		savedState.putInt("setActual", currentSet);
		savedState.putParcelable("ejercicioEnAccion", exercisePerforming);
	}

	@Override
	public void onBackPressed() {
		// Back also reports RESULT_OK, the same as the close and save paths.
		setResult(RESULT_OK);
		super.onBackPressed();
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

	private void updateScreenValues(){
		// The set label is 1-based: currentSet 0 of 3 sets shows "1/3".
		exerciseDesc.setText(String.format(getString(R.string.showing_set)+" %d/%d", currentSet+1, exercisePerforming.getSetsReal().length));
		// Only routine mode has programmed sets to compare against, so sporadic mode shows no
		// status icon.
		if(mode == MODE_ROUTINE){
			int resourceId = R.drawable.ic_item_incomplete;
			ExerciseSet setProg = exercisePerforming.getSetsProg()[currentSet];
			ExerciseSet setReal = exercisePerforming.getSetsReal()[currentSet];
			// A reps set is complete when real reps reach the programmed reps, and in progress
			// when any reps are recorded. A weight set needs both reps and weight to reach the
			// programme. Time exercises always keep the incomplete icon.
			if(exercisePerforming.getType() == ROUTINE_TYPE_REPS 
					&& setProg.getReps() <= setReal.getReps())
				resourceId = R.drawable.ic_item_complete;
			else if (exercisePerforming.getType() == ROUTINE_TYPE_REPS 
					&& setReal.getReps() > 0)
				resourceId = R.drawable.ic_item_progress;
			else if (exercisePerforming.getType() == ROUTINE_TYPE_WEIGHT
					&& setProg.getReps() <= setReal.getReps() && setProg.getWeight() <= setReal.getWeight())
				resourceId = R.drawable.ic_item_complete;
			else if (exercisePerforming.getType() == ROUTINE_TYPE_WEIGHT
					&& setReal.getReps() > 0 && setReal.getWeight()>0)
				resourceId = R.drawable.ic_item_progress;

			exerciseDesc.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(resourceId), null);	
		}
	}

	/**
	 * This method shows a wheel picker on the interface in order to set or select
	 * the amount of repetitions achieved or to achieve, and selects the given value
	 * @param index the repetitions to select
	 */
	private void setRepsWheel(int index){
		wheelReps = (WheelView) findViewById(R.id.fragment_exerciser_pickerReps);
		wheelReps.setVisibleItems(3);
		// The reps wheel has REPS_LIMIT items.
		wheelReps.setViewAdapter(new SimpleWheelAdapter(REPS_LIMIT, this));
		wheelReps.setCurrentItem(index);
		wheelReps.requestLayout();
	}

	/**
	 * This method shows a wheelpicker on the interface in order to set or select
	 * the weight value to lift in kgs or lbs (changeable via preferences). The
	 * value needs be splited in two components
	 * @param weight the weight to select
	 */
	private void setWeightWheel(float weight){
		wheelWeight = (WheelView) findViewById(R.id.fragment_exerciser_pickerWeight);
		wheelWeight.setVisibleItems(3);
		// The whole-number weight wheel has 1000 items for kg and 2200 for lbs. The second wheel
		// has LIMIT_FLOAT items for the fractional part.
		if(unitsMode == UNITS_MODE_KG)
			wheelWeight.setViewAdapter(new SimpleWheelAdapter(WEIGHT_LIMIT_KG, this));
		else
			wheelWeight.setViewAdapter(new SimpleWheelAdapter(WEIGHT_LIMIT_LBS, this));
		// The weight is split across two wheels, and Utils.toFloat recombines their items when
		// reading them back.
		wheelWeight.setCurrentItem(Utils.wholePart(weight));
		wheelWeight.requestLayout();
		wheelFloat = (WheelView) findViewById(R.id.fragment_exerciser_pickerFloat);
		wheelFloat.setVisibleItems(3);
		wheelFloat.setViewAdapter(new SimpleWheelAdapter(LIMIT_FLOAT, this));
		wheelFloat.setCurrentItem(Utils.floatPart(weight));
		wheelFloat.requestLayout();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] columnas ={"_id", "nombre", "descripcion", "idTipoEjercicio"};
		// All exercises are loaded. The row for the wanted id is picked out in onLoadFinished.
		return new SQLiteCursorLoader(this, "ejercicios", columnas, null, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int idExercise;
		if(mode == MODE_SPORADIC)
			/*If we run in sporadic mode, the exercise is that was passed to this activity intent*/
			idExercise = idExerciseIn;
		else
			/*If we run in routine mode, the exercise is the second element of the routine id array*/
			idExercise = idRoutineIn[1];
		/*Reading data and storing an Exercise object to run*/
		cursor.moveToFirst();
		// Column indexes follow the projection order: 0 _id, 1 nombre, 2 descripcion, 3
		// idTipoEjercicio. If no row matches, exercisePerforming is not set and no layout is
		// initialised.
		for(int i = 0; i<cursor.getCount(); i++){
			if(cursor.getInt(0) == idExercise){
				exercisePerforming = new ExerciseOnRoutine(cursor.getString(1));
				exercisePerforming.setIdEx(cursor.getInt(0));
				exercisePerforming.setType(cursor.getInt(3));
				exercisePerforming.setDescription(cursor.getString(2));
				exerciseTitle.setText(exercisePerforming.getName());
				exerciseDesc.setText(exercisePerforming.getDescription());
				/*We want to extract value from Database in an asynchronous thread so...*/
				if(mode == MODE_ROUTINE){
					/*In routine mode the programmed and real values are read from the database*/
					new GetExerciseOnRoutineTask().execute();
				}else if(exercisePerforming.getType()<ROUTINE_TYPE_TIME){
					/*If the type of exercise is reps of weight, we initiate sets lists*/
					int numSets = getIntent().getIntExtra("numberOfSets", 0);
					exercisePerforming.initSetsReal(numSets);
					initLayout(numSets>1);
				}else /*If the type of exercise is time*/
					initLayout(false);
				break;
			}
			cursor.moveToNext();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		//No code
	}

	/**Dialog to pick the date on which a sporadic exercise is stored.
		 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		private Calendar calendar;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			/*Use the chosen date as the default date in the picker*/
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			/*Create a new instance of DatePickerDialog and return it*/
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			// month is zero-based, as DatePickerDialog reports it and Calendar expects it.
			calendar.set(year, month, day);
		}

		@Override
		public void onAttach(Activity activ){
			super.onAttach(activ);
			try{
				// The fragment shares the activity's Calendar instance, so onDateSet writes
				// straight into the date that the sporadic save stores in "fecha".
				calendar = ((FitAppExercisePerformActivity)activ).calendar;
			}catch(ClassCastException e){
			}
		}
	}

	/**
	 * This task inits local variables depending on an Exercise On Routine type.
	 * I decide to run it in an asyncrhonous thread because is necessary to read
	 * database data to make that.
	 */
	private class GetExerciseOnRoutineTask extends AsyncTask<Void, Void, Cursor>{

		@Override
		protected Cursor doInBackground(Void... params) {
			SQLiteDatabaseHelper database = SQLiteDatabaseHelper.getInstance(getApplicationContext());
			SQLiteDatabase db = database.getReadableDatabase();

			// Cursor indexes follow this order: 0 numSetsProg, 1-4 programmed reps, weight kg,
			// weight lbs and time, 5-8 the real values.
			String[] fields = {"numSetsProg", "repeticionesProg", "pesoProgKg", "pesoProgLbs", "tiempoProg",
					"repeticionesReal", "pesoRealKg", "pesoRealLbs", "tiempoReal"};
			String whereClause = "idRutina = "+idRoutineIn[0]+" and idEjercicio = "+idRoutineIn[1];

			Cursor cursor = db.query("ejerciciosRutina", fields, whereClause , null, null, null, null);
			/*WE WANT JUST ONE FETCH!*/
			cursor.moveToFirst();

			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor c){
			/*If the fetch was successfull, now we have to extract data to initialize sets lists and layout*/
			if(c.getCount() > 0){
				// An empty result leaves the screen uninitialised. The cursor is closed in both
				// cases.
				switch(exercisePerforming.getType()){
				/*Time*/
				case ROUTINE_TYPE_TIME:
					findViewById(R.id.fragment_exerciser_buttonsSet).setVisibility(View.GONE);
					findViewById(R.id.fragment_exerciser_weight_reps_container).setVisibility(View.GONE);
					// tiempoProg is in milliseconds; onChronoStopped compares it with the stopped
					// chronometer time.
					exercisePerforming.setTimeProg(c.getLong(4));
					exercisePerforming.setTimeReal(c.getLong(8));
					ChronometerView chron = (ChronometerView) getSupportFragmentManager().findFragmentById(R.id.fragment_exerciser_chronometer);
					chron.configureChrono(c.getLong(4));
					break;
					/*Repetitions*/
				case ROUTINE_TYPE_REPS:
					/*Setting for next and prev buttons*/
					prevSet.setOnClickListener(prevSetListener);
					nextSet.setOnClickListener(nextSetListener);
					prevSet.setVisibility(View.INVISIBLE);
					findViewById(R.id.fragment_exerciser_weight_container).setVisibility(View.GONE);
					int numSets = c.getInt(0);
					exercisePerforming.initSetsProg(numSets);
					exercisePerforming.initSetsReal(numSets);
					// Reps exercises pass a one-element array (reps). Weight exercises pass two
					// elements (reps, weight).
					String[] repsValues = {c.getString(1)};
					exercisePerforming.setsProgFromString(repsValues);
					repsValues[0]= c.getString(5);
					exercisePerforming.setsRealFromString(repsValues);
					setRepsWheel(exercisePerforming.getSetsReal()[0].getReps());
					// With a single set, the set label and status icon are not updated and next is
					// hidden.
					if(numSets>1)
						updateScreenValues();
					else
						nextSet.setVisibility(View.INVISIBLE);
					break;
					/*Weight*/
				case ROUTINE_TYPE_WEIGHT:
					/*Setting for next and prev buttons*/
					prevSet.setOnClickListener(prevSetListener);
					nextSet.setOnClickListener(nextSetListener);
					prevSet.setVisibility(View.INVISIBLE);
					/*Number of programmed sets read from the routine*/
					numSets = c.getInt(0);
					exercisePerforming.initSetsProg(numSets);
					exercisePerforming.initSetsReal(numSets);
					/*Reps and weight in the units chosen on preferences*/
					String[] repsWeightValues = new String[2];
					repsWeightValues[0] = c.getString(1);
					// The weight column is chosen by the units preference: index 2 for kg, 3 for
					// lbs.
					repsWeightValues[1] = unitsMode == UNITS_MODE_KG?c.getString(2):c.getString(3);
					exercisePerforming.setsProgFromString(repsWeightValues);

					repsWeightValues[0] = c.getString(5);
					repsWeightValues[1] = unitsMode == UNITS_MODE_KG?c.getString(6):c.getString(7);
					exercisePerforming.setsRealFromString(repsWeightValues);

					setRepsWheel(exercisePerforming.getSetsReal()[0].getReps());
					setWeightWheel(exercisePerforming.getSetsReal()[0].getWeight());

					if(numSets>1)
						updateScreenValues();
					else
						nextSet.setVisibility(View.INVISIBLE);
					break;
				}	
			}
			c.close();
		}

	}

	/**
	 * Listener to 'back' button behaviour
	 */
	private OnClickListener prevSetListener = new OnClickListener() {

		public void onClick(View v) {
			// Only sporadic mode copies the wheel values into the set being left. In routine mode
			// the wheels are written back only for the set shown when saving.
			if(currentSet>0){
				if(mode == MODE_SPORADIC){
					exercisePerforming.getSetsReal()[currentSet].setReps(wheelReps.getCurrentItem());
					if(exercisePerforming.getType() == ROUTINE_TYPE_WEIGHT)
						exercisePerforming.getSetsReal()[currentSet].setWeight(Utils.toFloat(wheelWeight.getCurrentItem(),wheelFloat.getCurrentItem()));
				}
				currentSet--;
				wheelReps.setCurrentItem(exercisePerforming.getSetsReal()[currentSet].getReps());
				if(exercisePerforming.getType() == ROUTINE_TYPE_WEIGHT){
					wheelWeight.setCurrentItem(Utils.wholePart(exercisePerforming.getSetsReal()[currentSet].getWeight()));
					wheelFloat.setCurrentItem(Utils.floatPart(exercisePerforming.getSetsReal()[currentSet].getWeight()));	
				}
				updateScreenValues();
			}
			// After stepping back there is always a later set, so next is shown again.
			nextSet.setVisibility(View.VISIBLE);
			if(currentSet == 0)
				prevSet.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Listener to 'next' button behaviour
	 */
	private OnClickListener nextSetListener = new OnClickListener() {

		public void onClick(View v) {
			if(currentSet<exercisePerforming.getSetsReal().length-1){
				if(mode == MODE_SPORADIC){
					exercisePerforming.getSetsReal()[currentSet].setReps(wheelReps.getCurrentItem());
					if(exercisePerforming.getType() == ROUTINE_TYPE_WEIGHT)
						exercisePerforming.getSetsReal()[currentSet].setWeight(Utils.toFloat(wheelWeight.getCurrentItem(), wheelFloat.getCurrentItem()));
				}
				currentSet++;
				wheelReps.setCurrentItem(exercisePerforming.getSetsReal()[currentSet].getReps());
				if(exercisePerforming.getType() == ROUTINE_TYPE_WEIGHT){
					wheelWeight.setCurrentItem(Utils.wholePart(exercisePerforming.getSetsReal()[currentSet].getWeight()));
					wheelFloat.setCurrentItem(Utils.floatPart(exercisePerforming.getSetsReal()[currentSet].getWeight()));	
				}
				updateScreenValues();
			}
			prevSet.setVisibility(View.VISIBLE);
			// The next button is hidden on the last set, and the check above keeps the user from
			// stepping past the end of the array.
			if(currentSet==exercisePerforming.getSetsReal().length-1)
				nextSet.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Inits the content once is a readable screen layout
	 */
	private void initLayout(boolean sets){
		// Without multiple sets the navigation buttons are removed. Otherwise prev stays hidden on
		// the first set.
		if(!sets)
			findViewById(R.id.fragment_exerciser_buttonsSet).setVisibility(View.GONE);
		else{
			prevSet.setOnClickListener(prevSetListener);
			nextSet.setOnClickListener(nextSetListener);
			if(currentSet == 0)
				prevSet.setVisibility(View.INVISIBLE);
		}

		switch(exercisePerforming.getType()){
		case ROUTINE_TYPE_TIME:
			findViewById(R.id.fragment_exerciser_weight_reps_container).setVisibility(View.GONE);
			break;
		case ROUTINE_TYPE_REPS:
			// The wheels start at the stored values of the current set, which is 0 for a fresh
			// start or the restored set.
			int reps = exercisePerforming.getSetsReal()[currentSet].getReps();
			findViewById(R.id.fragment_exerciser_weight_container).setVisibility(View.GONE);
			setRepsWheel(reps);
			break;
		case ROUTINE_TYPE_WEIGHT:
			reps = exercisePerforming.getSetsReal()[currentSet].getReps();
			float weight = exercisePerforming.getSetsReal()[currentSet].getWeight();

			setRepsWheel(reps);
			setWeightWheel(weight);

			break;
		}
	}

	/**
	 * This listener stores the exercise performed. It is launched
	 * from save button
	 */
	private OnClickListener saveListener = new OnClickListener() {

		public void onClick(View v) {
			// Before the exercise arrives there is nothing to save.
			if(exercisePerforming == null)
				return;
			// Saving is refused while the chronometer runs, because the real time is only set in
			// onChronoStopped.
			if(!chronoStarted){
				// Types below ROUTINE_TYPE_TIME are weight and reps. Only the set currently on
				// screen is read back from the wheels here.
				if(exercisePerforming.getType()<ROUTINE_TYPE_TIME){
					// The wheel item index is used directly as the reps count.
					exercisePerforming.getSetsReal()[currentSet].setReps(wheelReps.getCurrentItem());
					if(exercisePerforming.getType() == ROUTINE_TYPE_WEIGHT)
						exercisePerforming.getSetsReal()[currentSet].setWeight(Utils.toFloat(wheelWeight.getCurrentItem(), wheelFloat.getCurrentItem()));
				}
				new SaveExercisesOnRoutineTask().execute();
			}else{
				Toast.makeText(FitAppExercisePerformActivity.this, R.string.stop_chrono, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onChronoStarted() {
		chronoStarted = true;
	}

	@Override
	public void onChronoStopped() {
		chronoStarted = false;
		// Only time exercises record the elapsed time. For other types, stopping only clears
		// chronoStarted.
		if(exercisePerforming.getType() == ROUTINE_TYPE_TIME){
			ChronometerView chron = (ChronometerView) getSupportFragmentManager().findFragmentById(R.id.fragment_exerciser_chronometer);
			Chronometer chrono = chron.getChrono();
			long stoppedMilliseconds = 0;
			/*The chronometer text is [hh:]mm:ss.cc*/
			String[] parts = chrono.getText().toString().split("\\.");
			String[] parts2 = parts[0].split(":");
			if(parts2.length == 2){
				// The chronometer text is split on the dot and then on colons. For "01:30.25" this
				// gives 1*60*1000 + 30*1000 + 25*10 = 90250 ms, since the part after the dot is in
				// hundredths of a second.
				stoppedMilliseconds = Integer.parseInt(parts2[0])*60*1000 + Integer.parseInt(parts2[1])*1000 + Integer.parseInt(parts[1])*10;
			}else if (parts2.length == 3){
				// With an hour field, "1:02:03.04" gives 3600000 + 120000 + 3000 + 40 = 3723040
				// ms. Any other number of colon fields leaves stoppedMilliseconds at 0.
				stoppedMilliseconds = Integer.parseInt(parts2[0])*60*60*1000 + Integer.parseInt(parts2[1])*60*1000 + Integer.parseInt(parts2[2])*1000 + Integer.parseInt(parts[1])*10;
			}
			// In routine mode with a count-down chrono, a reading at or above the programmed time is
			// stored as read, and a reading of 0 stores the full programmed time. Any other
			// reading stores the remainder: programmed 60000 and read 15000 give 45000.
			if(mode == MODE_ROUTINE && chrono.getMode() == Chronometer.MODE_COUNT_DOWN){
				long time;
				if(stoppedMilliseconds >= exercisePerforming.getTimeProg())
					time = stoppedMilliseconds;
				else if(stoppedMilliseconds == 0)
					time = exercisePerforming.getTimeProg();
				else
					time = exercisePerforming.getTimeProg() - stoppedMilliseconds;
				exercisePerforming.setTimeReal(time);
			}else
				exercisePerforming.setTimeReal(stoppedMilliseconds);
		}
	}

	@Override
	public void onChronoReset() {
		//No code
	}

	/**
	 * AsyncTask to store an exercicise performed, depending on the mode it can use to store it.
	 * Of course if mode is MODE_ROUTINE, the current values must be stored on the corresponding
	 * line of the routine.
	 */
	private class SaveExercisesOnRoutineTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			SQLiteDatabaseHelper database = SQLiteDatabaseHelper.getInstance(getApplicationContext());
			SQLiteDatabase db = database.getWritableDatabase();
			ContentValues values = new ContentValues();
			int inserted = -1;
			// Both branches run inside one transaction. On any exception inserted stays -1, and
			// onPostExecute then shows nothing and keeps the activity open.
			db.beginTransaction();
			try{
				if(mode == MODE_ROUTINE){
					switch(exercisePerforming.getType()){
					case ROUTINE_TYPE_REPS:
						values.put("repeticionesReal", exercisePerforming.repsRealToString()); 
						break;
					case ROUTINE_TYPE_WEIGHT:
						values.put("repeticionesReal", exercisePerforming.repsRealToString());
						/*Depending on preferences, kgs or lbs must be stored*/
						if(unitsMode == UNITS_MODE_KG){
							// Both unit columns are always written: the column for the preferred
							// unit as entered, and the other one converted.
							values.put("pesoRealKg", exercisePerforming.weightRealToString());
							values.put("pesoRealLbs", exercisePerforming.weightRealToLbsString());
						}else{
							values.put("pesoRealKg", exercisePerforming.weightRealToKgString());
							values.put("pesoRealLbs", exercisePerforming.weightRealToString());
						}
						break;
					case ROUTINE_TYPE_TIME:
						values.put("tiempoReal", exercisePerforming.getTimeReal());
						break;
					}
					inserted = db.update("ejerciciosRutina", values, "idRutina = "+idRoutineIn[0]+" and idEjercicio = "+idRoutineIn[1], null);
				}else{
					/*Mode = MODE_SPORADIC*/
					switch(exercisePerforming.getType()){
					case ROUTINE_TYPE_REPS:
						values.put("numSets", exercisePerforming.getSetsReal().length);
						values.put("repeticiones", exercisePerforming.repsRealToString());
						break;
					case ROUTINE_TYPE_WEIGHT:
						values.put("numSets", exercisePerforming.getSetsReal().length);
						values.put("repeticiones", exercisePerforming.repsRealToString());
						if(unitsMode == UNITS_MODE_KG){
							values.put("pesoKg", exercisePerforming.weightRealToString());
							values.put("pesoLbs", exercisePerforming.weightRealToLbsString());
						}else{
							values.put("pesoKg", exercisePerforming.weightRealToKgString());
							values.put("pesoLbs", exercisePerforming.weightRealToString());
						}
						break;
					case ROUTINE_TYPE_TIME:
						values.put("tiempo", exercisePerforming.getTimeReal());
						break;
					}
					values.put("idEjercicio", exercisePerforming.getIdEx());
					// The date comes from the calendar that DatePickerFragment edits, or from the
					// current time if the user never picks one.
					values.put("fecha", calendar.getTimeInMillis());
					// SQLiteDatabase.insert returns the new row id, or -1 on failure, which
					// matches the failure check in onPostExecute.
					inserted = (int)db.insert("ejerciciosEsporadicos", null, values);
				}

				db.setTransactionSuccessful();
			}catch(Exception e){
				Log.d(this.getClass().getSimpleName(), "Error guardando el ejercicio realizado");
			}finally{
				db.endTransaction();
			}
			return inserted;
		}

		@Override
		protected void onPostExecute(Integer result){
			// -1 marks a failed save. In that case no message is shown and the activity stays
			// open.
			if(result != -1){
				Toast.makeText(FitAppExercisePerformActivity.this, R.string.exercise_done, Toast.LENGTH_SHORT).show();
				/*In sporadic mode saving also exits the activity; in routine mode the user
				stays until pressing the 'close' button*/
				if(mode == MODE_SPORADIC){
					setResult(RESULT_OK);
					finish();
				}
				else if(exercisePerforming.getType() < ROUTINE_TYPE_TIME)
					updateScreenValues();
			}
		}
	}


}
