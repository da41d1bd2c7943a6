/*
 * Lists the user's saved routine templates (rows of "rutinas" with esPlantilla = 1), each with its
 * exercise count and edit and delete buttons, under a banner ad, with an interstitial loaded
 * alongside. onCreate applies the stored language before inflating the layout, then starts a
 * background query whose result becomes a fresh adapter. The adapter tags each row's buttons with
 * the row position, and the activity, as their shared click listener, maps that tag back to a
 * routine. Returning from the editor with request code 6 and finishing a transactional delete both
 * rerun the query, so the list reloads.
 */
package com.pelrano.forfitting2.routine.routines;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.model.routine.ExerciseOnRoutine;
import com.pelrano.forfitting2.model.routine.FitAppRoutine;
import com.pelrano.forfitting2.util.Utils;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class FitAppMyRoutinesListActivity extends Activity implements OnClickListener{

	private ListView listView;
	/**
	 * Loaded once in onCreate, but shown only through displayInterstitial, which does nothing
	 * until loading has finished.
	 */
	private InterstitialAd interstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);

		// Obtener el lenguaje seleccionado por el usuario de las preferencias
		SharedPreferences prefs = getSharedPreferences("com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE);
		// Falls back to "en" when no language was saved; it is applied before setContentView so
		// the layout's strings resolve in that language.
		String idiomaDisp = prefs.getString("language", "en");
		// Una vez obtenido lo establecemos.
		Utils.changeApplicationLanguage(getApplicationContext(), idiomaDisp);

		setContentView(R.layout.my_contents_list);
		//Quitar el boton settings
		findViewById(R.id.editorPrefsBtn).setVisibility(View.INVISIBLE);

		ImageButton btnBack = (ImageButton)findViewById(R.id.editorBack);
		btnBack.setBackgroundResource(R.drawable.blue_selector);
		btnBack.setImageResource(R.drawable.ic_tab_my_rutines);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView)findViewById(R.id.editorBackText)).setText(R.string.my_routines);

		listView = (ListView)findViewById(R.id.contentList);
		TextView textViewEmpty = (TextView) findViewById(R.id.contentEmptyText);
		textViewEmpty.setText(R.string.no_rout_found);
		// The empty text shows while the list has no adapter or an empty one, so it is visible
		// until the query returns and again if no templates exist.
		listView.setEmptyView(textViewEmpty);

		// Buscar la vista del anuncio
		AdView adView = (AdView)this.findViewById(R.id.adView);
		// Crear una request
		AdRequest adRequest = new AdRequest.Builder().build();
		// Cargar en la vista
		adView.loadAd(adRequest);

		// Interstitial
		this.interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Concretar peticion
		adRequest = new AdRequest.Builder().build();
		// cargar peticion
		this.interstitial.loadAd(adRequest);

		// The query runs off the main thread, so the list has no adapter until onPostExecute sets
		// one.
		new SearchRoutinesTask().execute();
	}

	@Override
	public void onResume() {

		super.onResume();

		// Facebook sdk
		AppEventsLogger.activateApp(this, getString(R.string.app_id));
	}

	/**
	 * Preparar y mostrar intersticial
	 */
	public void displayInterstitial() {
		// Comprobar si ha cargado para mostratlo
		if (this.interstitial.isLoaded()) {
			this.interstitial.show();
		}
	}

	/**
	 * Code 6 matches the editor launch in onClick; a cancelled editor or any other code leaves the
	 * list as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//Editar rutina
		if (requestCode == 6 && resultCode == RESULT_OK) {
			new SearchRoutinesTask().execute();
		}
	}

	@Override
	public void onBackPressed() {
		// The caller always receives RESULT_OK, whether the user presses the back key or the
		// header button, since that button calls this method.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// The tag is the adapter position set in getView, not the routine id, so it indexes the
		// current adapter to find the routine.
		int selectedRoutine = (Integer)v.getTag();
		FitAppRoutine fitAppRoutine = (FitAppRoutine) listView.getAdapter().getItem(selectedRoutine);

		switch (v.getId()) {
		case R.id.editContentBtn:
			Intent i = new Intent(this, FitAppRoutineEditorActivity.class);
			i.putExtra("routineEditingId", fitAppRoutine.getId());
			startActivityForResult(i, 6);
			break;
		case R.id.deleteContentBtn:
			// Deletion starts at once with no confirmation; the list reloads in
			// RemoveRoutineTask.onPostExecute.
			new RemoveRoutineTask().execute(fitAppRoutine.getId());
			break;
		}
	}

	private static class ViewHolder{
		TextView name;
		TextView count;
		ImageButton edit;
		ImageButton delete;
	}

	private class MyRoutinesAdapter extends ArrayAdapter<FitAppRoutine>{

		LayoutInflater mInflater;

		public MyRoutinesAdapter(Context context, List<FitAppRoutine> objects) {
			super(context, R.layout.my_contents_list_item, objects);
			mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A new row is inflated and wired to the listeners only once; recycled rows reuse the
			// ViewHolder kept in their tag, which skips further findViewById calls.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.my_contents_list_item, null);
				holder = new ViewHolder();

				holder.name = (TextView)convertView.findViewById(R.id.contentName);
				holder.count = (TextView)convertView.findViewById(R.id.contentCount);
				holder.edit = (ImageButton)convertView.findViewById(R.id.editContentBtn);
				holder.edit.setOnClickListener(FitAppMyRoutinesListActivity.this);
				holder.edit.setBackgroundResource(R.drawable.blue_selector);
				holder.delete = (ImageButton)convertView.findViewById(R.id.deleteContentBtn);
				holder.delete.setOnClickListener(FitAppMyRoutinesListActivity.this);
				holder.delete.setBackgroundResource(R.drawable.blue_selector);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			FitAppRoutine fitAppRoutine = this.getItem(position);
			if(fitAppRoutine != null){
				holder.name.setText(fitAppRoutine.getName());
				int count = fitAppRoutine.getExercisesCount();

				// Picks the singular string only for exactly one exercise; counts of 0 or 3, for
				// example, use the plural one.
				if(count == 1){
					holder.count.setText(String.format(getString(R.string.my_routines_count), count));
				}else{
					holder.count.setText(String.format(getString(R.string.my_routines_counts), count));
				}

				// La posicion identifica la rutina en onClick
				holder.edit.setTag(position);
				// Tags are rewritten on every bind because a recycled row would otherwise still
				// carry the position of the row it showed before.
				holder.delete.setTag(position);

			}

			return convertView;
		}
	}

	private class SearchRoutinesTask extends AsyncTask<Void, Void, List<FitAppRoutine>>{

		@Override
		protected List<FitAppRoutine> doInBackground(Void... params) {

			SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(FitAppMyRoutinesListActivity.this).getReadableDatabase();

			String[] projection = {
					"_id",
					"nombre"
			};

			String nombreHojaTablaRutina = "rutinas";
			String where = "esPlantilla = 1";

			// Columns come back in projection order, so index 0 is the id and index 1 is the name.
			Cursor cursor = db.query(nombreHojaTablaRutina, projection, where, null, null, null, null);

			List<FitAppRoutine> routList = new ArrayList<FitAppRoutine>();
			String[] projection2 = {"idEjercicio"};
			while(cursor.moveToNext()){
				int id = cursor.getInt(0);

				FitAppRoutine fitRout = new FitAppRoutine(id, 0L, cursor.getString(1));

				String nombreHojaTablaEjercicios = "ejerciciosRutina";
				String where2 = "idRutina = " + id;

				// Runs one extra query per routine, filtered by that routine's id.
				Cursor cursor2 = db.query(nombreHojaTablaEjercicios, projection2, where2, null, null, null, null);
				// Solo se necesita el numero de ejercicios de la rutina
				List<ExerciseOnRoutine> exList = new ArrayList<ExerciseOnRoutine>();
				while(cursor2.moveToNext()){
					// Adds one empty placeholder per matching row, so a routine with 4 rows in
					// ejerciciosRutina gets a list of 4; idEjercicio itself is never read.
					exList.add(new ExerciseOnRoutine(""));
				}
				cursor2.close();
				fitRout.setExercises(exList);
				routList.add(fitRout);
			}

			cursor.close();

			return routList;
		}

		@Override
		protected void onPostExecute(List<FitAppRoutine> result) {

			if(result != null){
				// Every reload builds a new adapter that replaces the old one, rather than
				// updating the old one.
				MyRoutinesAdapter adapter = new MyRoutinesAdapter(FitAppMyRoutinesListActivity.this, result);
				listView.setAdapter(adapter);
			}
		}
	}

	private class RemoveRoutineTask extends AsyncTask<Integer, Void, Void>{

		@Override
		protected Void doInBackground(Integer... params) {

			int id = params[0];

			SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase();
			// Both deletes share one transaction: if either throws, setTransactionSuccessful is
			// skipped and endTransaction rolls back both.
			db.beginTransaction();
			try{
				String table = "rutinas";
				String whereClause = "_id = " + id;
				db.delete(table, whereClause, null);

				table = "ejerciciosRutina";
				String whereClause2 = "idRutina = " + id;
				db.delete(table, whereClause2, null);

				db.setTransactionSuccessful();
			}catch (Exception e) {
				// The failure is only logged, so onPostExecute still shows the deleted message and
				// reloads.
				Log.d(this.getClass().getSimpleName(), "Error eliminando rutina");
			}finally {
				db.endTransaction();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			Toast.makeText(FitAppMyRoutinesListActivity.this, R.string.routine_deleted, Toast.LENGTH_SHORT).show();

			// Reloading after the delete removes the routine from the list; positions held by
			// older row tags refer to the old adapter until this finishes.
			new SearchRoutinesTask().execute();
		}
	}
}
