/*
 * Shows today's dated menu as a list of meals and offers the stored templates in a dialog. Loader
 * 4 keeps the template cursor that feeds the dialog, while LoadTodayMenuTask reads the day's menu
 * off the main thread and refills the meals adapter. FollowMenuTask writes a copy of the chosen
 * template in one transaction and then starts that same reload. Both tasks use findTodayMenu, so
 * the copy and the read agree on which menu belongs to today. Any RESULT_OK that reaches
 * onActivityResult restarts the loader and reloads the meals, whatever the request code.
 */
package com.pelrano.forfitting2.diet.menu;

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
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.diet.food.FitAppFoodEatingActivity;
import com.pelrano.forfitting2.model.diet.FitAppMenu;
import com.pelrano.forfitting2.model.diet.MealDishes;
import com.pelrano.forfitting2.model.diet.MealsOnMenu;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;
import com.pelrano.forfitting2.util.loader.SQLiteCursorLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * First page of the diet tab: today's menu. A template chosen here is copied as the dated menu
 * of the day (esPlantilla = 0), which the diet log and the stats read. Tapping a meal opens the
 * eating screen for it. Children are started through the activity, whose results the pager
 * hands back to this page.
 */
public class FitAppMenuListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * The home screen keeps 5, 8, 9 and 10 for itself, and the food page uses 0.
	 */
	private static final int REQUEST_NEW_MENU = 3;
	/**
	 * These codes go to the activity's startActivityForResult, so the results come back through
	 * the host. onActivityResult below ignores the code and only checks for RESULT_OK.
	 */
	private static final int REQUEST_MY_MENUS = 4;
	private static final int REQUEST_EAT_MEAL = 6;

	/**
	 * Bound to the cursor of loader 4. showTemplates reads the chosen template's _id from column 0
	 * of this cursor.
	 */
	private SimpleCursorAdapter templateAdapter;
	/**
	 * Stays null until onActivityCreated, which is why LoadTodayMenuTask checks it before filling
	 * the list.
	 */
	private MealsAdapter mealsAdapter;
	private TextView menuName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		templateAdapter = new SimpleCursorAdapter(getActivity(), R.layout.load_list_text, null,
				new String[] {"nombre"}, new int[] {R.id.loadListText}, 0);
		// Loader id 4 is also the one restarted in onActivityResult. Starting it in onCreate lets
		// the templates load before the choose button is pressed.
		getLoaderManager().initLoader(4, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_list, container, false);
		menuName = (TextView) view.findViewById(R.id.menuListName);
		view.findViewById(R.id.menuListChoose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTemplates();
			}
		});
		view.findViewById(R.id.menuListMyMenus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startActivityForResult(
						new Intent(getActivity(), FitAppMyMenusListActivity.class), REQUEST_MY_MENUS);
			}
		});
		view.findViewById(R.id.menuListNew).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startActivityForResult(
						new Intent(getActivity(), FitAppMenuEditorActivity.class), REQUEST_NEW_MENU);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mealsAdapter = new MealsAdapter(getActivity());
		setListAdapter(mealsAdapter);
		// Runs after setListAdapter because onPostExecute fills mealsAdapter.
		new LoadTodayMenuTask().execute();
	}

	/**
	 * Every child returns RESULT_OK when it closes; a loaded backup (8) or imported foods (10)
	 * change the data too. Templates and today's meals are read again.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// A new or edited template changes the dialog's list, so the template cursor is
			// queried again.
			getLoaderManager().restartLoader(4, null, this);
			new LoadTodayMenuTask().execute();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent(getActivity(), FitAppFoodEatingActivity.class);
		// Positions follow the task's order of hora, then _id, so each position maps to one meal
		// row.
		i.putExtra("mealId", mealsAdapter.getItem(position).getIdMeal());
		getActivity().startActivityForResult(i, REQUEST_EAT_MEAL);
	}

	private void showTemplates() {
		// isEmpty is also true while the loader has not delivered a cursor yet, because a null
		// cursor counts as zero rows.
		if (templateAdapter.isEmpty()) {
			Toast.makeText(getActivity(), R.string.no_menus_found, Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(getActivity()).setAdapter(templateAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				Cursor c = templateAdapter.getCursor();
				// The dialog item index equals the cursor row, since the adapter shows the cursor
				// rows in order.
				c.moveToPosition(item);
				new FollowMenuTask(getActivity()).execute(c.getInt(0));
			}
		}).create().show();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new SQLiteCursorLoader(getActivity(), "menus", new String[] {"_id", "nombre"},
				"esPlantilla = 1", null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		templateAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		templateAdapter.swapCursor(null);
	}

	/**
	 * The id of the first dated menu whose date falls on today (local time), as the diet log
	 * picks it, or -1.
	 */
	private static int findTodayMenu(SQLiteDatabase db) {
		// Today is fixed once per call. Each row's fecha is then compared by year and day of year
		// in local time, so 00:10 and 23:50 of the same day both match.
		Calendar today = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		Cursor c = db.query("menus", new String[] {"_id", "fecha"}, "esPlantilla = 0", null, null, null, null);
		int id = -1;
		// No ORDER BY is given, so "first" means the first match in the order SQLite returns the
		// rows.
		while (id == -1 && c.moveToNext()) {
			day.setTimeInMillis(c.getLong(1));
			if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
				id = c.getInt(0);
			}
		}
		c.close();
		return id;
	}

	/**
	 * Copies a template as today's menu: its name, its meals with their times and its dishes with
	 * the planned grams; nothing is eaten yet. A menu already followed today is replaced, so the
	 * day keeps one menu.
	 */
	private class FollowMenuTask extends AsyncTask<Integer, Void, Boolean> {
		private final Context context;

		FollowMenuTask(Context context) {
			// Only the application context is kept, so the task holds no reference to the
			// activity. The error toast uses this context.
			this.context = context.getApplicationContext();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(context).getWritableDatabase();
			// The template id is used for two queries: the template's menu row and its meals.
			String[] template = {String.valueOf(params[0])};
			boolean done = false;
			// All writes share one transaction. If any step throws, none of the changes are
			// committed and done stays false.
			db.beginTransaction();
			try {
				Cursor c = db.query("menus", new String[] {"nombre"}, "_id = ?", template, null, null, null);
				// An unknown template id leaves the cursor empty. getString then throws, and the
				// whole copy is rolled back.
				c.moveToFirst();
				ContentValues menu = new ContentValues();
				menu.put("nombre", c.getString(0));
				menu.put("esPlantilla", 0);
				menu.put("fecha", System.currentTimeMillis());
				c.close();

				long idMenu = findTodayMenu(db);
				if (idMenu != -1) {
					String[] old = {String.valueOf(idMenu)};
					// Reusing today's row keeps its _id while its name is replaced and its fecha
					// is set to now.
					db.update("menus", menu, "_id = ?", old);
					// Dishes are deleted before meals because the subquery finds them through the
					// meals that belong to the old menu.
					db.delete("alimentosEnComida", "idComida IN (SELECT _id FROM comidas WHERE idMenu = ?)", old);
					db.delete("comidas", "idMenu = ?", old);
				} else {
					idMenu = db.insert("menus", null, menu);
				}

				// Copies are inserted in the template's _id order, so the new meal ids keep the
				// same relative order.
				Cursor meals = db.query("comidas", new String[] {"_id", "hora"}, "idMenu = ?", template,
						null, null, "_id");
				while (meals.moveToNext()) {
					ContentValues meal = new ContentValues();
					meal.put("idMenu", idMenu);
					meal.put("hora", meals.getInt(1));
					// The new meal's row id links the copied dishes to this meal, not to the
					// template's meal.
					long idMeal = db.insert("comidas", null, meal);

					Cursor dishes = db.query("alimentosEnComida",
							new String[] {"idAlimento", "cantidadProgKg", "cantidadProgLbs"},
							"idComida = ?", new String[] {meals.getString(0)}, null, null, null);
					while (dishes.moveToNext()) {
						ContentValues dish = new ContentValues();
						dish.put("idComida", idMeal);
						dish.put("idAlimento", dishes.getInt(0));
						dish.put("cantidadProgKg", dishes.getInt(1));
						dish.put("cantidadProgLbs", dishes.getFloat(2));
						db.insert("alimentosEnComida", null, dish);
					}
					dishes.close();
				}
				meals.close();
				// The copy is committed only when this call comes before endTransaction in the
				// finally block.
				db.setTransactionSuccessful();
				done = true;
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "Error copying the menu for today", e);
			} finally {
				db.endTransaction();
			}
			return done;
		}

		@Override
		protected void onPostExecute(Boolean done) {
			if (!done) {
				Toast.makeText(context, R.string.error_save_menu, Toast.LENGTH_SHORT).show();
			}
			// The reload also runs after a failure, so the list shows whatever the database now
			// holds.
			new LoadTodayMenuTask().execute();
		}
	}

	/**
	 * Reads today's menu with its meals (by time) and their dishes, planned and eaten. Returns
	 * null when no menu is followed today.
	 */
	private class LoadTodayMenuTask extends AsyncTask<Void, Void, FitAppMenu> {
		/**
		 * This is taken when the task is constructed on the main thread, so getActivity must be
		 * non-null at that moment.
		 */
		private final Context context = getActivity().getApplicationContext();

		@Override
		protected FitAppMenu doInBackground(Void... params) {
			SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(context).getReadableDatabase();
			int idMenu = findTodayMenu(db);
			if (idMenu == -1) {
				return null;
			}
			String[] menuArgs = {String.valueOf(idMenu)};
			Cursor c = db.query("menus", new String[] {"nombre", "fecha"}, "_id = ?", menuArgs, null, null, null);
			// The row exists because findTodayMenu has just returned its id.
			c.moveToFirst();
			FitAppMenu menu = new FitAppMenu(idMenu, c.getLong(1), c.getString(0));
			c.close();

			List<MealsOnMenu> meals = new ArrayList<MealsOnMenu>();
			Cursor mealCursor = db.query("comidas", new String[] {"_id", "hora"}, "idMenu = ?",
					menuArgs, null, null, "hora, _id");
			while (mealCursor.moveToNext()) {
				MealsOnMenu meal = new MealsOnMenu(mealCursor.getInt(1));
				meal.setIdMeal(mealCursor.getInt(0));
				meal.setIdMenu(idMenu);
				// Foods are looked up whatever their eliminado, as the other readers of menus do.
				Cursor dishCursor = db.rawQuery("SELECT d.idAlimento, d.cantidadProgKg, d.cantidadRealKg, a.nombre"
						+ " FROM alimentosEnComida d LEFT JOIN alimentos a ON a._id = d.idAlimento"
						+ " WHERE d.idComida = ?", new String[] {mealCursor.getString(0)});
				while (dishCursor.moveToNext()) {
					MealDishes dish = new MealDishes(dishCursor.getInt(0), dishCursor.getInt(1));
					// A NULL cantidadRealKg reads as 0.
					dish.setQuantityReal(dishCursor.getInt(2));
					// The LEFT JOIN keeps dishes whose food row no longer exists; such a dish gets
					// an empty name.
					dish.setName(dishCursor.isNull(3) ? "" : dishCursor.getString(3));
					meal.addDish(dish);
				}
				dishCursor.close();
				meals.add(meal);
			}
			mealCursor.close();
			menu.setMeals(meals);
			return menu;
		}

		@Override
		protected void onPostExecute(FitAppMenu menu) {
			if (mealsAdapter == null) {
				return;
			}
			// The adapter is cleared first, so every reload replaces the list instead of appending
			// to it.
			mealsAdapter.clear();
			if (menu != null) {
				menuName.setText(menu.getName());
				for (MealsOnMenu meal : menu.getMeals()) {
					mealsAdapter.add(meal);
				}
			} else {
				menuName.setText("");
			}
		}
	}

	private class MealsAdapter extends ArrayAdapter<MealsOnMenu> {

		public MealsAdapter(Context context) {
			super(context, R.layout.menu_meal_item, new ArrayList<MealsOnMenu>());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_meal_item, parent, false);
			}
			MealsOnMenu meal = getItem(position);
			TextView title = (TextView) convertView.findViewById(R.id.menuMealTitle);
			// Hours and minutes of the time in seconds, e.g. 27000 is "07:30h".
			title.setText(String.format("%s %d: %02d:%02dh", getContext().getString(R.string.meal),
					position + 1, meal.getTime() / 3600, meal.getTime() % 3600 / 60));
			// The icon on the right reflects the meal's isCompleted state.
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					meal.isCompleted() ? R.drawable.ic_item_complete : R.drawable.ic_item_incomplete, 0);
			((TextView) convertView.findViewById(R.id.menuMealDishes)).setText(
					meal.getAsSpannable(getContext(), true), TextView.BufferType.SPANNABLE);
			return convertView;
		}
	}
}
