/*
 * Lists the saved template menus from the local SQLite database and shows, for each one, its meal
 * count and its total calories, proteins, carbohydrates and fat. On creation it applies the saved
 * language, sets up the views and ads, and starts SearchMenusTask, which builds menus from the
 * menu, meal and food-on-meal tables and then installs a fresh MyMenusAdapter. The activity itself
 * handles clicks on each row's edit and delete buttons. A delete runs RemoveMenuTask, and the
 * editor's OK result arrives in onActivityResult; both end by running SearchMenusTask again so the
 * list reflects the database.
 */
package com.pelrano.forfitting2.diet.menu;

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
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.model.diet.FitAppMenu;
import com.pelrano.forfitting2.model.diet.MealDishes;
import com.pelrano.forfitting2.model.diet.MealsOnMenu;
import com.pelrano.forfitting2.util.Utils;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class FitAppMyMenusListActivity extends Activity implements View.OnClickListener {

	/**
	 * Caches a row's child views so that a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView name;
		TextView count;
		TextView amounts;
		ImageButton edit;
		ImageButton delete;
	}
	
	/**
	 * Adapter over a list of FitAppMenu; each row's nutrient text is computed on every bind
	 * through calculateMenuValues.
	 */
	private class MyMenusAdapter extends ArrayAdapter<FitAppMenu>{

		private LayoutInflater mInflater;
		
		public MyMenusAdapter(Context context, List<FitAppMenu> menues){
			super(context, R.layout.my_contents_list_item, menues);
			mInflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The click listener and background are set only when a row is first inflated. Because
			// the listener is the activity itself, a recycled row keeps a valid handler.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.my_contents_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.contentName);
				holder.count = (TextView)convertView.findViewById(R.id.contentCount);
				holder.amounts = (TextView)convertView.findViewById(R.id.contentAmounts);
				holder.edit = (ImageButton)convertView.findViewById(R.id.editContentBtn);
				holder.edit.setOnClickListener(FitAppMyMenusListActivity.this);
				holder.edit.setBackgroundResource(R.drawable.green_selector);
				holder.delete = (ImageButton)convertView.findViewById(R.id.deleteContentBtn);
				holder.delete.setOnClickListener(FitAppMyMenusListActivity.this);
				holder.delete.setBackgroundResource(R.drawable.green_selector);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			FitAppMenu m = getItem(position);
			if(m != null){
				holder.name.setText(m.getName());
				int mCount = m.getMealCount();
				// The singular format string is used only when the count is exactly 1. Zero and
				// every larger count use the plural one.
				if(mCount==1){
					holder.count.setText(String.format(
							getString(R.string.my_menus_count), mCount));
				}else{
					holder.count.setText(String.format(
							getString(R.string.my_menus_counts), mCount));
				}
				holder.amounts.setVisibility(View.VISIBLE);
				calculateMenuValues(position, holder.amounts);
				// The row position is stored on both buttons because onClick reads it back from
				// the tag to find the menu.
				holder.edit.setTag(position);
				holder.delete.setTag(position);
			}
			return convertView;
		}
	}
	
	private ListView listView;
	private InterstitialAd interstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences savedData = getSharedPreferences(
				"com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE);
		// The language falls back to "en" when none has been saved. It is applied before
		// setContentView so the inflated layout picks up the chosen locale.
		String language = savedData.getString("language", "en");
		Utils.changeApplicationLanguage(getApplicationContext(), language);
		setContentView(R.layout.my_contents_list);
		ImageView editorPrefs = (ImageView) findViewById(R.id.editorPrefsBtn);
		editorPrefs.setVisibility(View.INVISIBLE);
		ImageButton bBack = (ImageButton)findViewById(R.id.editorBack);
		bBack.setBackgroundResource(R.drawable.green_selector);
		bBack.setImageResource(R.drawable.ic_tab_my_menues);
		bBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView editorBack = (TextView) findViewById(R.id.editorBackText);
		editorBack.setText(R.string.my_menus);
		listView = (ListView)findViewById(R.id.contentList);
		TextView emptyView = (TextView) findViewById(R.id.contentEmptyText);
		emptyView.setText(R.string.no_menus_found);
		listView.setEmptyView(emptyView);
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// The interstitial is only loaded here. It appears on screen only if displayInterstitial
		// is called after loading has finished.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		new SearchMenusTask().execute();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reports an app activation to the Facebook SDK each time the screen resumes, using the
		// app id from the string resources.
		AppEventsLogger.activateApp(this,
				getString(R.string.app_id));
	}
	
	public void displayInterstitial(){
		if(interstitial.isLoaded()){
			interstitial.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 is the one onClick passes when opening the editor. The list is reloaded
		// only when the editor returns RESULT_OK.
		if(requestCode == 2 && resultCode == RESULT_OK){
			new SearchMenusTask().execute();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the calling
		// screen always receives RESULT_OK from this path.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	/**
	 * The menu is looked up through the list's current adapter, so this must only run after
	 * SearchMenusTask has installed one.
	 */
	private void calculateMenuValues(int position, TextView txtAmounts){
		FitAppMenu menu = (FitAppMenu)listView.getAdapter().getItem(position);
		float totalCalories = 0;
		float totalProteines = 0;
		float totalFat = 0;
		float totalCarbo = 0;
		for(MealsOnMenu meal : menu.getMeals()){
			for(MealDishes dish : meal.getDishes()){
				// Each nutrient is stored per FitAppMenu.PER_GRS units and scaled by the dish
				// quantity. For example, with PER_GRS 100, calories 200 and quantity 150, the dish
				// adds 200/100*150 = 300.
				totalCalories += dish.getCalories()/FitAppMenu.PER_GRS*dish.getQuantityProg();
				totalProteines += dish.getProteins()/FitAppMenu.PER_GRS*dish.getQuantityProg();
				totalFat += dish.getFat()/FitAppMenu.PER_GRS*dish.getQuantityProg();
				totalCarbo += dish.getCarbo()/FitAppMenu.PER_GRS*dish.getQuantityProg();
			}
		}
		StringBuilder sb = new StringBuilder();
		// Each total is shown with one decimal place on its own line, in the order calories,
		// proteins, carbohydrates, fat.
		sb.append(getString(R.string.calories)).append(": ")
			.append(String.format("%.1f", totalCalories)).append("\n")			
			.append(getString(R.string.proteines)).append(": ")
			.append(String.format("%.1f", totalProteines)).append("\n")
			.append(getString(R.string.carbohidrates)).append(": ")
			.append(String.format("%.1f", totalCarbo)).append("\n")			
			.append(getString(R.string.fat)).append(": ")
			.append(String.format("%.1f", totalFat));
		txtAmounts.setText(new String(sb));
	}

	@Override
	public void onClick(View v) {
		// Only the edit and delete buttons register this listener, and getView always gives them
		// an Integer position tag, so the cast holds.
		int position = (Integer) v.getTag();
		FitAppMenu m = (FitAppMenu)listView.getAdapter().getItem(position);
		switch(v.getId()){
		case R.id.deleteContentBtn:
			RemoveMenuTask task = new RemoveMenuTask();
			task.execute(m.getId());
			break;
		case R.id.editContentBtn:
			Intent i = new Intent(this, FitAppMenuEditorActivity.class);
			i.putExtra("menuEditingId", m.getId());
			// The request code 2 here must match the check in onActivityResult for the list to
			// refresh after editing.
			startActivityForResult(i, 2);
			break;
		}
	}
	
	private class SearchMenusTask extends AsyncTask<Void, Void, List<FitAppMenu>>{

		@Override
		protected List<FitAppMenu> doInBackground(Void... arg0) {
			SQLiteDatabaseHelper helper = SQLiteDatabaseHelper.getInstance(FitAppMyMenusListActivity.this);
			SQLiteDatabase db = helper.getReadableDatabase();
			String[] menuProjection = new String[] {
				"_id", "nombre"
			};
			String[] mealProjection = new String[] {
				"_id"
			};
			String[] foodOnMealProjection = new String[] {
				"idAlimento",
				"cantidadProgKg"};
			String[] foodProjection = new String[] {"_id", "nombre",
					"proteinasKg", "proteinasLbs", 
					"carbohidratosKg", "carbohidratosLbs",
					"grasasKg", "grasasLbs",
					"caloriasKg", "caloriasLbs"};
			// Only rows flagged as templates are listed.
			String selection = "esPlantilla = 1";
			Cursor menuCursor = db.query("menus", menuProjection, 
					selection, null, null, null, null);
			// All foods are loaded once and shared by every searchForFood call, instead of being
			// queried again for each dish.
			Cursor foodCursor = db.query("alimentos", 
					foodProjection, null, null, null, null, null);
			List<FitAppMenu> menuList = new ArrayList<FitAppMenu>();
			while(menuCursor.moveToNext()){
				int idMenu = menuCursor.getInt(0);
				FitAppMenu menu = new FitAppMenu(idMenu, 0, menuCursor.getString(1));
				List<MealsOnMenu> mealList = new ArrayList<MealsOnMenu>();
				String mealSelection = "idMenu = " + idMenu;
				Cursor mealCursor = db.query("comidas", mealProjection, 
						mealSelection, null, null, null, null);
				while(mealCursor.moveToNext()){
					int idComida = mealCursor.getInt(0);
					MealsOnMenu meal = new MealsOnMenu(false);
					String foodOnMealSelection = "idComida = " + idComida;
					Cursor foodOnMealCursor = db.query("alimentosEnComida", 
							foodOnMealProjection, foodOnMealSelection, null, null, null, null);
					while(foodOnMealCursor.moveToNext()){
						MealDishes dish = new MealDishes();
						dish.setIdDish(foodOnMealCursor.getInt(0));
						// The quantity column is read with getInt, so any fractional part stored
						// in the database is dropped.
						dish.setQuantityProg(foodOnMealCursor.getInt(1));						
						searchForFood(foodCursor, dish);
						meal.addDish(dish);
					}
					mealList.add(meal);
					foodOnMealCursor.close();
				}
				menu.setMeals(mealList);
				menuList.add(menu);
				mealCursor.close();
			}
			foodCursor.close();
			menuCursor.close();
			return menuList;
		}
		
		@Override
		public void onPostExecute(List<FitAppMenu> result){
			// A new adapter replaces the old one on every run, which discards any earlier list
			// state such as scroll position.
			if(result != null){
				listView.setAdapter(new MyMenusAdapter(FitAppMyMenusListActivity.this, result));
			}
		}
		
		// Linear scan of the food cursor for the row matching the dish id
		protected void searchForFood(Cursor foodCursor, MealDishes dish){
			// The counter bounds the scan to the cursor's row count. If no id matches, the dish
			// keeps the name and nutrient values it was created with.
			int found = 0;
			foodCursor.moveToFirst();
			while(found < foodCursor.getCount()){
				if(foodCursor.getInt(0) == dish.getIdDish()){
					dish.setName(foodCursor.getString(1));
					// Only the Kg columns are read (indexes 2, 4, 6 and 8 of the projection); the
					// Lbs columns are skipped.
					dish.setProteins(foodCursor.getFloat(2));
					dish.setCarbo(foodCursor.getFloat(4));
					dish.setFat(foodCursor.getFloat(6));
					dish.setCalories(foodCursor.getFloat(8));
					break;
				}
				foodCursor.moveToNext();
				++found;
			}
		}
	}
	
	private class RemoveMenuTask extends AsyncTask<Integer, Void, Void>{

		@Override
		protected Void doInBackground(Integer... params) {
			int menuSelected = params[0];
			SQLiteDatabaseHelper helper = SQLiteDatabaseHelper.
					getInstance(FitAppMyMenusListActivity.this.getApplicationContext());
			SQLiteDatabase db = helper.getWritableDatabase();
			// The menu, its food-on-meal rows and its meals are deleted in one transaction. Any
			// exception skips setTransactionSuccessful, so endTransaction rolls all of them back.
			db.beginTransaction();
			try{
				String menuSelection = "_id = " + menuSelected;
				db.delete("menus", menuSelection, null);
				String[] projection = new String[]{"_id"};
				String mealSelection = "idMenu = " + menuSelected;
				Cursor mealCursor = db.query("comidas", projection, 
						mealSelection, null, null, null, null);
				mealCursor.moveToFirst();
				// The meal ids are read before the meals themselves are deleted, because they are
				// needed to select the food rows attached to each meal.
				for(int i = 0; i < mealCursor.getCount(); ++i){
					int idComida = mealCursor.getInt(0);
					String foodSelection = "idComida" + 
							" = " + idComida;
					db.delete("alimentosEnComida", foodSelection, null);
					mealCursor.moveToNext();
				}				
				mealCursor.close();
				db.delete("comidas", "idMenu = " +
						menuSelected, null);
				db.setTransactionSuccessful();
			}catch(Exception e){
				Log.d(getClass().getSimpleName(), 
						"Error eliminando menu");
			}finally{
				db.endTransaction();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v){
			Toast.makeText(FitAppMyMenusListActivity.this, R.string.menu_del_ok, 
					Toast.LENGTH_SHORT).show();
			// Reloads the list so the removed menu disappears from the screen.
			new SearchMenusTask().execute();
		}
	}
}
