package com.pelrano.forfitting2.routine;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.model.diet.MealsOnMenu;
import com.pelrano.forfitting2.model.routine.ExerciseOnRoutine;
import com.pelrano.forfitting2.model.routine.FitAppRoutine;
import com.pelrano.forfitting2.routine.exercises.FitAppExerciseListFragment;
import com.pelrano.forfitting2.routine.routines.FitAppRoutineListFragment;
import com.pelrano.forfitting2.util.calendar.CalendarView;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;
import com.pelrano.forfitting2.util.view.FitAppFragment;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Contiene el viewPager que maneja las pestañas de listas de rutinas, ejercicios y diario.
 */
public class FitAppRoutinePager extends FitAppFragment {

	private TitlePageIndicator indicator;
	private ViewPager pager;
	private Calendar calendar;
	
	// Adaptador de las pestañas.
	private RoutinePagerAdapter routinePagerAdapter;
	// Preferencia de unidades (KG o LBS).
	private int unitsMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		backgroundRes = R.color.dark_blue_solid;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Obtiene preferencia de unidades
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The units preference is stored as a string. The default "0" selects the kilogram
		// columns, and any other number selects the pound columns. A non-numeric stored value
		// makes Integer.valueOf throw NumberFormatException.
		String unitsModeStr = prefs.getString(getString(R.string.preference_units_key), "0");
		unitsMode = Integer.valueOf(unitsModeStr);
		// Crea pager adapter y lo aplica al viewPager.
		routinePagerAdapter = new RoutinePagerAdapter(getChildFragmentManager());
		// Tabs live inside this fragment, so they need the child fragment manager. This runs after
		// onCreateView, so pager and indicator are already assigned.
		pager.setAdapter(routinePagerAdapter);
		// TitlePageIndicator reads page titles from the pager's adapter, so it must be bound after
		// setAdapter.
		indicator.setViewPager(pager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Crea el layout y obtiene el indicador y el view pager.
		View v = inflater.inflate(R.layout.pager_activity, container, false);
		pager = (ViewPager) v.findViewById(R.id.viewPager);
		indicator = (TitlePageIndicator) v.findViewById(R.id.titleIndicator);

		// Setea visuales del indicador según la pestaña en que se encuentra el usuario.
		indicator.setSelectedColor(getResources().getColor(R.color.white));
		indicator.setSelectedBold(false);
		indicator.setTextColor(getResources().getColor(R.color.blue_solid));
		indicator.setFooterColor(getResources().getColor(R.color.blue_solid));
		indicator.setBackgroundResource(R.drawable.bgnd_pattern_dark);
		return v;
	}
	
	/**
	 * Reenvía los resultados de actividades a los fragmentos internos.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Para los códigos 8 y 9 el resultado se reenvía también a las pestañas vecinas
		// de la actual.
		if(requestCode == 8 || requestCode == 9){
			// Returns null for any tab whose fragment is not currently instantiated.
			if(routinePagerAdapter.getRegisteredFragment(pager.getCurrentItem()) != null){
				routinePagerAdapter.getRegisteredFragment(pager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
			}
			// ViewPager keeps the pages next to the current one alive, so codes 8 and 9 reach them
			// too. With 3 tabs, tab 0 forwards to 0 and 1, and tab 1 forwards to all three.
			if(pager.getCurrentItem() > 0){
				routinePagerAdapter.getRegisteredFragment(pager.getCurrentItem() - 1).onActivityResult(requestCode, resultCode, data);
			}
			if(pager.getCurrentItem() < routinePagerAdapter.getCount() - 1){
				routinePagerAdapter.getRegisteredFragment(pager.getCurrentItem() + 1).onActivityResult(requestCode, resultCode, data);
			}
		} else {
			Fragment f = routinePagerAdapter.getRegisteredFragment(pager.getCurrentItem());
			if (f != null) {
				f.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	public void onDayClicked(int year, int month, int day){
		// Hour and minute are zeroed, but seconds and milliseconds keep their current values. That
		// does not matter because only day, month and year are compared later. The month is
		// 0-based, as Calendar expects. SearchExercisesForDayTask takes the field when it is
		// created, so a later click does not change the day of a search already running.
		calendar = Calendar.getInstance();
		calendar.set(year, month, day, 0, 0);
		// The result is delivered to the log tab in onPostExecute. The calendar field is reused
		// later by the refresh after a deletion.
		new SearchExercisesForDayTask().execute();
	}
	
	@Override
	public void onDeleteLogClicked(ExerciseOnRoutine exercise, MealsOnMenu meal){
		// The meal argument is ignored; this pager only deletes exercise logs.
		new DeleteExerciseLogTask().execute(exercise);
	}
	
	/**
	 * Clase que hereda de FragmentStatePagerAdapter. Se ocupa de añadir las diferentes pestañas 
	 * al adaptador para que este las despliegue.
	 */
	public class RoutinePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Tracks live tab fragments by position. Entries are added in instantiateItem and removed
		 * in destroyItem.
		 */
		private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
		
