/*
 * Lets the user create, load, overwrite and soft-delete their own foods in the alimentos table,
 * each with protein, carbohydrate, fat and calorie values per 100 grams. A cursor loader fills
 * exAdapter with undeleted user-created rows, and the options popup opens a dialog over that
 * adapter that either copies a row into the form or marks it deleted. Number fields are edited
 * through a float dialog whose callback finds its target through idTextClicked. Saving checks the
 * form, marks any loaded row deleted, inserts a new row, and on success closes with RESULT_OK.
 */
package com.pelrano.forfitting2.diet.food;

import java.util.Locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.pelrano.forfitting2.model.diet.FitAppMenu;
import com.pelrano.forfitting2.util.Utils;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;
import com.pelrano.forfitting2.util.loader.SQLiteCursorLoader;
import com.pelrano.forfitting2.util.view.EnterFloatValueDialog;
import com.pelrano.forfitting2.util.view.EnterFloatValueDialog.OnFloatValueSetListener;

public class FitAppFoodEditorActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>{
	/**
	 * Order matters: optionListener treats position 0 as load and position 1 as delete.
	 */
	private static final int [] OPTION_NAMES = new int[] {R.string.load_food, R.string.del_food};
	
	/**
	 * Filled in onCreate with the resolved strings, after the language has been applied.
	 */
	private String[] optionNames = new String[OPTION_NAMES.length];
	
	/**
	 * Starts with no cursor and shows the nombre column of the rows that onLoadFinished delivers;
	 * showFoodList reads the same cursor by column index.
	 */
	private SimpleCursorAdapter exAdapter;

	/**
	 * Kept in a field so optionListener can dismiss the popup after a choice.
	 */
	private PopupWindow popupWindow;
	
	private EditText foodName, foodDesc;
	
	private TextView foodProt, foodCarb, foodFat, foodCalories;
	
	/**
	 * Zero means the form holds a new food; a nonzero id is the loaded row, which a save marks
	 * deleted before inserting its replacement.
	 */
	private int idFood = 0;
	
	/**
	 * Set just before the value dialog opens, because the dialog callback receives only the float
	 * and uses this id to choose which field to update.
	 */
	private int idTextClicked = 0;
	
	private InterstitialAd interstitial;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//Leemos el idioma de las preferencias
		SharedPreferences p = getSharedPreferences("com.startcaps.forfitting2.savedata", MODE_PRIVATE);
		// Applied before setContentView so the inflated layout and every getString call below use
		// the chosen language; "en" is the default when nothing is stored.
		String language = p.getString("language", "en");
		Utils.changeApplicationLanguage(getApplicationContext(), language);
		setContentView(R.layout.food_editor);
		
		for(int i = 0; i < OPTION_NAMES.length; i++)
			optionNames[i] = getString(OPTION_NAMES[i]);
		
		String from[] = new String[]{"nombre"};
		int to[] = new int[] {R.id.loadListText};

