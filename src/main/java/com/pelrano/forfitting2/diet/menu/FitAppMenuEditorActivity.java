/*
 * Edits a diet menu made of meals, each with a time and a list of dishes with quantities, and
 * keeps a running total of calories, proteins, carbohydrates and fat. Loader 4 lists saved menus
 * (rows of "menus" with esPlantilla = 1) for the load and delete dialogs. Loader 6 reads the
 * "alimentos" table so a food picked in FitAppFoodSelectionActivity can be copied into its dish.
 * Saving runs as a chain of AsyncTasks: InsertOrUpdateMenuTask, then DeleteMealsOnMenuTask when an
 * existing menu is being edited, then InsertMealsOnMenuTask, which finishes the activity.
 * menuItems is shared by the list adapter, the listeners and the tasks, and menuLoaded holds the
 * id of the menu being edited, with 0 meaning a new menu.
 */
package com.pelrano.forfitting2.diet.menu;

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
import android.os.Parcelable;
import android.provider.BaseColumns;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.diet.food.FitAppFoodSelectionActivity;
import com.pelrano.forfitting2.model.diet.FitAppMenu;
import com.pelrano.forfitting2.model.diet.MealDishes;
import com.pelrano.forfitting2.model.diet.MealsOnMenu;
import com.pelrano.forfitting2.util.Utils;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;
import com.pelrano.forfitting2.util.loader.SQLiteCursorLoader;
import com.pelrano.forfitting2.util.view.EnterTimeDialog;
import com.pelrano.forfitting2.util.view.EnterValueDialog;

import java.util.ArrayList;
import java.util.List;