		public RoutinePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// Las pestañas agregadas son: Lista de Rutinas, Lista de Ejercicios y Diario.
			Fragment fragment = null;
			// The index order must match getPageTitle and getCount. An index outside 0..2 yields
			// null.
			switch (index) {
				case 0:
					fragment = Fragment.instantiate(getActivity(), FitAppRoutineListFragment.class.getName());
					break;
				case 1:
					fragment = Fragment.instantiate(getActivity(), FitAppExerciseListFragment.class.getName());
					break;
				case 2:
					fragment = Fragment.instantiate(getActivity(), CalendarView.class.getName());
					break;
			}
			return fragment;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns either a restored or a newly created fragment. Registering here covers
			// both, including after state restore, when getItem is not called.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			registeredFragments.put(position, fragment);
			return fragment;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removed before super so a lookup never returns a fragment that is being destroyed.
			registeredFragments.remove(position);
			super.destroyItem(container, position, object);
		}
		
		public Fragment getRegisteredFragment(int position) 
		{
			return registeredFragments.get(position);
		}

		@Override
		public int getCount() {
			// Must equal the number of cases in getItem and getPageTitle.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String tabTitle = null;
			switch (position) {
				case 0:
					tabTitle = getString(R.string.routine);
					break;
				case 1:
					tabTitle = getString(R.string.exercises_home);
					break;
				case 2:
					tabTitle = getString(R.string.exercise_log);
					break;
			}
			return tabTitle;
		}
	}
	
	/**
	 * Builds the log for the clicked day. It combines the exercises of the first performed routine
	 * on that day with that day's sporadic exercises. It yields null when nothing was recorded.
	 */
	private class SearchExercisesForDayTask extends AsyncTask<Void, Void, FitAppRoutine>{
		// The day clicked when the search was started; the background thread reads only this.
		private final Calendar calendar = FitAppRoutinePager.this.calendar;

		@Override
		protected FitAppRoutine doInBackground(Void... params) {
			Calendar calendarAux = Calendar.getInstance();
			final SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(getActivity()).getReadableDatabase();
			FitAppRoutine routine;
			
			final String[] routineProjection = { "_id", "fecha" };
			final String[] exProjection = { "idEjercicio", "numSetsProg",
					"repeticionesProg", "pesoProgKg", "pesoProgLbs",
					"tiempoProg",
					"repeticionesReal", "pesoRealKg", "pesoRealLbs",
					"tiempoReal" };
			final String[] allExProjection = { "_id", "nombre", 
					"idTipoEjercicio" };
			
			// Templates are excluded, so only performed routines are matched by date.
			final String routineSelection = "esPlantilla = 0";
			
			// All rows are read and filtered in Java by day, month and year in the local time
			// zone. Rows at 23:30 and 00:10 therefore fall on different days.
			Cursor routineCursor = db.query("rutinas", routineProjection, routineSelection,
					null, null, null, null);
			// Kept open through both loops because searchForExercise rescans it for every
			// exercise; it is closed after the sporadic loop.
			Cursor exerciseCursor = db.query("ejercicios", allExProjection, null, 
					null, null, null, null);
			
			ExerciseOnRoutine exercise;
			List<ExerciseOnRoutine> lista = new ArrayList<ExerciseOnRoutine>();
			// Fallback with id 0 and the clicked date, used when only sporadic exercises exist.
			routine = new FitAppRoutine(0, calendar.getTimeInMillis(), "");
			// Busca la rutina realizada en esa fecha.
			while(routineCursor.moveToNext()){
				calendarAux.setTimeInMillis(routineCursor.getLong(1));
				if(calendarAux.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)
						&& calendarAux.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
						&& calendarAux.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)){
					int routineSelected = routineCursor.getInt(0);
					routine = new FitAppRoutine(routineSelected, routineCursor.getLong(1), "");
					// Obtiene los ejercicios en esa fecha.
					final String exSelectionRoutine = "idRutina = " + routineSelected;
					Cursor exOnRoutCursor = db.query("ejerciciosRutina", exProjection, exSelectionRoutine,
							null, null, null, null);
					while (exOnRoutCursor.moveToNext()) {
						// Recorre los ejercicios para añadirlos a la lista.
						exercise = new ExerciseOnRoutine("");
						// Setea id de ejercicio.
						exercise.setIdEx(exOnRoutCursor.getInt(0));
						// Setea información del ejercicio.
						exercise.setIdRoutine(routineSelected);
						exercise.setSporadic(false);
						searchForExercise(exerciseCursor, exercise);
						// Según el tipo del ejercicio inicializa los variables de acuerdo.
						switch (exercise.getType()) {
							case ExerciseOnRoutine.TYPE_REPS_WEIGHT:
								int numSets = exOnRoutCursor.getInt(1);
								// Inicializa los sets programados y reales.
								exercise.initSetsProg(numSets);
								exercise.initSetsReal(numSets);
								String[] setProg = new String[2];
								setProg[0] = exOnRoutCursor.getString(2);
								setProg[1] = unitsMode == 0 ? exOnRoutCursor.getString(3) : exOnRoutCursor.getString(4);
								exercise.setsProgFromString(setProg);
								String[] setReal = new String[2];
								setReal[0] = exOnRoutCursor.getString(6);
								setReal[1] = unitsMode == 0 ? exOnRoutCursor.getString(7) : exOnRoutCursor.getString(8);
								exercise.setsRealFromString(setReal);
								exercise.removeNullSets(ExerciseOnRoutine.TYPE_REPS_WEIGHT);
								break;
							case ExerciseOnRoutine.TYPE_ONLY_REPS:
								// repeticiones
								numSets = exOnRoutCursor.getInt(1);
								// Inicializa los sets programados y reales.
								exercise.initSetsProg(numSets);
								exercise.initSetsReal(numSets);
								setProg = new String[1];
								setProg[0] = exOnRoutCursor.getString(2);
								exercise.setsProgFromString(setProg);
								setReal = new String[1];
								setReal[0] = exOnRoutCursor.getString(6);
								exercise.setsRealFromString(setReal);
								exercise.removeNullSets(ExerciseOnRoutine.TYPE_ONLY_REPS);
								break;
							case ExerciseOnRoutine.TYPE_TIME:
								exercise.setTimeProg(exOnRoutCursor.getLong(5));
								exercise.setTimeReal(exOnRoutCursor.getLong(9));
								break;
						}
						// Only exercises that were actually done are listed: a non-zero real time,
						// or non-null real sets.
						if(exercise.getType() == ExerciseOnRoutine.TYPE_TIME && exercise.getTimeReal() != 0){
							lista.add(exercise);
							continue;
						}
						if((exercise.getType() == ExerciseOnRoutine.TYPE_REPS_WEIGHT || exercise.getType() == ExerciseOnRoutine.TYPE_ONLY_REPS) && exercise.getSetsReal() != null){
							lista.add(exercise);
						}
					}
					exOnRoutCursor.close();
					// Only the first routine matching the date is used; later routines on the same
					// day are ignored.
					break;
				}
			}
			routineCursor.close();
			
			// Obtiene los ejercicios esporádicos.
			final String[] exSpProjection = { "_id", "idEjercicio", "fecha", 
					"numSets", "repeticiones", "pesoKg", 
					"pesoLbs", "tiempo" };
			
			Cursor exSpCursor = db.query("ejerciciosEsporadicos", exSpProjection, null, 
					null, null, null, null);
			
			List<ExerciseOnRoutine> spList = new ArrayList<ExerciseOnRoutine>();
			// Los recorre.
			while (exSpCursor.moveToNext()) {
				calendarAux.setTimeInMillis(exSpCursor.getLong(2));
				// Entra en esta condicional si el ejercicio se realizó en la fecha del diario.
				if (calendarAux.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)
						&& calendarAux.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
						&& calendarAux.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
					exercise = new ExerciseOnRoutine("");
					// Setea id de ejercicio.
					exercise.setIdExSporadic(exSpCursor.getInt(0));
					exercise.setIdEx(exSpCursor.getInt(1));
					exercise.setSporadic(true);
					searchForExercise(exerciseCursor, exercise);
					// Según el tipo del ejercicio inicializa los variables de acuerdo.
					switch (exercise.getType()) {
						case ExerciseOnRoutine.TYPE_REPS_WEIGHT:
							int numSets = exSpCursor.getInt(3);
							// Inicializa los sets reales.
							exercise.initSetsReal(numSets);
							String[] setReal = new String[2];
							setReal[0] = exSpCursor.getString(4);
							setReal[1] = unitsMode == 0 ? exSpCursor.getString(5) : exSpCursor.getString(6);
							exercise.setsRealFromString(setReal);
							break;
						case ExerciseOnRoutine.TYPE_ONLY_REPS:
							// repeticiones
							numSets = exSpCursor.getInt(3);
							// Inicializa los sets reales.
							exercise.initSetsReal(numSets);
							setReal = new String[1];
							setReal[0] = exSpCursor.getString(4);
							exercise.setsRealFromString(setReal);
							break;
						case ExerciseOnRoutine.TYPE_TIME:
							exercise.setTimeReal(exSpCursor.getLong(7));
							break;
					}
					// Sporadic exercises are always added, unlike routine exercises, which need
					// real values.
					spList.add(exercise);
				}
			}
			exerciseCursor.close();
			exSpCursor.close();
			
			// Agrega los ejercicios esporádicos.
			lista.addAll(spList);
			if(lista.isEmpty()){
				// A null result tells onPostExecute to show the no-records toast.
				routine = null;
			} else {
				routine.setExercises(lista);
			}
			return routine;
		}
		
		@Override
		protected void onPostExecute(FitAppRoutine routine) {
			RoutineLogAdapter adapter;
			// A tab left before the search ends has no log to show it in.
			if (!isAdded())
				return;
			if(routine != null){
				adapter = new RoutineLogAdapter(getActivity(), routine);
			} else {
				// An adapter over an empty routine replaces the previous day's rows.
				adapter = new RoutineLogAdapter(getActivity(), new FitAppRoutine());
				Toast.makeText(getActivity(), getString(R.string.no_records), Toast.LENGTH_SHORT).show();
			}
			// The day's rows go to the log page (index 2), whichever page is shown.
			CalendarView f = (CalendarView) routinePagerAdapter.getRegisteredFragment(2);
			if (f != null) {
				f.setListAdapter(adapter);
			}
		}
		
		/**
		 * Parsea información del ejercicio.
		 * @param exerciseCursor: cursor con todos los ejercicios de la BD.
		 * @param ex: ejercicio a buscar.
		 */
		protected void searchForExercise(Cursor exerciseCursor, ExerciseOnRoutine ex){
			// Linear scan from the first row on each call. If no id matches, name and type stay
			// unset and the type switch is skipped.
			exerciseCursor.moveToFirst();
			for(int i = 0; i < exerciseCursor.getCount(); i++){
				if(exerciseCursor.getInt(0) == ex.getIdEx()){
					ex.setName(exerciseCursor.getString(1));
					ex.setType(exerciseCursor.getInt(2));
					break;
				}
				exerciseCursor.moveToNext();
			}
		}
	}
	
	/**
	 * A sporadic log is deleted as a row. A routine log keeps its row and its programmed values;
	 * only the real columns are set to null.
	 */
	private class DeleteExerciseLogTask extends AsyncTask<ExerciseOnRoutine, Void, Void>{

		@Override
		protected Void doInBackground(ExerciseOnRoutine... params) {
			final SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(getActivity()).getWritableDatabase();

			ExerciseOnRoutine exercise = params[0];
			
			db.beginTransaction();
			try {
				if(exercise.isSporadic()){
					String whereSporadicId = "_id = " + exercise.getIdExSporadic();
					db.delete("ejerciciosEsporadicos", whereSporadicId, null);
				} else {
					ContentValues values = new ContentValues();
					// Only the real columns belonging to the exercise type are cleared. For
					// weights, both unit columns are cleared.
					switch(exercise.getType()){
						case ExerciseOnRoutine.TYPE_REPS_WEIGHT:
							values.putNull("repeticionesReal");
							if(unitsMode == 0){
								values.putNull("pesoRealKg");
								values.putNull("pesoRealLbs");
							} else {
								values.putNull("pesoRealKg");
								values.putNull("pesoRealLbs");
							}
							break;
						case ExerciseOnRoutine.TYPE_ONLY_REPS:
							values.putNull("repeticionesReal");
							break;
						case ExerciseOnRoutine.TYPE_TIME:
							values.putNull("tiempoReal");
							break;
					}
					
					// A routine log row is identified by the routine id and exercise id pair.
					final String whereExRoutine = "idRutina = " + 
													exercise.getIdRoutine() + " and " + 
													"idEjercicio = " + 
													exercise.getIdEx();
					
					// For a type outside 1..3, values is empty. SQLiteDatabase.update then throws,
					// and the catch leaves the transaction unmarked.
					db.update("ejerciciosRutina", values, whereExRoutine, null);
				}
				// endTransaction commits only if this line was reached; otherwise it rolls back.
				db.setTransactionSuccessful();
				
			} catch (Exception ex) {
				// Failures are only logged, and onPostExecute still refreshes the list.
				Log.d(getClass().getSimpleName(), "Error eliminando el log del ejercicio realizado");
			} finally {
				db.endTransaction();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Reloads the same day as the last click.
			new SearchExercisesForDayTask().execute();
		}
	}
}
