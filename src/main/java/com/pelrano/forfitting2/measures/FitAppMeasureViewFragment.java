/*
 * Shows the user's latest recorded body measurements on one screen. onCreateView inflates the
 * layout and keeps its text views. onActivityCreated then reads the units preference, picks unit
 * labels, fills height and body fat from the saved user, and starts a background query. The query
 * takes the newest non-target row of the measures table, reading metric or imperial columns by
 * unitsMode. onPostExecute writes weight, height, fat and nine body parts, or "..." placeholders
 * when no row exists.
 */
package com.pelrano.forfitting2.measures;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.model.FitAppUser;
import com.pelrano.forfitting2.model.measures.FitAppMeasure;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;

import java.util.List;

public class FitAppMeasureViewFragment extends Fragment {
	/*
	 * El modo de unidades leido de las preferencias
	 */
	private int unitsMode;
	
	/*
	 * Los elementos que contienen la información sobre las partes corporales
	 */
	private List<TextView> bodyParts;
	/**
	 * These views are found in onCreateView and written in onActivityCreated and onPostExecute, so
	 * both rely on onCreateView having run first.
	 */
	private TextView weightPart;
	private TextView bmcPart;
	private TextView heightPart;
	
	/*
	 * Etiquetas de las unidades de longitud y de peso
	 */
	private String lengthLabel;
	private String weightLabel;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // get units mode in preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // An unset preference defaults to "0", which selects metric units.
        String value = sharedPreferences.getString(getString(R.string.preference_units_key), "0");
        
        // Integer.valueOf throws NumberFormatException if the stored string is not an integer.
        unitsMode = Integer.valueOf(value);
        
        // Only 0 means metric; any other number falls to the imperial labels. Each label starts
        // with a space because it is appended straight after the number.
        if(unitsMode == 0){
        	lengthLabel = " cm";
        	weightLabel = " Kg";
        }
        else{
        	lengthLabel = " in";
        	weightLabel = " Lbs";
        }
        
        /*
         * Ponemos como valores iniciales los valores guardados
         */
        FitAppUser loggedUser = FitAppUser.loadUser(getActivity().getApplicationContext());
        
        if(loggedUser != null){
        	// The saved height is shown with the current unit label and is not converted here.
        	heightPart.setText(getString(R.string.height)+": "+Float.toString(loggedUser.getAltura())+lengthLabel);
        	// -1 is the value the user constructor sets when no body fat is known; in that case
        	// the view keeps its layout text.
        	if(loggedUser.getBmc() != -1){
        		bmcPart.setText(getString(R.string.fat_view)+": "+Integer.toString(loggedUser.getBmc()) + " %");
        	}
        }
        
        
        // Started only after unitsMode and the labels are set, because doInBackground reads
        // unitsMode and onPostExecute appends the labels.
        SearchLastMeasureTask lastMeasureTask = new SearchLastMeasureTask();
        
