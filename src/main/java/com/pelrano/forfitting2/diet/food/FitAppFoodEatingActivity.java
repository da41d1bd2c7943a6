package com.pelrano.forfitting2.diet.food;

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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.model.diet.FitAppMenu;
import com.pelrano.forfitting2.model.diet.MealDishes;
import com.pelrano.forfitting2.util.Utils;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;
import com.pelrano.forfitting2.util.loader.SQLiteCursorLoader;
import com.pelrano.forfitting2.util.view.SimpleWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;

/**
 * Records food eaten in one of two modes: a single catalog food when a "foodId" extra is present,
 * or the dishes of a scheduled meal when a "mealId" extra is present.
 */
public class FitAppFoodEatingActivity extends FragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private static final int MODE_MENU = 0;
	private static final int MODE_SPORADIC = 1;
	/**
	 * The wheel index is stored directly as the quantity, so the selected item equals grams.
	 */
	private static final int LIMIT_FOOD_GRS = 1000;
	public Calendar calendar;
	private TextView dishTitle, dishDesc;
	private Button backDish = null, nextDish = null;
	private WheelView wheelValue;
	private int mode;
	private int idFoodIn, idMealIn;
	private int currentDish;
	private List<MealDishes> dishesEating;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		calendar = Calendar.getInstance();
		super.onCreate(savedInstanceState);

		// The language is applied before setContentView, so the layout is inflated after the
		// change.
		SharedPreferences prefs = getSharedPreferences(
				"com.startcaps.forfitting2.savedata", Context.MODE_PRIVATE);
		String lang = prefs.getString("language", "en");
		Utils.changeApplicationLanguage(this.getApplicationContext(), lang);

		setContentView(R.layout.menu_eating_dialog);

		ImageButton btDate = (ImageButton) this
				.findViewById(R.id.menu_eating_buttonDate);
		Button btClose = (Button) this.findViewById(R.id.buttonClose);
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		Button btSave = (Button) this.findViewById(R.id.buttonSave);
		btSave.setOnClickListener(this.saveListener);
		dishTitle = (TextView) this.findViewById(R.id.menu_eating_textTitle);
		dishDesc = (TextView) this
				.findViewById(R.id.menu_eating_textDescription);
		backDish = (Button) this.findViewById(R.id.food_eating_buttonBack);
		nextDish = (Button) this.findViewById(R.id.food_eating_buttonNext);

		// Creamos el picker
		String metric = "grs";
		TextView titlePicker = (TextView) this
				.findViewById(R.id.fragment_exerciser_textReps);
		titlePicker.setText(this.getString(R.string.enter_quantity) + " "
				+ "(" + metric + ")");
		wheelValue = (WheelView) this.findViewById(R.id.fragment_exerciser_pickerReps);
		wheelValue.setVisibleItems(3);
		wheelValue.setViewAdapter(new SimpleWheelAdapter(LIMIT_FOOD_GRS, this));
		wheelValue.requestLayout();

		// "foodId" is checked first, so it wins if both extras are sent. With neither extra, mode
		// keeps its default 0 (MODE_MENU) and idMealIn stays 0.
		if (this.getIntent().getIntExtra("foodId", -1) != -1) {
			// Estamos ingiriendo desde el catalogo de alimentos
			mode = MODE_SPORADIC;
			this.idFoodIn = this.getIntent().getIntExtra("foodId", -1);
			View buttonsMeal = this.findViewById(R.id.food_eating_buttonsMeal);
			buttonsMeal.setVisibility(View.GONE);
			btDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogFragment newFragment = new DatePickerFragment();
					newFragment
							.show(FitAppFoodEatingActivity.this
									.getSupportFragmentManager(), "datePicker");
				}
			});
		} else if (this.getIntent().getIntExtra("mealId", -1) != -1) {
			// Estamos ingiriendo parte de una comida programada
			mode = MODE_MENU;
			this.idMealIn = this.getIntent().getIntExtra("mealId", -1);
			btDate.setVisibility(View.INVISIBLE);
		}

		// A restore rebuilds the screen from the bundle and, when it holds dishes, does not start
		// the loader again, so Back and Next get their listeners here.
		if (savedInstanceState != null) {
			backDish.setOnClickListener(prevDishListener);
			nextDish.setOnClickListener(nextDishListener);
			// Recupera calendario
			this.calendar
					.setTimeInMillis(savedInstanceState.getLong("fechaElegida"));

			// Recupera plato actual
			currentDish = savedInstanceState.getInt("platoActual");

			// Recupera plato en accion
			dishesEating = savedInstanceState
					.<MealDishes> getParcelableArrayList("comidaEnAccion");

			// A turn before the dishes arrived, or on a meal with none, loads them again.
			if (dishesEating.isEmpty()) {
				getSupportLoaderManager().restartLoader(6, null, this);
				return;
			}

			dishTitle.setText(dishesEating.get(currentDish).getName());
			dishDesc.setText(dishesEating.get(currentDish).getDescription());
			if (currentDish == 0)
				backDish.setVisibility(View.INVISIBLE);
			else if (currentDish == dishesEating.size() - 1)
				nextDish.setVisibility(View.INVISIBLE);

			// Recupera valor del wheel
			int valor = dishesEating.get(currentDish).getQuantityReal();
			wheelValue.setCurrentItem(valor);
		} else {
			// Carga plato actual con cursor
			currentDish = 0;

			// Inicializamos un loader llamado con el id y un argumento varibles
			// que
			// en este caso seran nulo (el id en este caso es fijo en 6)
			getSupportLoaderManager().initLoader(6, null, this);
			wheelValue.setCurrentItem(0);
			// The list starts empty. The loader callbacks fill it later, through loadDishData or
			// GetFoodOnMealTask.
			dishesEating = new ArrayList<MealDishes>();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, getString(R.string.app_id));
	}

	/**
	 * Builds the meal's dish list off the UI thread. Quantities come from alimentosEnComida, and
	 * names come from the food cursor the loader passed in.
	 */
	private class GetFoodOnMealTask extends
			AsyncTask<Cursor, Void, List<MealDishes>> {
		@Override
		protected List<MealDishes> doInBackground(Cursor... params) {
			Cursor cFood = params[0];
			SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(
					FitAppFoodEatingActivity.this.getApplicationContext())
					.getReadableDatabase();
			// Cargamos los datos de todos los platos
			String[] foodColumns = { "idAlimento", "cantidadProgKg",
					"cantidadRealKg" };
			String where = "idComida = " + FitAppFoodEatingActivity.this.idMealIn;
			Cursor cursor = db.query("alimentosEnComida", foodColumns, where,
					null, null, null, null);

			// Obtenemos los datos que nos interesan en una lista con sus datos
			List<MealDishes> dishesEating = new ArrayList<MealDishes>();
			// Each meal row becomes one MealDishes, in cursor order. That order is the order the
			// back and next buttons step through.
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				MealDishes foodEat = new MealDishes();
				foodEat.setIdDish(cursor.getInt(0));
				foodEat.setQuantityProg(cursor.getInt(1));
				foodEat.setQuantityReal(cursor.getInt(2));
				// Cargamos el resto de datos para un plato
				this.loadDishesListData(cFood, foodEat);
				dishesEating.add(foodEat);
				cursor.moveToNext();
			}
			cursor.close();
			cFood.close();
			return dishesEating;
		}

		@Override
		protected void onPostExecute(List<MealDishes> list) {
			// An empty meal leaves the screen as it is.
			if (list.isEmpty() == false) {
				dishesEating.addAll(list);
				updateScreenValues();
				// With a single dish there is nothing to page through, so the whole button bar is
				// hidden.
				if (dishesEating.size() == 1) {
					// No se deben mostrar botones
					FitAppFoodEatingActivity.this
							.findViewById(R.id.food_eating_buttonsMeal)
							.setVisibility(View.GONE);
				} else {
					// Se render los botones y se asignan las acciones
					backDish.setOnClickListener(FitAppFoodEatingActivity.this.prevDishListener);
					nextDish.setOnClickListener(FitAppFoodEatingActivity.this.nextDishListener);
					// Primero estamos en el primer plato
					backDish.setVisibility(View.INVISIBLE);
				}
			}
		}

		/**
		 * This is a linear scan matching column 0 (_id) against the dish id. If nothing matches,
		 * the dish keeps no name or description.
		 */
		private void loadDishesListData(Cursor c, MealDishes dish) {
			c.moveToFirst();
			for (int j = 0; j < c.getCount(); j++) {
				if (c.getInt(0) == dish.getIdDish()) {
					dish.setName(c.getString(1));
					dish.setDescription(c.getString(2));
					break;
				}
				c.moveToNext();
			}
		}
	}

	private View.OnClickListener saveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the current dish takes the wheel value. Moving between dishes never writes the
			// wheel back, so a change is kept only if Save is pressed before switching. Before the
			// dishes arrive, or on a meal with none, there is nothing to save.
			if (dishesEating.isEmpty())
				return;
			dishesEating.get(currentDish).setQuantityReal(wheelValue.getCurrentItem());
			new SaveFoodOnMealTask().execute();
		}
	};

	private class SaveFoodOnMealTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(
					FitAppFoodEatingActivity.this.getApplicationContext())
					.getWritableDatabase();
			ContentValues values = new ContentValues();
			int rows = 0;

			// All meal updates, or the single insert, run in one transaction. If an exception
			// skips setTransactionSuccessful, endTransaction rolls the writes back.
			db.beginTransaction();
			try {
				if (mode == MODE_MENU) {
					// Update para rows de Realizado de platos
					for (MealDishes mealDish : dishesEating) {
						values.clear();
						int quantity = mealDish.getQuantityReal();
						values.put("cantidadRealKg", quantity);
						// The second column is the gram value times 0.03527396. For example, 100
						// is stored as 3.527396.
						values.put("cantidadRealLbs",
								quantity * FitAppMenu.G_TO_OZ);
						// rows adds up the matched rows across all dishes. The toast shows when at
						// least one row matched.
						rows += db.update(
								"alimentosEnComida",
								values,
								"idComida = " + idMealIn
										+ " and idAlimento = "
										+ mealDish.getIdDish(), null);
					}
				} else {
					values.put("idAlimento",
							dishesEating.get(currentDish).getIdDish());
					values.put("fecha", calendar.getTimeInMillis());
					int quantity = dishesEating.get(currentDish).getQuantityReal();
					values.put("cantidadKg", quantity);
					values.put("cantidadLbs", quantity * FitAppMenu.G_TO_OZ);
					// insert returns the new row id, or -1 on failure. The result > 0 check
					// therefore shows no toast on -1.
					rows = (int) db.insert("alimentosEsporadicos", null, values);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d(this.getClass().getSimpleName(),
						"Error salvando alimento ingerido");
			} finally {
				db.endTransaction();
			}
			return rows;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result > 0) {
				Toast.makeText(FitAppFoodEatingActivity.this,
						R.string.food_done_eating, Toast.LENGTH_SHORT).show();
				updateScreenValues();
			}
		}
	}

	private void updateScreenValues() {
		// This redraws from the list, so after a save the wheel shows the quantity just stored.
		wheelValue.setCurrentItem(dishesEating.get(currentDish).getQuantityReal());
		dishTitle.setText(dishesEating.get(currentDish).getName());
		// The description is replaced by the position, for example index 1 of 3 shows "2/3".
		dishDesc.setText(String.format(FitAppFoodEatingActivity.this
				.getString(R.string.showing_food) + " %d/%d",
				currentDish + 1, dishesEating.size()));
		MealDishes meal = dishesEating.get(currentDish);
		// Any state other than in progress or completed keeps the incomplete icon.
		int icon = R.drawable.ic_item_incomplete;
		int state = meal.getState();
		// 2: plato completado, 1: plato en proceso
		if (state == MealDishes.COMPLETED) {
			icon = R.drawable.ic_item_complete;
		} else if (state == MealDishes.IN_PROGRESS) {
			icon = R.drawable.ic_item_progress;
		} 
		dishDesc.setCompoundDrawablesWithIntrinsicBounds(
				null, 
				null, 
				this.getResources().getDrawable(icon), 
				null);
		
	}

	private View.OnClickListener prevDishListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The guard keeps the index at 0 or above. Button visibility is updated even if the
			// index did not move.
			if (currentDish > 0) {
				currentDish--;
				updateScreenValues();
			}
			nextDish.setVisibility(View.VISIBLE);

			if (currentDish == 0)
				backDish.setVisibility(View.INVISIBLE);
		}
	};

	private View.OnClickListener nextDishListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The guard keeps the index at size - 1 or below.
			if (currentDish < dishesEating.size() - 1) {
				currentDish++;
				updateScreenValues();
			}
			backDish.setVisibility(View.VISIBLE);

			// Ocultamos el boton siguiente si estamos en el ultimo plato de
			// la lista
			if (currentDish == dishesEating.size() - 1)
				nextDish.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	public void onBackPressed() {
		// Back also reports RESULT_OK, the same as the close button.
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

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		// Guarda la fecha elegida en el calendario
		bundle.putLong("fechaElegida", calendar.getTimeInMillis());

		// Guarda el plato actual
		bundle.putInt("platoActual", currentDish);

		// Guarda el plato en accion
		bundle.putParcelableArrayList("comidaEnAccion",
				(ArrayList<MealDishes>) dishesEating);
	}

	/**
	 * Shares the activity's Calendar object instead of a copy. A date picked here changes the
	 * "fecha" saved for a catalog food and the value kept across restarts.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		private Calendar calendar;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the selected date as the default date in the picker
			int year = this.calendar.get(Calendar.YEAR);
			int month = this.calendar.get(Calendar.MONTH);
			int day = this.calendar.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Only the date changes; the time of day is kept. Month is 0-based for both DatePicker
			// and Calendar.
			calendar.set(year, month, day);
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			try {
				// onAttach runs before onCreateDialog, so calendar is set before it is read.
				this.calendar = ((FitAppFoodEatingActivity) activity).calendar;
			} catch (ClassCastException e) {

			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		// Columnas a cargar de la tabla de alimentos
		String[] from = { "_id", "nombre", "descripcion" };
		// Column order must match the reads: _id at 0, nombre at 1, descripcion at 2.
		return new SQLiteCursorLoader(this, "alimentos", from, null, null,
				null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// A catalog food is looked up on the UI thread, while meal dishes need a second query and
		// run in an AsyncTask.
		if (mode == MODE_SPORADIC)
			this.loadDishData(cursor);
		else if (mode == MODE_MENU)
			// Cargamos los datos de los platos ingeridos de forma asincrona
			new GetFoodOnMealTask().execute(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * Only the first row whose _id equals idFoodIn is added, so the list holds at most one dish.
	 */
	private void loadDishData(Cursor c) {
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			if (c.getInt(0) == this.idFoodIn) {
				String name = c.getString(1);
				String desc = c.getString(2);
				MealDishes meal = new MealDishes();
				meal.setIdDish(c.getInt(0));
				meal.setName(name);
				meal.setDescription(desc);
				dishTitle.setText(name);
				dishDesc.setText(desc);
				this.dishesEating.add(meal);
				break;
			}
			c.moveToNext();
		}
	}
}
