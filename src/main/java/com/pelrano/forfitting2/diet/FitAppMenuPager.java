/*
 * Hosts a three-page pager with the diet menu list, the food list and a calendar page that shows
 * the diet log. A click on a calendar day stores that day in a shared field and starts a
 * background search over SQLite. The search builds a FitAppMenu from that day's planned meals plus
 * its sporadic foods, and the result is handed to the calendar page as a DietLogAdapter. Deleting
 * a log entry runs a database update or delete and then reruns the same search. The pager adapter
 * tracks which page fragments are currently live, so results can be routed to them.
 */
package com.pelrano.forfitting2.diet;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.pelrano.forfitting2.diet.food.FitAppFoodListFragment;
import com.pelrano.forfitting2.diet.menu.FitAppMenuListFragment;
import com.pelrano.forfitting2.model.diet.FitAppMenu;
import com.pelrano.forfitting2.model.diet.MealDishes;
import com.pelrano.forfitting2.model.diet.MealsOnMenu;
import com.pelrano.forfitting2.model.routine.ExerciseOnRoutine;
import com.pelrano.forfitting2.util.calendar.CalendarView;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;
import com.pelrano.forfitting2.util.view.FitAppFragment;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FitAppMenuPager extends FitAppFragment {

    private ViewPager pager;
    private MenuPagerAdapter menuPagerAdapter;
    private TitlePageIndicator indicator;
    private Calendar calendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Sets the background resource inherited from FitAppFragment to dark green for this
        // screen.
        this.backgroundRes = R.color.dark_green_solid;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here and not in onCreateView. It uses the child fragment manager,
        // so the pages are nested fragments of this one, and pager and indicator must already be
        // set by onCreateView.
        menuPagerAdapter = new MenuPagerAdapter(getChildFragmentManager());

        pager.setAdapter(menuPagerAdapter);
        indicator.setViewPager(pager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pager_activity, container, false);
        pager = (ViewPager) view.findViewById(R.id.viewPager);
        indicator = (TitlePageIndicator) view.findViewById(R.id.titleIndicator);

        //Change the color of the line and current text
        indicator.setSelectedColor(getResources().getColor(R.color.white));
        indicator.setSelectedBold(false);
        indicator.setTextColor(getResources().getColor(R.color.green_solid));
        indicator.setFooterColor(getResources().getColor(R.color.green_solid));
        indicator.setBackgroundResource(R.drawable.bgnd_pattern_dark);
        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes 8 and 10 are forwarded to the current page and its neighbours
        if (requestCode == 8 || requestCode == 10) {
            // Example: with page 2 shown, the result goes to pages 2 and 1; with page 0 shown, it
            // goes to pages 0 and 1.
            if (menuPagerAdapter.getRegisteredFragment(pager.getCurrentItem()) != null) {
                menuPagerAdapter.getRegisteredFragment(pager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
            }
            if (pager.getCurrentItem() > 0) {
                menuPagerAdapter.getRegisteredFragment(pager.getCurrentItem() - 1).onActivityResult(requestCode, resultCode, data);
            }
            if (pager.getCurrentItem() < menuPagerAdapter.getCount() - 1) {
                menuPagerAdapter.getRegisteredFragment(pager.getCurrentItem() + 1).onActivityResult(requestCode, resultCode, data);
            }
        } else {
            // Any other request code reaches only the page now on screen, and only if that page's
            // fragment is registered.
            Fragment fragment = menuPagerAdapter.getRegisteredFragment(pager.getCurrentItem());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public void onDayClicked(int newYear, int newMonth, int newDay) {
        // The month is 0-based as in Calendar. Seconds and milliseconds keep their current values,
        // which is harmless because only day, month and year are compared later.
        // SearchMenusForDayTask takes this field when it is created, so a later click does not
        // change the day of a search already running.
        calendar = Calendar.getInstance();
        calendar.set(newYear, newMonth, newDay, 0, 0);
        new SearchMenusForDayTask().execute();
    }

    /**
     * The pages are fixed by position: 0 is the menu list, 1 is the food list and 2 is the
     * calendar log. getItem, getPageTitle and the lookup of page 2 in the search task all depend
     * on this order.
     */
    public class MenuPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds the fragments the pager has instantiated and not yet destroyed. Pages outside that
         * set read as null.
         */
        private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public MenuPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int item) {

            Fragment frag = null;

            switch (item) {
                case 0:
                    frag = FitAppMenuListFragment.instantiate(
                            getActivity(), FitAppMenuListFragment.class.getName());
                    break;

                case 1:
                    frag = Fragment.instantiate(
                            getActivity(),
                            FitAppFoodListFragment.class.getName());
                    break;

                case 2:
                    frag = Fragment.instantiate(
                            getActivity(),
                            CalendarView.class.getName());
                    break;

            }
            return frag;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The fragment returned may be a new or a restored instance, and it is recorded here
            // so that getRegisteredFragment can reach it.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page is removed before the superclass destroys it, so a destroyed page can no
            // longer be looked up.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String tabTitle = null;

            switch (position) {
                case 0:
                    tabTitle = getString(R.string.diet);
                    break;

                case 1:
                    tabTitle = getString(R.string.food);
                    break;

                case 2:
                    tabTitle = getString(R.string.diet_log);
                    break;
            }
            return tabTitle;
        }
    }

    @Override
    public void onDeleteLogClicked(ExerciseOnRoutine exercise, MealsOnMenu meal) {
        new DeleteMealLogTask().execute(meal);
    }

    /**
     * Removes one logged meal from the database in a single transaction and then refreshes the log
     * for the searched day.
     */
    private class DeleteMealLogTask extends AsyncTask<MealsOnMenu, Void, Void> {

        @Override
        protected Void doInBackground(MealsOnMenu... params) {

            SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(getActivity()).getWritableDatabase();

            MealsOnMenu meal = params[0];


            db.beginTransaction();

            try{


                // A sporadic food is its own table row, so that row is deleted by its id.
                if(meal.isSporadic()) {// Comida esporádica

                    db.delete("alimentosEsporadicos", "_id" + " = " + meal.getIdMealSporadic(), null);
                } else {
                    // A planned meal keeps its rows. Only the real quantities of all its dishes
                    // are cleared, which removes the recorded intake and leaves the plan as it is.
                    ContentValues cv = new ContentValues();

                    cv.putNull("cantidadRealKg");
                    cv.putNull("cantidadRealLbs");

                    db.update("alimentosEnComida", cv, "idComida" + " = " + meal.getIdMeal(), null);
                }

                // If any step throws, this line is skipped and endTransaction rolls the change
                // back; the error is only logged.
                db.setTransactionSuccessful();
            } catch(Exception e){
                Log.d(getClass().getSimpleName(), "Error eliminando el log del ejercicio realizado");
            } finally {
                db.endTransaction();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void params){
            // A new search task copies the calendar field as it is now, so it searches the day
            // clicked most recently.
            new SearchMenusForDayTask().execute();//Al finalizar, simplemente se reexecuta la búsqueda para ese día


        }
    }

    /**
     * Builds the log for the searched day and returns either a FitAppMenu holding its meals or
     * null when the day has none.
     */
    private class SearchMenusForDayTask extends AsyncTask<Void, Void, FitAppMenu> {
        // The day clicked when the search was started; the background thread reads only this.
        private final Calendar calendar = FitAppMenuPager.this.calendar;

        @Override
        protected FitAppMenu doInBackground(Void... params) {

            Calendar calendarAux = Calendar.getInstance();
            SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(getActivity()).getReadableDatabase();

            String[] dietProj = {
                    "_id",                //0
                    "fecha",    //1
            };


            String[] mealsProj = {
                    "_id",                //0
                    "hora",        //1
            };

            String[] mealsD = {
                    "idAlimento",                //0
                    "cantidadProgKg",    //1
                    "cantidadProgLbs",    //2
                    "cantidadRealKg",                //3
                    "cantidadRealLbs",            //4
            };

            String[] food = {
                    "_id",                //0
                    "nombre",        //1
                    "proteinasKg", //2
                    "proteinasLbs",//3
                    "carbohidratosKg",    //4
                    "carbohidratosLbs",   //5
                    "grasasKg",      //6
                    "grasasLbs",     //7
                    "caloriasKg", //8
                    "caloriasLbs",//9
            };

            // Only non-template menus are scanned, in storage order. A day can match at most one
            // of them, because the loop breaks after the first match.
            String DIET_SELECTION = "esPlantilla" + " = 0";
            Cursor dietCursor = db.query("menus", dietProj, DIET_SELECTION, null, null, null, null);
            Cursor foodCursor = db.query("alimentos", food, null, null, null, null, null);
            MealDishes dishes;


            // This default menu, with id 0 and the clicked time, is what is returned when no menu
            // matches but sporadic foods exist for the day.
            FitAppMenu menu = new FitAppMenu(0, calendar.getTimeInMillis(), "");

            int idMenuSelected;

            List<MealsOnMenu> lista = new ArrayList<MealsOnMenu>();

            while (dietCursor.moveToNext()) {

                calendarAux.setTimeInMillis(dietCursor.getLong(1));

                // Only the calendar date is compared, in the default time zone. For example, a
                // menu stored at 21:30 on 5 March matches a click on 5 March.
                if (calendarAux.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)
                        && calendarAux.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                        && calendarAux.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {

                    idMenuSelected = dietCursor.getInt(0);

                    menu = new FitAppMenu(idMenuSelected, dietCursor.getLong(1), "");
                    String MEALS_SELECTION = "idMenu" + " = " + idMenuSelected;
                    Cursor mealsCursor = db.query("comidas", mealsProj, MEALS_SELECTION, null, null, null, null);

                    while (mealsCursor.moveToNext()) {

                        MealsOnMenu meal = new MealsOnMenu(false);
                        meal.setIdMenu(idMenuSelected);
                        meal.setIdMeal(mealsCursor.getInt(0));
                        meal.setSporadic(false);

                        String DISHES_SELECTION = "idComida" + " = " + mealsCursor.getInt(0);
                        Cursor dishesCursor = db.query("alimentosEnComida", mealsD, DISHES_SELECTION, null, null, null, null);

                        while (dishesCursor.moveToNext()) {

                            dishes = new MealDishes();
                            dishes.setIdDish(dishesCursor.getInt(0));
                            // Only the Kg columns are read for the quantities (indexes 1 and 3);
                            // the Lbs columns are fetched but not used.
                            dishes.setQuantityProg(dishesCursor.getInt(1));
                            dishes.setQuantityReal(dishesCursor.getInt(3));
                            searchForFood(foodCursor, dishes);
                            // Only dishes that are not incompleted are kept, and a meal left with
                            // no dishes is skipped.
                            if (dishes.getState() != MealDishes.INCOMPLETED) {
                                meal.addDish(dishes);
                            }
                        }

                        if (!meal.getDishes().isEmpty()) {
                            lista.add(meal);
                        }
                        dishesCursor.close();

                    }
                    mealsCursor.close();
                    break;
                }

            }
            dietCursor.close();
            String[] foodsC = {
                    "_id",                    //0
                    "idAlimento",            //1
                    "fecha",            //2
                    "cantidadKg",    //3
                    "cantidadLbs",    //4
            };
            List<MealsOnMenu> listReal = new ArrayList<MealsOnMenu>();
            Cursor foodsConsumedCursor = db.query("alimentosEsporadicos", foodsC, null, null, null, null, null);
            // Every sporadic row is scanned. Each one that matches the day becomes its own
            // single-dish meal and is added after the planned meals.
            while (foodsConsumedCursor.moveToNext()) {

                calendarAux.setTimeInMillis(foodsConsumedCursor.getLong(2));

                if (calendarAux.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)
                        && calendarAux.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                        && calendarAux.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                    MealsOnMenu mealsOnMenu = new MealsOnMenu(false);
                    mealsOnMenu.setSporadic(true);
                    mealsOnMenu.setIdMealSporadic(foodsConsumedCursor.getInt(0));

                    MealDishes meal = new MealDishes();
                    meal.setIdDish(foodsConsumedCursor.getInt(1));
                    meal.setQuantityReal(foodsConsumedCursor.getInt(3));
                    // The same food cursor serves both loops, because searchForFood rewinds it
                    // before each lookup.
                    searchForFood(foodCursor, meal);
                    mealsOnMenu.addDish(meal);
                    listReal.add(mealsOnMenu);
                }

            }
            foodCursor.close();
            foodsConsumedCursor.close();

            lista.addAll(listReal);

            // Null tells onPostExecute to show the no-records message.
            if (lista.isEmpty()) {
                menu = null;
            } else {
                menu.setMeals(lista);
            }

            return menu;
        }

        @Override
        public void onPostExecute(FitAppMenu menu) {
            DietLogAdapter adapter;

            // A tab left before the search ends has no log to show it in.
            if (!isAdded())
                return;

            if (menu != null) {
                adapter = new DietLogAdapter(getActivity(), menu);

            } else {
                // An adapter over a new empty menu replaces whatever the calendar list showed
                // before.
                adapter = new DietLogAdapter(getActivity(), new FitAppMenu());
                Toast.makeText(getActivity(), getString(R.string.no_records), Toast.LENGTH_SHORT).show();
            }

            // The day's rows go to the calendar page, whichever page is shown.
            CalendarView calendarView = (CalendarView) menuPagerAdapter.getRegisteredFragment(2);

            if (calendarView != null) {
                calendarView.setListAdapter(adapter);
            }
        }

        /**
         * Scans the food cursor from its first row by _id and copies the name and the Kg nutrient
         * values into the dish. If no row matches, or the cursor is empty, the dish keeps its
         * current values. Each call reads up to every food row, and it leaves the cursor on the
         * matching row or past the last row.
         */
        protected void searchForFood(Cursor foodCursor, MealDishes dish) {

            foodCursor.moveToFirst();
            int i = 0;
            while (i < foodCursor.getCount()) {
                if (foodCursor.getInt(0) == dish.getIdDish()) {
                    dish.setName(foodCursor.getString(1));
                    dish.setProteins(foodCursor.getFloat(2));
                    dish.setCarbo(foodCursor.getFloat(4));
                    dish.setFat(foodCursor.getFloat(6));
                    dish.setCalories(foodCursor.getFloat(8));
                    break;
                }
                foodCursor.moveToNext();
                i++;
            }
        }

    }
}