        // cargar la ultima medida y luego rellenar las vistas
        lastMeasureTask.execute();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.measure_body_view, null);
		
		FitAppBodyMeasureView bodyMeasureView = (FitAppBodyMeasureView) view.findViewById(R.id.measureBodyView);
		// onPostExecute writes indices 0 to 8 in a fixed order (shoulders, neck, chest, arms,
		// forearm, hip, waist, calf, thigh), so this list must hold at least nine views in that
		// order.
		bodyParts = bodyMeasureView.getBodyParts();
		
		weightPart = (TextView) view.findViewById(R.id.textWeight);
		bmcPart = (TextView) view.findViewById(R.id.textBodyFat);
		heightPart = (TextView) view.findViewById(R.id.textHeight);
		
		return view;
	}
	
	private class SearchLastMeasureTask extends AsyncTask<Void, Void, FitAppMeasure>{
		@Override
		protected FitAppMeasure doInBackground(Void... params) {
			SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(getActivity()).getReadableDatabase();
			
			String[] projection = new String[]{
					"_id",
					"fecha",
					"alturaCm",
					"alturaIn",
					"pesoKg",
					"pesoLbs",
					"grasaCorporal",
					"pechoCm",
					"pechoIn",
					"brazosCm",
					"brazosIn",
					"hombrosCm",
					"hombrosIn",
					"cinturaCm",
					"cinturaIn",
					"caderaCm",
					"caderaIn",
					"antebrazoCm",
					"antebrazoIn",
					"cuelloCm",
					"cuelloIn",
					"musloCm",
					"musloIn",
					"gemeloCm",
					"gemeloIn"
			};
			
			
			// Rows with esTarget = 0 are excluded from being targets, and sorting by fecha
			// descending makes the first row the latest measurement.
			Cursor cMeasure = db.query("medidas", projection, "esTarget = 0", null, null, null, "fecha DESC");
			
			FitAppMeasure res = null;
			if(cMeasure.getCount() > 0){
				cMeasure.moveToFirst();
				// Indices refer to the projection order, so it must not be reordered. In metric
				// mode, height is column 2 (alturaCm) and weight column 4 (pesoKg); otherwise they
				// are 3 (alturaIn) and 5 (pesoLbs). Column 6, body fat, is read in both modes.
				if(unitsMode == 0){
					res =  new FitAppMeasure(
							cMeasure.getLong(1), 
							cMeasure.getFloat(2),
							cMeasure.getFloat(4), 
							cMeasure.getFloat(6), 
							cMeasure.getFloat(7), 
							cMeasure.getFloat(9), 
							cMeasure.getFloat(11), 
							cMeasure.getFloat(13), 
							cMeasure.getFloat(15),
							cMeasure.getFloat(17), 
							cMeasure.getFloat(19), 
							cMeasure.getFloat(21), 
							cMeasure.getFloat(23),
							0);
					
				}
				else{
					res =  new FitAppMeasure(
							cMeasure.getLong(1), 
							cMeasure.getFloat(3),
							cMeasure.getFloat(5), 
							cMeasure.getFloat(6), 
							cMeasure.getFloat(8), 
							cMeasure.getFloat(10), 
							cMeasure.getFloat(12), 
							cMeasure.getFloat(14), 
							cMeasure.getFloat(16),
							cMeasure.getFloat(18), 
							cMeasure.getFloat(20), 
							cMeasure.getFloat(22), 
							cMeasure.getFloat(24),
							0);
				}
			}
			// Closed on both paths, including when no row matched and res stays null.
			cMeasure.close();
			
			return res;
		}
		@Override
		public void onPostExecute(FitAppMeasure result){
			// A page left before the search ends has no screen to show it on.
			if(!isAdded())
				return;
			
			if(result != null){
				// These lines replace the height and fat that onActivityCreated took from the
				// saved user. Body-part values below get no unit label.
				heightPart.setText(getString(R.string.height)+": "+result.getAltura() + lengthLabel);
				
				weightPart.setText(getString(R.string.weight)+": "+result.getPeso() + weightLabel);
				
				bmcPart.setText(getString(R.string.fat_view)+": "+result.getGrasaCorporal() + " %");
				
				bodyParts.get(0).setText(getString(R.string.shoulders)+": "+result.getHombros());
				bodyParts.get(1).setText(getString(R.string.neck)+": "+result.getCuello());
				bodyParts.get(2).setText(getString(R.string.chest)+": "+result.getPecho());
				bodyParts.get(3).setText(getString(R.string.arms)+": "+result.getBrazos());
				bodyParts.get(4).setText(getString(R.string.forearm)+": "+result.getAntebrazo());
				bodyParts.get(5).setText(getString(R.string.hip)+": "+result.getCadera());
				bodyParts.get(6).setText(getString(R.string.waist)+": "+result.getCintura());
				bodyParts.get(7).setText(getString(R.string.calf)+": "+result.getGemelo());
				bodyParts.get(8).setText(getString(R.string.thigh)+": "+result.getMuslo());
			}
			else{
				// With no stored measurement, the placeholders also overwrite the saved-user
				// height and fat shown earlier.
				heightPart.setText(getString(R.string.height)+": ...");
				weightPart.setText(getString(R.string.weight)+": ...");
				bmcPart.setText(getString(R.string.fat_view)+": ...");
				
				bodyParts.get(0).setText(getString(R.string.shoulders)+": ...");
				bodyParts.get(1).setText(getString(R.string.neck)+": ...");
				bodyParts.get(2).setText(getString(R.string.chest)+": ...");
				bodyParts.get(3).setText(getString(R.string.arms)+": ...");
				bodyParts.get(4).setText(getString(R.string.forearm)+": ...");
				bodyParts.get(5).setText(getString(R.string.hip)+": ...");
				bodyParts.get(6).setText(getString(R.string.waist)+": ...");
				bodyParts.get(7).setText(getString(R.string.calf)+": ...");
				bodyParts.get(8).setText(getString(R.string.thigh)+": ...");
			}
		}
	}
}