		// create an adapter
		exAdapter = new SimpleCursorAdapter(this, R.layout.load_list_text, null, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		
		foodName = (EditText) findViewById(R.id.food_name_edit);
		foodProt = (TextView) findViewById(R.id.food_prot_edit);
		foodProt.setOnClickListener(showValuesDialogListener);
		foodCarb = (TextView) findViewById(R.id.food_carb_edit);
		foodCarb.setOnClickListener(showValuesDialogListener);
		foodFat = (TextView) findViewById(R.id.food_fat_edit);
		foodFat.setOnClickListener(showValuesDialogListener);
		foodCalories = (TextView) findViewById(R.id.food_calor_edit);
		foodCalories.setOnClickListener(showValuesDialogListener);
		foodDesc = (EditText) findViewById(R.id.food_desc_edit);
		
		
		TextView tv = (TextView) findViewById(R.id.food_prot_text);
		// The four nutrient values are entered per 100 grams, which these labels show.
		tv.setText(getString(R.string.proteines) + "\n (100grs)");
		
		tv = (TextView) findViewById(R.id.food_carb_text);
		tv.setText(getString(R.string.carbohidrates) + "\n (100grs)");
		
		tv = (TextView) findViewById(R.id.food_fat_text);
		tv.setText(getString(R.string.fat) + "\n (100grs)");
		
		tv = (TextView) findViewById(R.id.food_calor_text);
		tv.setText(getString(R.string.calories) + "\n (100grs)");
		
		ImageView ib = (ImageView) findViewById(R.id.editorPrefsBtn);
		ib.setBackgroundResource(R.drawable.green_selector);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				showActionBarPopup(v, optionNames, optionListener);
			}
		});
		
		ib = (ImageButton) findViewById(R.id.editorBack);
		ib.setBackgroundResource(R.drawable.green_selector);
		ib.setImageResource(R.drawable.ic_tab_food_back);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				FitAppFoodEditorActivity.this.onBackPressed();				
			}
		});
		
		TextView textTitle = (TextView) findViewById(R.id.editorBackText);
		textTitle.setText(R.string.food_editor);
		
		Button button = (Button) findViewById(R.id.save_food_btn);
		button.setOnClickListener(saveFoodListener);
		ImageView exButton = (ImageView) findViewById(R.id.food_calor_btn);
		exButton.setOnClickListener(calculateCaloriesListener);
		
		// Restores the same keys that onSaveInstanceState writes, so a loaded food keeps its
		// idFood and a later save still replaces it.
		if(savedInstanceState != null){
			idFood = savedInstanceState.getInt("idFood");
			foodName.setText(savedInstanceState.getString("nameText"));
			foodProt.setText(savedInstanceState.getString("protText"));
			foodCarb.setText(savedInstanceState.getString("carbText"));
			foodFat.setText(savedInstanceState.getString("fatText"));
			foodCalories.setText(savedInstanceState.getString("caloriesText"));
			foodDesc.setText(savedInstanceState.getString("descText"));
			
		}else{
			idFood = 0;
			// Save rejects a food whose four values are all zero, as these defaults are.
			foodProt.setText("0.0");
			foodCarb.setText("0.0");
			foodFat.setText("0.0");
			foodCalories.setText("0.0");
		}
		
		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		
		// restartLoader in DeleteFoodTask uses the same loader id to reload the list after a
		// delete.
		getSupportLoaderManager().initLoader(6, null, this);
		
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // Facebook SDK call that records an app activation on each resume.
	    AppEventsLogger.activateApp(this, getString(R.string.app_id));
	}
	
    public void displayInterstitial() {
        // If Ads are loaded, show Interstitial else show nothing.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
    
	@Override
	public void onStart(){
		super.onStart();
		// Paired with activityStop in onStop, so analytics track the activity while it is visible.
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
    @Override
    public void onBackPressed() {
    	//Enviamos este resultado al padre para que sepa que hubo alguna modificacion
    	setResult(RESULT_OK);
        super.onBackPressed();
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		
		// Texts are saved rather than floats, so whatever the fields showed is restored as is.
		outState.putInt("idFood", idFood);
		outState.putString("nameText", foodName.getText().toString());
		outState.putString("protText", foodProt.getText().toString());
		outState.putString("carbText", foodCarb.getText().toString());
		outState.putString("fatText", foodFat.getText().toString());
		outState.putString("caloriesText", foodCalories.getText().toString());
		outState.putString("descText", foodDesc.getText().toString());
		
	}
	
	private void showActionBarPopup(View v, String [] data, OnItemClickListener clickListener){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.actionbar_popup, null);
		ListView listView = (ListView) popupView.findViewById(R.id.listPopup);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.actionbar_text, data));
		listView.setOnItemClickListener(clickListener);
		
		// Measuring with no constraints gives the popup's natural width, used as the window width
		// below.
		popupView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		
		// The final true makes the window focusable, so it takes touches and key events while
		// open.
		popupWindow = new PopupWindow(popupView, popupView.getMeasuredWidth(), LayoutParams.WRAP_CONTENT, true);
		
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_rect));
		// Together with the background drawable, this lets a touch outside the popup close it.
		popupWindow.setOutsideTouchable(true);
		
		popupWindow.showAsDropDown(v);
	}
	
	private void checkIntegrityAndSave(){
		try{
			//Comprobamos que los valores introducidos son validos
			float prot = Float.valueOf(foodProt.getText().toString());
			float carb = Float.valueOf(foodCarb.getText().toString());
			float fat = Float.valueOf(foodFat.getText().toString());
			float calories = Float.valueOf(foodCalories.getText().toString());
			String foodNombre = foodName.getText().toString();
			String foodDescripcion = foodDesc.getText().toString();
			// A name is required; an empty description is accepted.
			if(foodNombre.equals(""))
				Toast.makeText(this, R.string.name_field_required, Toast.LENGTH_SHORT).show();
			else if(prot != 0 || carb != 0 || fat != 0 || calories != 0){
				ContentValues content = new ContentValues();
				content.put("nombre", 	foodNombre);
				content.put("proteinasKg", 	prot);
				content.put("carbohidratosKg", 	carb);
				content.put("grasasKg",	fat);
				content.put("caloriasKg", calories);
				
				//Guardamos tambien los valores para libras
				content.put("proteinasLbs", 	prot * FitAppMenu.G_TO_OZ);
				content.put("carbohidratosLbs", 	carb * FitAppMenu.G_TO_OZ);
				content.put("grasasLbs", 		fat * FitAppMenu.G_TO_OZ);
				content.put("caloriasLbs", calories * FitAppMenu.G_TO_OZ);
				
				content.put("descripcion", 	foodDescripcion);
				
				//Al ser creado por el usuario ponemos esta columna a 1
				content.put("creadoPorUsuario", 1);
				//Al ser creado por el usuario ponemos tambien esta columna a eliminado = false = 0
				content.put("eliminado",	0);
				// Editing a loaded food replaces it: the old row is marked deleted, then a new row
				// is inserted, so the edited food gets a new _id.
				if(idFood != 0)
					new DeleteFoodTask().execute(idFood);
				new InsertFoodTask().execute(content);
			}else
				Toast.makeText(this, R.string.enter_right_values, Toast.LENGTH_SHORT).show();
			
		}catch(NumberFormatException nfe){
			Toast.makeText(this, R.string.enter_right_values, Toast.LENGTH_SHORT).show();
		}
	}

	private void showFoodList(final boolean loadOrRemove){
		// With no user foods loaded, choosing load or delete does nothing.
		if(! exAdapter.isEmpty()){
			new AlertDialog.Builder(this)
			.setAdapter(exAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					Cursor c = exAdapter.getCursor();
					// The column indices 0 to 10 follow the projection order in onCreateLoader;
					// reordering that array breaks this mapping.
					c.moveToPosition(item);
					ContentValues cv = new ContentValues();
					cv.put("_id", c.getInt(0));
					cv.put("nombre", c.getString(1));
					cv.put("proteinasKg", c.getFloat(2));
					cv.put("proteinasLbs", c.getFloat(3));
					cv.put("carbohidratosKg", c.getFloat(4));
					cv.put("carbohidratosLbs", c.getFloat(5));
					cv.put("grasasKg", c.getFloat(6));
					cv.put("grasasLbs", c.getFloat(7));
					cv.put("caloriasKg", c.getFloat(8));
					cv.put("caloriasLbs", c.getFloat(9));
					cv.put("descripcion", c.getString(10));
					
					// True loads the chosen row into the form; false marks it deleted without
					// touching the form.
					if(loadOrRemove)
						populateDataFromContent(cv);
					else
						new DeleteFoodTask().execute(cv.getAsInteger("_id"));
						
				}
				
			})
			.create().show();
		}
	}
	
	protected void calculateCalories(){
		float prot = Float.valueOf(foodProt.getText().toString());
		float carb = Float.valueOf(foodCarb.getText().toString());
		float fat = Float.valueOf(foodFat.getText().toString());
		// Uses 4 kcal per gram for protein and carbohydrate and 9 for fat; for example 10, 20 and
		// 5 give 40 + 80 + 45 = 165.0.
		float calories = 4.0F * prot + 4.0F * carb + 9.0F * fat;
		
		// Locale.US keeps a dot as decimal separator, so Float.valueOf can parse the text again on
		// save or in the value dialog.
		foodCalories.setText(String.format(Locale.US, "%.1f", calories));
	}
	
	private void populateDataFromContent(ContentValues values){
		
		// Remembering the row's id makes the next save replace this food instead of adding a
		// second copy.
		idFood = values.getAsInteger("_id");
		foodName.setText(values.getAsString("nombre"));
		// Only the Kg values go into the form; the Lbs values are recomputed from them on save.
		foodProt.setText(Float.toString(values.getAsFloat("proteinasKg")));
		foodCarb.setText(Float.toString(values.getAsFloat("carbohidratosKg")));
		foodFat.setText(Float.toString(values.getAsFloat("grasasKg")));
		foodCalories.setText(Float.toString(values.getAsFloat("caloriasKg")));
		foodDesc.setText(values.getAsString("descripcion"));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String [] projection = new String[]{"_id", "nombre", 
				"proteinasKg", "proteinasLbs", 
				"carbohidratosKg", "carbohidratosLbs", 
				"grasasKg", "grasasLbs", 
				"caloriasKg", "caloriasLbs",
				"descripcion"};
		
		// Lists only rows the user created that are not soft-deleted, so rows marked by
		// DeleteFoodTask drop out on the next load.
		SQLiteCursorLoader loader = new SQLiteCursorLoader(this, "alimentos", projection, 
				"eliminado = 0 AND " +
				"creadoPorUsuario = 1", null, null, null, null);
				
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The adapter now holds the new cursor, which showFoodList reads directly.
		exAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Releases the adapter's reference so the old cursor is not used after the loader drops
		// it.
		exAdapter.swapCursor(null);
	}
	
	/**
	 * Tarea asincrona que se utiliza para crear un alimento y guardarlo en la base de datos.
	 * El resultado de esta tarea devuelve el ID del nuevo alimento o -1 si algo fue incorrecto
	 * Los argumentos pasados para realizar esta llamada deben ser pasados en un objeto
	 * ContentValues con los valores de una fila de la tabla alimentos.
	 */
	private class InsertFoodTask extends AsyncTask<ContentValues, Void, Integer>{

		@Override
		protected Integer doInBackground(ContentValues... params) {
			SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(FitAppFoodEditorActivity.this.getApplicationContext()).getWritableDatabase();
			int result = -1;
			db.beginTransaction();
			try{
				// SQLiteDatabase.insert returns the new row id, or -1 on failure; result also
				// stays -1 if an exception is caught.
				result = (int) db.insert("alimentos", null, params[0]);
				db.setTransactionSuccessful();
			}catch(Exception e){
				Log.d(getClass().getSimpleName(), "Error insertando alimento");
			}finally{
				db.endTransaction();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result){
			// On success the activity closes itself; on failure the form stays open so the user
			// can retry.
			if(result == -1)
				Toast.makeText(FitAppFoodEditorActivity.this, R.string.error_save_food, Toast.LENGTH_SHORT).show();
			else{
				Toast.makeText(FitAppFoodEditorActivity.this, R.string.food_save_ok, Toast.LENGTH_SHORT).show();
				//Enviamos este resultado al padre para que sepa que hubo alguna modificacion
				setResult(RESULT_OK);
				finish();
			}
		}
		
	}
	
	/**
	 * Tarea asincrona que se utiliza para marcar un alimento como eliminado en la base de datos.
	 * El resultado de esta tarea devuelve el numero de filas modificadas o 0 si algo fue incorrecto
	 * Los argumentos pasados para realizar esta llamada es el ID del alimento a eliminar
	 */
	private class DeleteFoodTask extends AsyncTask<Integer, Void, Integer>{
		/**
		 * Stored so onPostExecute can tell a delete chosen from the list apart from the one a save
		 * issues for the loaded food.
		 */
		private int id;
		@Override
		protected Integer doInBackground(Integer... params) {
			SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(FitAppFoodEditorActivity.this.getApplicationContext()).getWritableDatabase();
			id = params[0];
			ContentValues content = new ContentValues();
			//Se utiliza borrado logico de elementos
			content.put("eliminado", 1);
			int result = 0;
			db.beginTransaction();
			try{
				// Returns the number of rows changed, so 0 means no row had that id or the update
				// threw.
				result = db.update("alimentos", content, "_id = " + id, null);
				db.setTransactionSuccessful();
			}catch(Exception e){
				Log.d(getClass().getSimpleName(), "Error eliminando alimento");
			}finally{
				db.endTransaction();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result){
			// A delete whose id matches idFood stays silent and does not reload the list, because
			// InsertFoodTask's result reports on that save.
			if(id != idFood){
				if(result == 0)
					Toast.makeText(FitAppFoodEditorActivity.this, R.string.error_del_food, Toast.LENGTH_SHORT).show();
				else{
					// Reloads the list so the deleted food no longer shows in the next dialog.
					getSupportLoaderManager().restartLoader(6, null, FitAppFoodEditorActivity.this);
					Toast.makeText(FitAppFoodEditorActivity.this, R.string.food_del_ok, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
	
	private OnItemClickListener optionListener = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int option,
				long id) {
			popupWindow.dismiss();
			switch(option){
			case 0:
				showFoodList(true);
				break;
			case 1:
				showFoodList(false);
				break;
			}
		}
		
	};
	
	private OnClickListener calculateCaloriesListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			calculateCalories();
		}
		
	};
	
	private OnClickListener saveFoodListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			checkIntegrityAndSave();
		}
	};
	
	private OnClickListener showValuesDialogListener = new OnClickListener(){
		
		@Override
		public void onClick(View v){
			// Saved before the dialog opens, since the callback below runs later and gets only the
			// value.
			idTextClicked = v.getId();
			try{
				// The current text is the dialog's starting value; text that does not parse opens
				// no dialog.
				float initialValue = Float.valueOf(((TextView) v).getText().toString());
				EnterFloatValueDialog fValueDialog = new EnterFloatValueDialog(FitAppFoodEditorActivity.this, EnterFloatValueDialog.DIALOG_TYPE_FOOD, initialValue);
				fValueDialog.setOnFloatValueSetListener(new OnFloatValueSetListener() {
					
					@Override
					public void onFloatValueSet(float f){
						// Matches the four view ids that have this listener; another id leaves
						// every field unchanged.
						switch(idTextClicked){
						case R.id.food_prot_edit:
							foodProt.setText(Float.toString(f));
							break;
						case R.id.food_carb_edit:
							foodCarb.setText(Float.toString(f));
							break;
						case R.id.food_fat_edit:
							foodFat.setText(Float.toString(f));
							break;
						case R.id.food_calor_edit:
							foodCalories.setText(Float.toString(f));
							break;
						}
					}
				});
				fValueDialog.show();
				
			}catch(NumberFormatException nfe){
				//Do nothing
			}
		}
	};
}