public class FitAppMenuEditorActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Order matters: optionListener treats index 0 as load and index 1 as delete.
	 */
	private static final int[] OPTION_NAMES = {R.string.load_menu, R.string.del_menu};
	private ListView list;
	private TextView amounts;
	private EditText name;
	/**
	 * The same list object is the backing list of mAdapter, so it is changed in place and followed
	 * by notifyDataSetChanged.
	 */
	private List<MealsOnMenu> menuItems;
	private SimpleCursorAdapter menuAdapter;
	/**
	 * Food id returned by the food picker, kept until loader 6 delivers the food table; -1 means
	 * nothing is pending.
	 */
	private int lastIdSelected;
	/**
	 * Meal index and dish index of the dish waiting for the picked food, as {meal, dish}; -1
	 * entries mean nothing is pending.
	 */
	private int[] lastViewSelected;
	private MenuEditorAdapter mAdapter;
	/**
	 * True when the activity was started with a nonzero "menuEditingId"; cleared after the first
	 * delivery of loader 4 so that menu is loaded only once.
	 */
	private boolean fromMyMenus;
	private String[] optionNames= new String[OPTION_NAMES.length];
	/**
	 * Id of the menu being edited; 0 makes a save insert a new "menus" row instead of updating
	 * one.
	 */
	private int menuLoaded=0;
	private InterstitialAd interstitial;
	/**
	 * Kept as a field so optionListener can dismiss the popup that showActionBarPopup opened.
	 */
	private PopupWindow popupWindow;
	private AdapterView.OnItemClickListener optionListener= new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int option,
				long arg3) {
			popupWindow.dismiss();
			switch (option){
			case 0:
				showMenuList(true);
				break;
			case 1:
				showMenuList(false);
				break;
			}
		}
	};
	private View.OnClickListener foodSelectorListener= new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The tag is the {meal, dish} array set in getView; request code 1 is what
			// onActivityResult checks for.
			int positions[]=(int[]) v.getTag();
			Intent i=new Intent(FitAppMenuEditorActivity.this,FitAppFoodSelectionActivity.class);
			i.putExtra("foodPosition", positions);
			
			startActivityForResult(i, 1);
		}
		
	};
	private View.OnClickListener addElementListener= new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Appends a blank meal and scrolls to it as the last list item.
			menuItems.add(new MealsOnMenu(true));
			mAdapter.notifyDataSetChanged();
			list.smoothScrollToPosition(menuItems.size()-1);
			
		}
		
	};
	private View.OnClickListener addDishListener= new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The tag is the meal's list position, set in getView.
			int menuItemSelected=(Integer)v.getTag();
			
			menuItems.get(menuItemSelected).addDish(new MealDishes());
			mAdapter.notifyDataSetChanged();
			list.smoothScrollToPosition(list.getChildCount()-1);
			
		}
		
	};
	private View.OnClickListener delElementListener= new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// A menu keeps at least one meal, so this does nothing when only one remains.
			if(menuItems.size()>1){
				// intValue() makes this call remove(int) by index; passing the Integer would call
				// remove(Object) and look for an equal element instead.
				menuItems.remove(((Integer)v.getTag()).intValue());
				mAdapter.notifyDataSetChanged();
				updateMenuValues();
			}
			
		}
		
	};
	private View.OnClickListener delDishListener= new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int[] positions= (int[]) v.getTag();
			List<MealDishes> dishes= menuItems.get(positions[0]).getDishes();
			// Each meal keeps at least one dish row; the last one cannot be deleted.
			if(dishes.size()>1){
				dishes.remove(positions[1]);
				mAdapter.notifyDataSetChanged();
				updateMenuValues();
			}
		}
		
	};
	
	public View.OnClickListener showEnterQuantityListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final int[] positions=(int[]) v.getTag();
			// The starting value is parsed from the shown text, which getView always fills with
			// Integer.toString of the quantity, so it is digits.
			int initialValue = Integer.valueOf(((TextView)v).getText().toString());
			
			EnterValueDialog dialog = new EnterValueDialog(FitAppMenuEditorActivity.this, EnterValueDialog.DIALOG_TYPE_FOOD, initialValue);
			dialog.setOnValueSetListener(new EnterValueDialog.OnValueSetListener() {

 				@Override
 				public void onValueSet(int value) {
 					// The new quantity feeds the totals, so they are recomputed after the list
 					// refresh.
 					menuItems.get(positions[0]).getDish(positions[1]).setQuantityProg(value);
 					mAdapter.notifyDataSetChanged();
 					updateMenuValues();
 				}
			});
			dialog.show();
		}
	};

	private final View.OnClickListener showInputTimeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int position = (Integer) v.getTag();
			
			MealsOnMenu meal = menuItems.get(position);
			
			// Meal time is stored in seconds: for 27000, hours is 7, remaining 1800 and minutes
			// 30; leftover seconds are dropped.
			int hours = meal.getTime() / 3600;
			int remaining = meal.getTime() % 3600;
			int minutes = remaining / 60;
			
			EnterTimeDialog dialog = new EnterTimeDialog(FitAppMenuEditorActivity.this, EnterTimeDialog.DIALOG_TYPE_HOURS, hours, minutes);
			dialog.setOnTimeSetListener(new EnterTimeDialog.OnTimeSetListener() {
				
				@Override
				public void onTimeSet(int hours, int minutes) {
					// Inverse of the split above, so 7 and 30 give 27000; totals do not depend on
					// time, so updateMenuValues is not called.
					int mealTime = hours * 3600 + minutes * 60;
					menuItems.get(position).setTime(mealTime);
					mAdapter.notifyDataSetChanged();
				}
			});
			dialog.show();
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs =
				getSharedPreferences(
				     "com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE);
		// Falls back to "en" when no language was saved; it is applied before setContentView and
		// the getString calls below.
		String languageString = prefs.getString("language", "en");
		Utils.changeApplicationLanguage(getApplicationContext(), languageString);
		setContentView(R.layout.menu_editor);
		// Any nonzero id means the editor opens an existing menu once loader 4 delivers.
		fromMyMenus=getIntent().getIntExtra("menuEditingId", 0)!=0;
		lastIdSelected=-1;
		lastViewSelected=new int[]{-1,-1};
		for(int i=0; i<OPTION_NAMES.length; ++i)
			optionNames[i]=getString(OPTION_NAMES[i]);
		// These ids must match the cases in onCreateLoader and onLoadFinished.
		getSupportLoaderManager().initLoader(4, null, this);
		getSupportLoaderManager().initLoader(6, null, this);
		name=(EditText)findViewById(R.id.menuNameEdit);
		amounts=(TextView)findViewById(R.id.menuDataCounter);
		// Restores the keys written by onSaveInstanceState; restoring menuLoaded keeps a later
		// save updating the same menu.
		if(savedInstanceState!=null){
			menuItems=savedInstanceState.getParcelableArrayList("menuContents");
			name.setText(savedInstanceState.getString("nameText"));
			menuLoaded=savedInstanceState.getInt("loadMenu");
		}else{
			// A new editor starts with one empty meal, matching the minimum that the delete
			// listeners keep.
			menuItems= new ArrayList<MealsOnMenu>();
			menuItems.add(new MealsOnMenu(true));
		}
		// Only "nombre" is shown; column 0 (_ID) is still in the cursor and showMenuList reads it.
		String[] fromColumns = {"nombre"};
		int[] toWidgets = {R.id.loadListText};
		
		// The flag makes the adapter register a content observer on its cursor. The cursor arrives
		// later from loader 4.
		menuAdapter= new SimpleCursorAdapter(FitAppMenuEditorActivity.this, R.layout.load_list_text, null, fromColumns, toWidgets , SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		// Must be built after menuItems is set, because the adapter keeps that list reference.
		mAdapter= new MenuEditorAdapter(this, menuItems);
		list=(ListView)findViewById(R.id.menuEditList);
		list.setAdapter(mAdapter);
		ImageView prefs_btn= (ImageView) findViewById(R.id.editorPrefsBtn);
		prefs_btn.setBackgroundResource(R.drawable.green_selector);
		prefs_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showActionBarPopup(v,optionNames,optionListener);
			}
		});
		ImageView add = (ImageView) findViewById(R.id.menuAdd);
		add.setOnClickListener(addElementListener);
		ImageButton back=(ImageButton)findViewById(R.id.editorBack);
		back.setBackgroundResource(R.drawable.green_selector);
		back.setImageResource(R.drawable.ic_tab_food_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FitAppMenuEditorActivity.this.onBackPressed();
			}
		});
		TextView t =(TextView)findViewById(R.id.editorBackText);
		t.setText(R.string.menu_editor);
		Button b= (Button)findViewById(R.id.menuSave);
		b.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				validateMenuAndSave();
			}
			
		});
		
		AdView adView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    
	    interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

	    // Create ad request.
	    adRequest = new AdRequest.Builder().build();

	    // Begin loading your interstitial.
	    interstitial.loadAd(adRequest);

		
		// Fills the totals text once for the starting or restored contents.
		updateMenuValues();
		
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    AppEventsLogger.activateApp(this, getString(R.string.app_id));
	}
	
	public void displayInterstitial() {
	    // Shows the interstitial only once it has loaded; otherwise the call does nothing.
	    if (interstitial.isLoaded()) {
	    	interstitial.show();
	    }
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
	public void onBackPressed(){
		// Leaving with back reports RESULT_OK to the caller, the same result a successful save
		// gives.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 comes from foodSelectorListener; the choice is stored and loader 6 restarted
		// so onLoadFinished can fill the dish from a fresh "alimentos" cursor.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				int idFood=data.getIntExtra("idFoodSelected", -1);
				int[] mealSel=data.getIntArrayExtra("foodPositions");
				lastIdSelected=idFood;
				lastViewSelected=mealSel;
				getSupportLoaderManager().restartLoader(6, null, this);
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast holds because menuItems comes from new ArrayList or getParcelableArrayList, and
		// both give an ArrayList.
		outState.putParcelableArrayList("menuContents", (ArrayList<? extends Parcelable>) menuItems);
		outState.putString("nameText", name.getText().toString());
		outState.putInt("loadMenu", menuLoaded);
	}
	
	/**
	 * Builds a drop-down under v, sized to the measured width of the option list; focusable and
	 * outside-touchable so it can be closed by tapping elsewhere.
	 */
	private void showActionBarPopup(View v, String[] data, AdapterView.OnItemClickListener clickListener){
		LayoutInflater inflater=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView=inflater.inflate(R.layout.actionbar_popup, null);
		ListView listView= (ListView) popupView.findViewById(R.id.listPopup);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.actionbar_text, data));
		listView.setOnItemClickListener(clickListener);
		popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		popupWindow = new PopupWindow(popupView, popupView.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_rect));
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(v);
	}
	
	/**
	 * loadOrRemove true loads the chosen menu and false deletes it; the dialog lists loader 4's
	 * cursor through menuAdapter.
	 */
	private void showMenuList(final boolean loadOrRemove){
		if(!menuAdapter.isEmpty()){
			new AlertDialog.Builder(FitAppMenuEditorActivity.this).setAdapter(menuAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					Cursor c=menuAdapter.getCursor();
					// The dialog item index equals the cursor position; column 0 is _ID and column
					// 1 is "nombre", as in loader 4's projection.
					c.moveToPosition(item);
					if(loadOrRemove){
						// The name appears at once, and the meals replace the list later when
						// GetMealsAndDishesTask finishes.
						name.setText(c.getString(1));
						new GetMealsAndDishesTask().execute(c.getInt(0));
					}else{
						new RemoveMenuTask().execute(c.getInt(0));
					}
				}
			}).create().show();
		} else{
			Toast.makeText(this, R.string.no_menus_found, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Saving needs valid meals and a non-empty name; esPlantilla 1 makes the menu appear in loader
	 * 4's list.
	 */
	protected void validateMenuAndSave() {
		if(validateMeals() && !name.getText().toString().equals("")){
			ContentValues cv= new ContentValues();
			cv.put("nombre", name.getText().toString());
			cv.put("esPlantilla",1);
			new InsertOrUpdateMenuTask().execute(cv);
		} else{
			Toast.makeText(this, R.string.all_field_required, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Returns false as soon as any meal has time -1 or any dish has id -1 or quantity 0; a meal
	 * with time set and no dishes passes.
	 */
	private boolean validateMeals(){
		boolean valid=true;
		for(MealsOnMenu meal: menuItems){
			if(!valid || meal.getTime()==-1) valid=false;
			else valid=true;
			for(MealDishes dish: meal.getDishes()){
				if(!valid || dish.getIdDish()==-1 || dish.getQuantityProg()==0) valid=false;
				else valid=true;
				if(!valid) break;
			}
			if(!valid) break;
		}
		return valid;
	}
	/**
	 * Sums over all dishes: each adds its stored value divided by FitAppMenu.PER_GRS and
	 * multiplied by its quantity.
	 */
	private void updateMenuValues(){
		float myCalories=0;
		float myProteins=0;
		float myFat=0;
		float myCarbo=0;
		for(MealsOnMenu meal:menuItems){
			for(MealDishes dish:meal.getDishes()){
				myCalories+=dish.getCalories()/FitAppMenu.PER_GRS*dish.getQuantityProg();
				myProteins+=dish.getProteins()/FitAppMenu.PER_GRS*dish.getQuantityProg();
				myFat+=dish.getFat()/FitAppMenu.PER_GRS*dish.getQuantityProg();
				myCarbo+=dish.getCarbo()/FitAppMenu.PER_GRS*dish.getQuantityProg();
			}
		}
		StringBuilder sb= new StringBuilder();
		// String.format uses the default locale, so the decimal separator follows it; lines are
		// calories, proteins, carbohydrates, then fat.
		sb.append(getString(R.string.calories)).append(": ").append(String.format("%.1f", myCalories)).append("\n");
		sb.append(getString(R.string.proteines)).append(": ").append(String.format("%.1f", myProteins)).append("\n");
		sb.append(getString(R.string.carbohidrates)).append(": ").append(String.format("%.1f", myCarbo)).append("\n");
		sb.append(getString(R.string.fat)).append(": ").append(String.format("%.1f", myFat));
		amounts.setText(new String(sb));
	}
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		SQLiteCursorLoader loader=null;
		switch(id){
		case 4:
      	  String[] projection={BaseColumns._ID, "nombre"};
      	  String selection = "esPlantilla = 1";
      	  loader = new SQLiteCursorLoader(this,
							              "menus", projection, selection, null,null, null,  null);
			break;
		case 6:
			String[] foodProjection = {BaseColumns._ID, "nombre","proteinasKg", "proteinasLbs", "carbohidratosKg", "carbohidratosLbs", "grasasKg", "grasasLbs","caloriasKg", "caloriasLbs", "descripcion"};
      	  
      		loader = new SQLiteCursorLoader(this,
							              "alimentos", foodProjection, null, null,null, null,  null); 
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Loader 4 feeds the load and delete dialogs; on its first delivery with fromMyMenus set,
		// it also opens the requested menu.
		if(loader.getId()==4){
			menuAdapter.swapCursor(cursor);
			if(fromMyMenus){
				fromMyMenus=false;
				menuLoaded=getIntent().getIntExtra("menuEditingId", 0);
				cursor.moveToFirst();
				// Walks rows until the id matches, so the requested menu must be among the
				// esPlantilla = 1 rows.
				while(cursor.getInt(0)!=menuLoaded){
					cursor.moveToNext();
				}
				name.setText(cursor.getString(1));
				new GetMealsAndDishesTask().execute(menuLoaded);
			}
		}else if(loader.getId()==6){
			// Loader 6 also delivers at start with nothing pending; only a delivery after a food
			// pick changes a dish.
			if(lastIdSelected!=-1){
				MealDishes dish= menuItems.get(lastViewSelected[0]).getDish(lastViewSelected[1]);
				cursor.moveToFirst();
				for(int i=0; i<cursor.getCount(); ++i){
					// Linear scan by id; only columns 2, 4, 6 and 8 (the Kg variants) are copied.
					if(cursor.getInt(0)==lastIdSelected){
						dish.setIdDish(cursor.getInt(0));
						dish.setName(cursor.getString(1));
						dish.setProteins(cursor.getFloat(2));
						dish.setCarbo(cursor.getFloat(4));
						dish.setFat(cursor.getFloat(6));
						dish.setCalories(cursor.getFloat(8));
						break;
					}else{
						cursor.moveToNext();
					}
				}
				mAdapter.notifyDataSetChanged();
				updateMenuValues();
				list.smoothScrollToPosition(lastViewSelected[0]);
				// Clearing the pending selection stops later deliveries of loader 6 from writing
				// into the dish again.
				lastIdSelected=-1;
				lastViewSelected[0]=-1;
				lastViewSelected[1]=-1;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Releases the cursor from the adapter before the loader closes it.
		if(loader.getId()==4){
			menuAdapter.swapCursor(null);
		}

	}
	
	/**
	 * Rebuilds a saved menu: one MealsOnMenu per "comidas" row of the menu, each filled from its
	 * "alimentosEnComida" rows, with food details looked up in "alimentos".
	 */
	private class GetMealsAndDishesTask extends AsyncTask<Integer, Void, List<MealsOnMenu>>{

		@Override
		protected List<MealsOnMenu> doInBackground(Integer... params) {
			Cursor mealCursor=null;
			Cursor foodCursor=null;
			Cursor cursor = null;
			String[] mealProjection={BaseColumns._ID,"hora"};
			// params[0] is an Integer, so the concatenated selection holds only a number.
			String mealSelection= "idMenu"+" = "+params[0];
			int idComida;
			
			List<MealsOnMenu> lista= new ArrayList<MealsOnMenu>();
			SQLiteDatabase db= SQLiteDatabaseHelper.getInstance(FitAppMenuEditorActivity.this.getApplicationContext()).getReadableDatabase();
			
			mealCursor=db.query("comidas", mealProjection, mealSelection, null, null, null, null);
			mealCursor.moveToFirst();
			String[] foodProjection= {BaseColumns._ID, "nombre","proteinasKg", "proteinasLbs", "carbohidratosKg", "carbohidratosLbs", "grasasKg", "grasasLbs","caloriasKg", "caloriasLbs", "descripcion"};
			foodCursor=db.query("alimentos", foodProjection, null, null, null, null, null);
			
			String[] mealDishesProjection={"idAlimento", "cantidadProgKg", "cantidadProgLbs"};
			for(int i=0; i<mealCursor.getCount(); ++i){
				MealsOnMenu meal=new MealsOnMenu(false);
				idComida=mealCursor.getInt(0);
				meal.setTime(mealCursor.getInt(1));
				mealSelection="idComida"+" = "+idComida;
				// Closes the previous meal's cursor before the next query; the last one is closed
				// after the loop.
				if(cursor!=null)cursor.close();
				cursor=db.query("alimentosEnComida", mealDishesProjection, mealSelection, null, null, null, null);
				cursor.moveToFirst();
				for(int j=0; j<cursor.getCount(); ++j){
					MealDishes dish=new MealDishes();
					dish.setIdDish(cursor.getInt(0));
					// Column 1 is "cantidadProgKg"; the Lbs quantity is read but not used.
					dish.setQuantityProg(cursor.getInt(1));
					searchForFood(foodCursor, dish);
					meal.addDish(dish);
					cursor.moveToNext();
				}
				lista.add(meal);
				mealCursor.moveToNext();	
			}
			if(cursor!=null)cursor.close();
			mealCursor.close();
			foodCursor.close();
			// Recording the id here makes a later save update this menu instead of inserting a new
			// one.
			menuLoaded=params[0];
			
			return lista;
		}
		
		@Override
		protected void onPostExecute(List<MealsOnMenu> lista){
			// Replaces contents in place so the adapter still sees the same list.
			menuItems.clear();
			menuItems.addAll(lista);
			mAdapter.notifyDataSetChanged();
			updateMenuValues();
		}
		
		/**
		 * Rewinds the shared food cursor on every call and scans for the dish id; when no row
		 * matches, the dish keeps its default name and values.
		 */
		protected void searchForFood(Cursor foodCursor, MealDishes dish) {
			foodCursor.moveToFirst();
			
			for(int i=0; i<foodCursor.getCount(); ++i){
				if(foodCursor.getInt(0)==dish.getIdDish()){
					dish.setName(foodCursor.getString(1));
					dish.setProteins(foodCursor.getFloat(2));
					dish.setCarbo(foodCursor.getFloat(4));
					dish.setFat(foodCursor.getFloat(6));
					dish.setCalories(foodCursor.getFloat(8));
					break;
				}else{
					foodCursor.moveToNext();
				}
			}
		}
		
	}
	
	private class InsertOrUpdateMenuTask extends AsyncTask<ContentValues,Void,Integer>{

		@Override
		protected Integer doInBackground(ContentValues... params) {
			// Becomes the update's row count or the insert's new row id; -1 stays when insert
			// fails or an exception is caught.
			int result=-1;
			SQLiteDatabase db= SQLiteDatabaseHelper.getInstance(FitAppMenuEditorActivity.this.getApplicationContext()).getWritableDatabase();
			db.beginTransaction();
			try{
				if(menuLoaded!=0){
					result=db.update("menus", params[0], BaseColumns._ID+" = "+menuLoaded, null);
				}else{
					result=(int)db.insert("menus", null, params[0]);
				}
				db.setTransactionSuccessful();
			}catch(Exception e){
				Log.d(getClass().getSimpleName(), "Error insertando menu");
				
			}finally{
				db.endTransaction();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result){
			if(result==-1){
				Toast.makeText(FitAppMenuEditorActivity.this, R.string.error_save_menu, Toast.LENGTH_SHORT).show();
			}else{
				// An existing menu has its old meals deleted before reinsertion; -1 tells
				// InsertMealsOnMenuTask to look up the new menu's id.
				getSupportLoaderManager().restartLoader(4, null, FitAppMenuEditorActivity.this);
				if(menuLoaded!=0){
					new DeleteMealsOnMenuTask().execute();
				} else new InsertMealsOnMenuTask().execute(-1);
			}
		}
		
	}
	
	private class InsertMealsOnMenuTask extends AsyncTask<Integer,Void,Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {
			SQLiteDatabase db=SQLiteDatabaseHelper.getInstance(FitAppMenuEditorActivity.this.getApplicationContext()).getWritableDatabase();
			String[] projection={BaseColumns._ID};
			Cursor c=null;
			// -1 means the menu was just inserted: take the last menu id
			if(params[0]==-1){
				// The query has no ordering clause; the last row it returns supplies the id.
				c=db.query("menus", projection, null, null, null, null, null);
				c.moveToLast();
				params[0]=c.getInt(0);
				c.close();
			}
			int idMenuSelected=params[0];
			// All meals and their dishes are written in one transaction.
			db.beginTransaction();
			try{
				ContentValues content= new ContentValues();
				for(MealsOnMenu meal:menuItems){
					content.clear();
					content.put("idMenu", idMenuSelected);
					content.put("hora", meal.getTime());
					db.insert("comidas", null, content);
				}
				// Meal ids are taken from the last menuItems.size() rows of "comidas", in list
				// order: with 10 rows and 3 meals, rows 7, 8 and 9 go to meals 0, 1 and 2.
				c=db.query("comidas", projection, null, null, null, null, null);
				int position=c.getCount()-menuItems.size();
				c.moveToPosition(position);
				int menuItemSelected=0;
				while(menuItemSelected<menuItems.size()){
					MealsOnMenu meal= menuItems.get(menuItemSelected);
					for(MealDishes dish:meal.getDishes()){
						content.clear();
						content.put("idComida", c.getInt(0));
						content.put("idAlimento", dish.getIdDish());
						content.put("cantidadProgKg", dish.getQuantityProg());
						// The Kg column gets the quantity as entered and the Lbs column the
						// quantity times FitAppMenu.G_TO_OZ.
						content.put("cantidadProgLbs", dish.getQuantityProg()*FitAppMenu.G_TO_OZ);
						db.insert("alimentosEnComida", null, content);
					}
					c.moveToNext();
					menuItemSelected++;
				}
				c.close();
				db.setTransactionSuccessful();
			}catch(Exception e){
				Log.d(getClass().getSimpleName(), "Error insertando comidas del menu");
			}finally{
				db.endTransaction();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer result){
			// After saving, the saved-menu list is refreshed, RESULT_OK is set and the editor
			// closes; the task result is not read.
			getSupportLoaderManager().restartLoader(4, null, FitAppMenuEditorActivity.this);
			Toast.makeText(FitAppMenuEditorActivity.this, R.string.menu_save_ok, Toast.LENGTH_SHORT).show();
			FitAppMenuEditorActivity.this.setResult(RESULT_OK);
			FitAppMenuEditorActivity.this.finish();
		}
		
	}
	
	/**
	 * Clears the meals and dishes of menuLoaded inside a transaction; returns -1 only when an
	 * exception was caught.
	 */
	private class DeleteMealsOnMenuTask extends AsyncTask<Void,Void,Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			SQLiteDatabase db=SQLiteDatabaseHelper.getInstance(FitAppMenuEditorActivity.this.getApplicationContext()).getWritableDatabase();
			int result= -1;
			db.beginTransaction();
			try{
				result=deleteMealsOnMenu(db, menuLoaded);
				db.setTransactionSuccessful();
			}catch(Exception e){
				Log.e(getClass().getSimpleName(), "Error eliminando comidas en menu", e);
			}finally{
				db.endTransaction();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result){
			// Re-inserting follows a delete step that ran, even one that found no rows; a failed
			// one shows the save error.
			if(result >= 0){
				new InsertMealsOnMenuTask().execute(menuLoaded);
			} else {
				Toast.makeText(FitAppMenuEditorActivity.this, R.string.error_save_menu, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Deletes the "menus" row and its meals and dishes in one transaction.
	 */
	private class RemoveMenuTask extends AsyncTask<Integer,Void,Void>{

		@Override
		protected Void doInBackground(Integer... params) {
			int menuSelected=params[0];
			SQLiteDatabase db= SQLiteDatabaseHelper.getInstance(FitAppMenuEditorActivity.this.getApplicationContext()).getWritableDatabase();
			db.beginTransaction();
			try{
				db.delete("menus", BaseColumns._ID + " = " + menuSelected, null);
				
				deleteMealsOnMenu(db, menuSelected);
				db.setTransactionSuccessful();
			}catch(Exception e){
				Log.d(getClass().getSimpleName(), "Error eliminando menu");
			}finally{
				db.endTransaction();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void v){
			// Any nonzero menuLoaded resets the editor to a blank new menu, so a later save
			// inserts.
			if(menuLoaded!=0){
				name.setText("");
				menuItems.clear();
				menuItems.add(new MealsOnMenu(true));
				mAdapter.notifyDataSetChanged();
				menuLoaded=0;
			}
			Toast.makeText(FitAppMenuEditorActivity.this, R.string.menu_del_ok, Toast.LENGTH_SHORT).show();
			getSupportLoaderManager().restartLoader(4, null, FitAppMenuEditorActivity.this);
		}
	}
	
	/**
	 * Deletes dish rows before meal rows, since the dish selection needs the meal ids. The result
	 * is the last meal's dish count plus the meals deleted: two meals with 3 and 2 dishes give 2 +
	 * 2 = 4, and no meals give 0.
	 */
	private int deleteMealsOnMenu(SQLiteDatabase db, int menuSelected){
		Cursor c;
		String projection[] = new String[] { BaseColumns._ID };
		String selection = "idMenu" + " = " + menuSelected;
		c = db.query("comidas", projection, selection, null, null, null, null);
		c.moveToFirst();
		int result=0;
		for (int i = 0; i < c.getCount(); i++) {
			int idComida = c.getInt(0);
			selection = "idComida" + " = " + idComida;
			result = db.delete("alimentosEnComida", selection, null);
			Log.d(getClassLoader().getClass().getSimpleName(),
					result + " alimentos en comida eliminados");
			c.moveToNext();
		}
		c.close();
		selection = "idMenu" + " = " + menuSelected;
		int result2 = db.delete("comidas", selection, null);
		Log.d(getClassLoader().getClass().getSimpleName(),
				result2 + " comidas eliminadas");
		result+=result2;
		return result;
	}
	
	/**
	 * Caches one row's child views so recycled rows skip findViewById.
	 */
	private static class ViewHolder{
		public ImageView add, delete;
		public Button mealTime;
		public TextView title;
		public LinearLayout dishes;
	}
	private class MenuEditorAdapter extends ArrayAdapter<MealsOnMenu>{
		private LayoutInflater inflater;
		
		public MenuEditorAdapter(Context context, List<MealsOnMenu> list) {
			super(context, R.layout.menu_list_item,list);
			inflater=(LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v=convertView;
			ViewHolder holder=null;
			// Inflates and fills a holder only when no recycled row is given.
			if(convertView==null){
				v=inflater.inflate(R.layout.menu_list_item, parent, false);
				holder=new ViewHolder();
				holder.add=(ImageView)v.findViewById(R.id.mealAdd);
				holder.title=(TextView)v.findViewById(R.id.mealTitle);
				holder.delete=(ImageView)v.findViewById(R.id.mealDelete);
				holder.dishes=(LinearLayout)v.findViewById(R.id.mealFood);
				holder.mealTime = (Button)v.findViewById(R.id.mealHour);
				v.setTag(holder);
			}else{
				holder=(ViewHolder) v.getTag();
			}
			
			MealsOnMenu meal= getItem(position);
			// Meals are numbered from 1 in the title.
			holder.title.setText(new StringBuilder(getString(R.string.meal)).append(" ").
					append(Integer.toString(position+1)).append(":").toString());
			// Tags and listeners are set on every bind because a recycled row may now show another
			// position.
			holder.mealTime.setTag(position);
			holder.mealTime.setOnClickListener(showInputTimeListener);
			// Time -1 shows a blank button; otherwise zero-padded hours and minutes, so 27000
			// shows "07:30h".
			if(meal.getTime()!=-1){
				int h, m;
	    		
	    		h = meal.getTime() / 3600;
	    		int remaining = meal.getTime() % 3600;
	    		m = remaining / 60;
	    		
	    		String h_s, m_s;
	    		if(h < 10) h_s = "0" + h;
	    		else       h_s = h + ""; 
	    		
	    		if(m < 10) m_s = "0" + m;
	    		else       m_s = m + ""; 
	    		
	    		holder.mealTime.setText(new StringBuilder(h_s).append(":").append(m_s).append("h").toString());
			}else
				holder.mealTime.setText("");
			holder.add.setTag(position);
			holder.add.setOnClickListener(addDishListener);
			holder.delete.setTag(position);
			holder.delete.setOnClickListener(delElementListener);
			// Dish rows are rebuilt on each bind; clearing first drops rows left from the recycled
			// view.
			holder.dishes.removeAllViews();
			for(int i=0; i<meal.getDishes().size(); ++i){
				RelativeLayout food=(RelativeLayout) inflater.inflate(R.layout.menu_food_item, null);
				// Each dish row gets its own {meal, dish} array, shared by its delete button, food
				// selector and quantity view.
				int[] positions= new int[2];
				positions[0]=position;
				positions[1]=i;
				ImageView del=(ImageView)food.findViewById(R.id.foodInMenuDelete);
				del.setTag(positions);
				del.setOnClickListener(delDishListener);
				Button foodSelector=(Button)food.findViewById(R.id.foodInMenuSpinner);
				foodSelector.setTag(positions);
				foodSelector.setOnClickListener(foodSelectorListener);
				foodSelector.setText(meal.getDish(i).getName());
				TextView foodUnit=(TextView)food.findViewById(R.id.foodInMenuUnit);
				foodUnit.setText("GRS");
				TextView foodQuantity=(TextView)food.findViewById(R.id.foodInMenuEdit);
				foodQuantity.setTag(positions);
				foodQuantity.setOnClickListener(showEnterQuantityListener);
				foodQuantity.setText(Integer.toString(meal.getDish(i).getQuantityProg()));
				holder.dishes.addView(food);
			}
			
			return v;
		}
		
	}
}
