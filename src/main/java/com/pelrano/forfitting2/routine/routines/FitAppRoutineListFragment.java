/*
 * Keeps one performed routine per calendar day and shows it. Choosing a template in the dialog
 * runs FollowRoutineTask. In one transaction it either renames and empties today's routine or
 * inserts a new dated one, then copies the template's exercise rows into it. When that task ends
 * it starts SearchTodayRoutineTask, which rereads today's routine off the main thread and refills
 * the shared exercises list behind RoutineDayAdapter. The template loader feeds the dialog's
 * adapter, and a successful result from a screen started here restarts that loader and repeats the
 * search.
 */
package com.pelrano.forfitting2.routine.routines;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.model.routine.ExerciseOnRoutine;
import com.pelrano.forfitting2.model.routine.FitAppRoutine;
import com.pelrano.forfitting2.routine.exercises.FitAppExercisePerformActivity;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;
import com.pelrano.forfitting2.util.loader.SQLiteCursorLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The day's routine. Following a template makes a dated copy of it for today (rutinas with
 * esPlantilla = 0 and its ejerciciosRutina rows), which the perform screen fills with what is
 * done and the workout log and the stats read. The list shows today's exercises with their
 * programmed sets and how far each one is done; a tap opens the exercise to perform it.
 */
public class FitAppRoutineListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Id of the only loader here, the one listing templates for the follow dialog; restartLoader
	 * must use the same id to refresh it.
	 */
	private static final int LOADER_TEMPLATES = 7;
	/**
	 * Request codes of the screens started here; the home screen keeps 5, 8, 9 and 10.
	 */
	private static final int REQUEST_MY_ROUTINES = 1, REQUEST_NEW_ROUTINE = 2, REQUEST_PERFORM = 3;

	private LoaderManager loaderMng;
	private SimpleCursorAdapter templatesAdapter;
	private RoutineDayAdapter adapter;
	/**
	 * Backing list of RoutineDayAdapter: ArrayAdapter keeps this very list, so
	 * SearchTodayRoutineTask clears and refills it in place and then calls notifyDataSetChanged
	 * instead of building a new adapter.
	 */
	private List<ExerciseOnRoutine> exercises = new ArrayList<ExerciseOnRoutine>();
	private TextView dayTitle;
	/**
	 * Units preference parsed to an int and handed to FitAppRoutineEditorActivity.readExercises on
	 * every search.
	 */
	private int unitsMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference is stored as a string, so it is parsed here. A missing one falls back to
		// "0", and a value that is not a whole number makes Integer.valueOf throw
		// NumberFormatException.
		unitsMode = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getString(getString(R.string.preference_units_key), "0"));
		// Shows the nombre column of each template row; it starts with no cursor and gets one when
		// the loader finishes.
		templatesAdapter = new SimpleCursorAdapter(getActivity(), R.layout.load_list_text, null,
				new String[] {"nombre"}, new int[] {R.id.loadListText}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		adapter = new RoutineDayAdapter(getActivity(), exercises);
		loaderMng = getLoaderManager();
		// Started once here; onLoadFinished swaps each new cursor into templatesAdapter.
		loaderMng.initLoader(LOADER_TEMPLATES, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.routine_list, container, false);
		dayTitle = (TextView) view.findViewById(R.id.routineDayTitle);
		// Follow opens the template picker; the two buttons below open the template screens, whose
		// results refresh this page.
		view.findViewById(R.id.routineFollow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTemplates();
			}
		});
		view.findViewById(R.id.routineMine).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startActivityForResult(new Intent(getActivity(), FitAppMyRoutinesListActivity.class),
						REQUEST_MY_ROUTINES);
			}
		});
		view.findViewById(R.id.routineNew).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startActivityForResult(new Intent(getActivity(), FitAppRoutineEditorActivity.class),
						REQUEST_NEW_ROUTINE);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter goes on the list view once the view exists, and the first search follows so
		// the page opens with today's routine.
		getListView().setAdapter(adapter);
		new SearchTodayRoutineTask().execute();
	}

	/**
	 * Templates change in My routines and the editor; a restored backup (8) or an exercise import
	 * (9, with no data) changes the database; the perform screen records what was done.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result refreshes. The loader is restarted so the dialog sees added,
		// renamed or deleted templates, and then the day is reread.
		if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_MY_ROUTINES || requestCode == REQUEST_NEW_ROUTINE
				|| requestCode == REQUEST_PERFORM || requestCode == 8 || requestCode == 9)) {
			loaderMng.restartLoader(LOADER_TEMPLATES, null, this);
			new SearchTodayRoutineTask().execute();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Position indexes the exercises list the adapter shows.
		ExerciseOnRoutine exercise = adapter.getItem(position);
		Intent i = new Intent(getActivity(), FitAppExercisePerformActivity.class);
		// The perform screen gets a two-element int array under "routineId": index 0 is the
		// routine id, index 1 the exercise id.
		i.putExtra("routineId", new int[] {exercise.getIdRoutine(), exercise.getIdEx()});
		getActivity().startActivityForResult(i, REQUEST_PERFORM);
	}

	private void showTemplates() {
		// An empty adapter means there is no template cursor yet or no template rows, and then
		// only a toast is shown.
		if (!templatesAdapter.isEmpty()) {
			new AlertDialog.Builder(getActivity()).setAdapter(templatesAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// The cursor columns follow the loader's projection: 0 is _id, 1 is nombre.
					// The name is read here on the main thread, and the template id goes to the
					// task as its parameter.
					Cursor c = templatesAdapter.getCursor();
					c.moveToPosition(item);
					new FollowRoutineTask(c.getString(1)).execute(c.getInt(0));
				}
			}).create().show();
		} else {
			Toast.makeText(getActivity(), R.string.no_rout_found, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new SQLiteCursorLoader(getActivity(), "rutinas", new String[] {"_id", "nombre"}, "esPlantilla = 1",
				null, null, null, "nombre ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		templatesAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		templatesAdapter.swapCursor(null);
	}

	/**
	 * Today's routine is the first performed routine dated today, the one the workout log shows.
	 * Returns its id, or 0 when there is none.
	 */
	private static int findTodayRoutine(SQLiteDatabase db, String[] name) {
		// The day runs from local midnight to the next midnight, a half-open range on fecha in
		// milliseconds; e.g. at 15:30 it spans 00:00 of that day up to, but not including, 00:00
		// of the next.
		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 1);
		// Only dated copies (esPlantilla = 0) are searched. With _id ascending and a limit of 1,
		// two rows on the same day give the lower id.
		Cursor c = db.query("rutinas", new String[] {"_id", "nombre"}, "esPlantilla = 0 AND fecha >= ? AND fecha < ?",
				new String[] {Long.toString(start.getTimeInMillis()), Long.toString(end.getTimeInMillis())},
				null, null, "_id ASC", "1");
		// 0 means none. name[0] is written only when a row is found, so callers read it only for a
		// nonzero id.
		int id = 0;
		if (c.moveToFirst()) {
			id = c.getInt(0);
			name[0] = c.getString(1);
		}
		c.close();
		return id;
	}

	/**
	 * Copies a template to today. If today already follows a routine, that routine takes the
	 * template's name and exercises instead, so the day keeps one routine.
	 */
	private class FollowRoutineTask extends AsyncTask<Integer, Void, Void> {
		/**
		 * Read from the picked row before the task starts.
		 */
		private String templateName;

		FollowRoutineTask(String templateName) {
			this.templateName = templateName;
		}

		@Override
		protected Void doInBackground(Integer... params) {
			SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(getActivity()).getWritableDatabase();
			// Update, delete and copy run in one transaction. Any exception skips
			// setTransactionSuccessful, so endTransaction rolls all of them back and the day is
			// left as it was.
			db.beginTransaction();
			try {
				int id = findTodayRoutine(db, new String[1]);
				ContentValues cv = new ContentValues();
				cv.put("nombre", templateName);
				// Reusing today's row keeps one routine per day: it is renamed and its exercises
				// deleted before the copy, so old and new exercises never mix. With no row, a new
				// one is inserted with esPlantilla 0 and the current time as fecha.
				if (id != 0) {
					String[] args = {Integer.toString(id)};
					db.update("rutinas", cv, "_id = ?", args);
					db.delete("ejerciciosRutina", "idRutina = ?", args);
				} else {
					cv.put("esPlantilla", 0);
					cv.put("fecha", System.currentTimeMillis());
					id = (int) db.insertOrThrow("rutinas", null, cv);
				}
				// INSERT ... SELECT copies the listed programmed columns of the template's rows
				// (idRutina = params[0]) into new rows pointing at today's id. Only those columns
				// are copied.
				db.execSQL("INSERT INTO ejerciciosRutina (idRutina, idEjercicio, numSetsProg, repeticionesProg, pesoProgKg, "
						+ "pesoProgLbs, tiempoProg) SELECT ?, idEjercicio, numSetsProg, repeticionesProg, pesoProgKg, "
						+ "pesoProgLbs, tiempoProg FROM ejerciciosRutina WHERE idRutina = ?", new Object[] {id, params[0]});
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d(getClass().getSimpleName(), "Error siguiendo rutina");
			} finally {
				db.endTransaction();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// Runs on the main thread once the transaction has ended, whether it committed or not,
			// so the list shows what the database now holds.
			new SearchTodayRoutineTask().execute();
		}
	}

	/**
	 * Reads today's routine with its exercises, programmed and done; null when today follows none.
	 */
	private class SearchTodayRoutineTask extends AsyncTask<Void, Void, FitAppRoutine> {

		@Override
		protected FitAppRoutine doInBackground(Void... params) {
			SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(getActivity()).getReadableDatabase();
			String[] name = new String[1];
			int id = findTodayRoutine(db, name);
			if (id == 0)
				return null;
			// The date is passed as 0; only the name and exercises are shown from this object.
			FitAppRoutine routine = new FitAppRoutine(id, 0L, name[0]);
			routine.setExercises(FitAppRoutineEditorActivity.readExercises(db, id, unitsMode));
			return routine;
		}

		@Override
		protected void onPostExecute(FitAppRoutine routine) {
			// A page left before the search ends has no screen to show it on.
			if (!isAdded())
				return;
			// Cleared first, so a day without a routine shows an empty list and a blank title.
			exercises.clear();
			if (routine != null) {
				exercises.addAll(routine.getExercises());
				dayTitle.setText(getString(R.string.routine_today, routine.getName()));
			} else {
				dayTitle.setText("");
			}
			adapter.notifyDataSetChanged();
		}
	}

	private static class ViewHolder {
		ImageView state;
		TextView name, sets;
	}

	private class RoutineDayAdapter extends ArrayAdapter<ExerciseOnRoutine> {
		private LayoutInflater inflater;

		public RoutineDayAdapter(Context context, List<ExerciseOnRoutine> list) {
			super(context, R.layout.routine_list_item, list);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// Row views are recycled. A new one is inflated only when none is given, and its child
			// views are kept in a ViewHolder tag so that reuse skips findViewById.
			if (v == null) {
				v = inflater.inflate(R.layout.routine_list_item, parent, false);
				holder = new ViewHolder();
				holder.state = (ImageView) v.findViewById(R.id.routineExState);
				holder.name = (TextView) v.findViewById(R.id.routineExName);
				holder.sets = (TextView) v.findViewById(R.id.routineExSets);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			ExerciseOnRoutine exercise = getItem(position);
			holder.name.setText(exercise.getName());
			// Each programmed set with its own state: done, started or not started.
			holder.sets.setText(exercise.getAsSpannable(getContext(), true), TextView.BufferType.SPANNABLE);
			// The row icon tells whether the whole exercise is completed, on top of the per-set
			// states in the text above.
			holder.state.setImageResource(exercise.isCompleted() ? R.drawable.ic_item_complete : R.drawable.ic_item_incomplete);
			return v;
		}
	}
}
