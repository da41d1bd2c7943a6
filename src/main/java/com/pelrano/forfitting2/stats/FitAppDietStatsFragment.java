/*
 * Charts the user's diet totals over a period chosen with a seek bar, comparing real intake
 * against the planned amounts. obtainTimeIntervals turns the seek position into a window that ends
 * now and starts a background task. The task reads non-template menus, their meals and dishes,
 * plus one-off foods, from SQLite, and merges the one-off foods into the menu list by calendar
 * day. onPostExecute copies the result into menusOnChart and calls drawChart, which plots a "Real"
 * and a "Prog" series for the nutrient picked in the category dialog and shows the percent change
 * of the real series. mealSelected and lastInterval survive recreation through the saved instance
 * state, while menusOnChart and maxValue are shared between the task result and drawing.
 */
package com.pelrano.forfitting2.stats;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.model.diet.FitAppMenu;
import com.pelrano.forfitting2.model.diet.MealDishes;
import com.pelrano.forfitting2.model.diet.MealsOnMenu;
import com.pelrano.forfitting2.stats.log.FitAppDietLogActivity;
import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class FitAppDietStatsFragment extends Fragment
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private SeekBar dateBar;
    private TextView textProgress;   
    private TextView outline;
    private FrameLayout chartContainer;
    private GraphicalView chart;

    /**
     * Index into mealContentNames and the case chosen in processRealSelection. The constants below
     * match dialog row positions, because the dialog lists mealContentNames in the same order.
     */
    private int mealSelected = CALORIES;
    private static final int CALORIES = 0;
    private static final int PROTEINS = 1;
    private static final int CARBO = 2;
    private static final int FAT = 3;
    private static final int QUANTITY = 4;

    /**
     * Seek-bar position (0 to 7) of the last query, saved so a recreated fragment reloads the same
     * window.
     */
    private int lastInterval;

    private static final int[] MEAL_CONTENT_NAMES = new int[]{
        R.string.calories,
        R.string.proteines,
        R.string.carbohidrates,
        R.string.fat,
        R.string.quantity
    };

    /**
     * Filled in onCreate from MEAL_CONTENT_NAMES, in the same order. Used for the button label,
     * the Y axis title and the dialog rows.
     */
    private final String[] mealContentNames = new String[MEAL_CONTENT_NAMES.length];

    /**
     * Top of the Y axis. The real pass resets it, the planned pass can raise it, and it is then
     * scaled by 1.2.
     */
    private float maxValue = 0;
    /**
     * Menus of the current window, earliest first. onPostExecute fills it, drawChart reads it, and
     * the log screen receives it.
     */
    private ArrayList<FitAppMenu> menusOnChart;

    /**
     * Labels for the eight seek positions, indexed by progress, matching the eight cases in
     * obtainTimeIntervals.
     */
    private static final int[] timeSelected = new int[]{
        R.string.seek_days_0,
        R.string.seek_days_1,
        R.string.seek_days_2,
        R.string.seek_days_3,
        R.string.seek_days_4,
        R.string.seek_days_5,
        R.string.seek_days_6,
        R.string.seek_days_7
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the log button and drawChart can read an empty list before any query
        // finishes.
        menusOnChart = new ArrayList<>();
        for (int i = 0; i < MEAL_CONTENT_NAMES.length; ++i) {
            mealContentNames[i] = getString(MEAL_CONTENT_NAMES[i]);
        }
        if (savedInstanceState != null) {
            lastInterval = savedInstanceState.getInt("lastTimeInterval");
            mealSelected = savedInstanceState.getInt("mealSelected");
        } else {
            // Fresh start uses the 7-day window, and mealSelected keeps its CALORIES initializer.
            lastInterval = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.fragment_chart, null);

        dateBar = (SeekBar) v.findViewById(R.id.fragment_chart_seek_date);
        dateBar.setOnSeekBarChangeListener(this);

        textProgress = (TextView) v.findViewById(R.id.fragment_chart_seek_progress);
        textProgress.setText(getString(timeSelected[0]));

        outline = (TextView) v.findViewById(R.id.fragment_chart_outline);
        
        chartContainer = (FrameLayout) v.findViewById(R.id.fragment_chart_container);

        Button categoryButton = (Button) v.findViewById(R.id.fragment_chart_category);
        categoryButton.setOnClickListener(this);
        categoryButton.setText(mealContentNames[mealSelected]);

        ImageView seeLog = (ImageView) v.findViewById(R.id.fragment_chart_log);
        seeLog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FitAppDietLogActivity.class);
                // Passes the menus currently charted, or an empty list if no query has finished
                // yet.
                intent.putParcelableArrayListExtra("menus", menusOnChart);
                startActivity(intent);
            }
        });

    	// Only starts the query. The chart appears later, when the task's onPostExecute runs on
    	// the UI thread.
    	obtainTimeIntervals(lastInterval);

    	return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("lastTimeInterval", lastInterval);
        outState.putInt("mealSelected", mealSelected);
    }

    protected synchronized void drawChart() {

        // The old chart is removed first, so if no new one is drawn the container stays empty.
        chartContainer.removeView(chart);

        // The real series must be built first because it resets maxValue. The planned pass then
        // only raises it and applies the headroom.
        XYSeries seriesReal = processRealSelection(true);

        // A single point gives no line and no trend, so the outline is cleared and nothing is
        // drawn.
        if (seriesReal.getItemCount() <= 1) {
            outline.setText("");
        } else {

            XYSeries seriesProg = processRealSelection(false);

            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
            dataset.addSeries(seriesReal);
            dataset.addSeries(seriesProg);

            XYSeriesRenderer renderer = new XYSeriesRenderer();
            renderer.setColor(Color.BLUE);
            renderer.setLineWidth(3.0f);

            XYSeriesRenderer renderer2 = new XYSeriesRenderer();
            renderer2.setColor(Color.RED);
            renderer2.setLineWidth(3.0f);

            XYMultipleSeriesRenderer mrenderer = new XYMultipleSeriesRenderer();
            mrenderer.addSeriesRenderer(renderer);
            mrenderer.addSeriesRenderer(renderer2);

            // The X title spans the first and last menus in the list, including menus whose totals
            // were skipped as non-positive.
            int size = menusOnChart.size();
            Locale appLocale = getResources().getConfiguration().locale;

            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", appLocale);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(menusOnChart.get(0).getMenuTime());

            String leftDate = formatter.format(calendar.getTime());
            calendar.setTimeInMillis(menusOnChart.get(size - 1).getMenuTime());
            String rightDate = formatter.format(calendar.getTime());
            mrenderer.setXTitle(leftDate + " - " + rightDate);

            mrenderer.setYTitle(mealContentNames[mealSelected]);
            mrenderer.setBackgroundColor(Color.WHITE);
            mrenderer.setMarginsColor(Color.WHITE);
            mrenderer.setYAxisMin(0.0);
            mrenderer.setYAxisMax(maxValue);
            mrenderer.setApplyBackgroundColor(true);
            mrenderer.setShowGrid(false);
            mrenderer.setGridColor(Color.BLACK);
            mrenderer.setFitLegend(true);
            mrenderer.setYLabelsAlign(Paint.Align.LEFT);
            mrenderer.setPanEnabled(false, false);
            mrenderer.setZoomEnabled(false, false);
            mrenderer.setZoomButtonsVisible(false);
            
        	mrenderer.setLabelsColor(Color.BLACK);
            mrenderer.setYLabelsColor(0, Color.BLACK);
            mrenderer.setAxesColor(Color.BLACK);

            mrenderer.setTextTypeface(null, android.graphics.Typeface.BOLD);
            
            mrenderer.setAxisTitleTextSize(15.0f);
            mrenderer.setChartTitleTextSize(0);
            mrenderer.setLabelsTextSize(15.0f);
            mrenderer.setLegendTextSize(15.0f);
            // X values are list indexes, not dates, so numeric X labels are hidden and the date
            // range goes in the title instead.
            mrenderer.setXLabels(0);
            mrenderer.setYLabels(10);

            mrenderer.setMargins(new int[]{10, 20, 15, 20});

            // Cubic (smoothed) line chart with smoothness 0.3, filling the container.
            chart = ChartFactory.getCubeLineChartView(getActivity(), dataset, mrenderer, 0.3f);
            chartContainer.addView(chart, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            chartContainer.postInvalidate();

            // Uses the real series only, which has at least two points here.
            showOutline(seriesReal);
        }
    }

    /**
     * Builds one series, where x is the menu's index in menusOnChart and y is its total of the
     * selected nutrient. Totals of zero or below add no point, so a day with nothing logged leaves
     * no point rather than a drop to zero. maxValue tracks the largest total across both passes.
     * Example: real totals 1800, 0, 2000 give points (0,1800) and (2,2000).
     */
    private XYSeries processRealSelection(boolean isReal) {

        if (isReal) {
            maxValue = 0;
        }

        XYSeries points = new XYSeries(isReal ? "Real" : "Prog");
        float result;
        FitAppMenu menu;

        switch (mealSelected) {
            case CALORIES:
                for (int i = 0; i < menusOnChart.size(); ++i) {
                    menu = menusOnChart.get(i);
                    result = menu.getTotalCalories(isReal);
                    if (result > 0) {
                        points.add(i, result);
                        maxValue = result > maxValue ? result : maxValue;
                    }
                }
                break;
            case PROTEINS:
                for (int i = 0; i < menusOnChart.size(); ++i) {
                    menu = menusOnChart.get(i);
                    result = menu.getTotalProteins(isReal);
                    if (result > 0) {
                        points.add(i, result);
                        maxValue = result > maxValue ? result : maxValue;
                    }
                }
                break;
            case CARBO:
                for (int i = 0; i < menusOnChart.size(); ++i) {
                    menu = menusOnChart.get(i);
                    result = menu.getTotalCarbo(isReal);
                    if (result > 0) {
                        points.add(i, result);
                        maxValue = result > maxValue ? result : maxValue;
                    }
                }
                break;
            case FAT:
                for (int i = 0; i < menusOnChart.size(); ++i) {
                    menu = menusOnChart.get(i);
                    result = menu.getTotalFat(isReal);
                    if (result > 0) {
                        points.add(i, result);
                        maxValue = result > maxValue ? result : maxValue;
                    }
                }
                break;
            case QUANTITY:
                for (int i = 0; i < menusOnChart.size(); ++i) {
                    menu = menusOnChart.get(i);
                    result = menu.getTotalQuantity(isReal);
                    if (result > 0) {
                        points.add(i, result);
                        maxValue = result > maxValue ? result : maxValue;
                    }
                }
                break;
        }

        // Runs only after the planned pass, giving 20% headroom. Example: a real max of 2000 and a
        // planned max of 2200 give an axis top of 2640.
        if (!isReal) {
            maxValue *= 1.2f;
        }

        return points;
    }

    /**
     * Percent change from the first to the last real point. The first value is never zero, because
     * only positive totals become points. Example: 2000 to 1800 gives (1800-2000)/2000*100 = -10,
     * shown as "-10%" in red. 1800 to 2000 gives 11.11, shown as "+11.11%" in green.
     */
    private void showOutline(XYSeries series) {

        int size = series.getItemCount();

        float initialValue = (float) series.getY(0);
        float lastValue = (float) series.getY(size - 1);

        float percent = ((lastValue - initialValue) / initialValue) * 100;

        // Shows at most two decimals, with no trailing zeros.
        String outlineText = new DecimalFormat("###.##").format(percent) + "%";
        if (percent >= 0) { //green color
        	outline.setTextColor(Color.GREEN);
            outlineText = "+" + outlineText;
        } else { //red color
        	outline.setTextColor(Color.RED);
        }
        outline.setText(outlineText);
    }

    /**
     * Takes the window start and end in milliseconds, loads every menu in it with full nutrition
     * data off the UI thread, and returns them merged with one-off foods in date order.
     */
    private class MealsOnTimeIntervalTask extends AsyncTask<Long, Void, List<FitAppMenu>> {

        @Override
        protected List<FitAppMenu> doInBackground(Long... params) {

            long minTime = params[0];
            long maxTime = params[1];

            SQLiteDatabase db = SQLiteDatabaseHelper.getInstance(getActivity()).getReadableDatabase();

            String[] menuProjection = new String[]{
                BaseColumns._ID,
                "fecha"
            };
            String[] mealProjection = new String[]{
                BaseColumns._ID,
                "hora"
            };
            String[] foodProjection = new String[]{
                "idAlimento",
                "cantidadProgKg",
                "cantidadProgLbs",
                "cantidadRealKg",
                "cantidadRealLbs"
            };

            // Templates are excluded. Both bounds are inclusive, and rows come earliest first,
            // which mixMenus relies on.
            Cursor menuCursor = db.query(
                "menus", 
                menuProjection,
                "esPlantilla = 0 and "
                + "fecha >= " + minTime + " and "
                + "fecha <= " + maxTime,
                null,
                null,
                null, 
                "fecha ASC"
            );

            List<FitAppMenu> list = new ArrayList<>();
            FitAppMenu menu;
            MealDishes dish;

            // Runs one query per menu for its meals, one per meal for its dishes, and one per dish
            // for its food data.
            while (menuCursor.moveToNext()) {

                menu = new FitAppMenu(
                    menuCursor.getInt(0),
                    menuCursor.getLong(1),
                    ""
                );

                int menuSelected = menuCursor.getInt(0);

                List<MealsOnMenu> mealsList = new ArrayList<>();
                MealsOnMenu meal;

                Cursor mealCursor = db.query(
                    "comidas",
                    mealProjection,
                    "idMenu = " + menuSelected,
                    null,
                    null,
                    null,
                    null
                );

                while (mealCursor.moveToNext()) {

                    meal = new MealsOnMenu(false);

                    Cursor foodsCursor = db.query(
                        "alimentosEnComida",
                        foodProjection,
                        "idComida = " + mealCursor.getInt(0),
                        null,
                        null,
                        null,
                        null
                    );

                    while (foodsCursor.moveToNext()) {

                        dish = new MealDishes();
                        dish.setIdDish(foodsCursor.getInt(0));
                        // Columns 1 and 3 are the planned and real kg quantities, read as whole
                        // numbers.
                        dish.setQuantityProg(foodsCursor.getInt(1));
                        dish.setQuantityReal(foodsCursor.getInt(3));

                        // Fills the dish's name and per-food nutrient values from the foods table.
                        searchForFood(db, dish);

                        meal.addDish(dish);
                    }

                    foodsCursor.close();

                    mealsList.add(meal);
                }

                mealCursor.close();
                menu.setMeals(mealsList);

                list.add(menu);
            }
            menuCursor.close();

            // One-off foods in the same window. Each row becomes a menu with id 0 holding one meal
            // with one dish.
            String[] foodSpProjection = new String[]{
                "idAlimento",
                "fecha",
                "cantidadKg",
                "cantidadLbs",
            };

            menuCursor = db.query(
                "alimentosEsporadicos",
                foodSpProjection,
                "fecha >= " + minTime + " and "
                + "fecha <= " + maxTime,
                null,
                null,
                null,
                "fecha ASC"
            );

            List<FitAppMenu> spList = new ArrayList<>();
            FitAppMenu spMenu;
            MealsOnMenu meal;

            while (menuCursor.moveToNext()) {

                spMenu = new FitAppMenu(0, menuCursor.getLong(1), "");

                List<MealsOnMenu> meals = new ArrayList<>();

                meal = new MealsOnMenu(false);

                dish = new MealDishes();
                dish.setIdDish(menuCursor.getInt(0));
                // Only a real quantity is set here, so one-off foods add nothing to the dish's
                // planned quantity.
                dish.setQuantityReal(menuCursor.getInt(2));

                searchForFood(db, dish);

                meal.addDish(dish);
                meals.add(meal);

                spMenu.setMeals(meals);

                // Rows come in date order, so comparing against the last entry is enough to group
                // rows from the same day.
                combineSpMenus(spMenu, spList);
            }

            menuCursor.close();

            // When both lists have entries, the one-off menus are merged into the regular list.
            // When only one-off menus exist, they are used directly. Otherwise the result is
            // empty.
            if (!list.isEmpty()) {
                if (!spList.isEmpty()) {
                    mixMenus(list, spList);
                }
            } else if (!spList.isEmpty()) {
                list = spList;
            }

            return list;
        }
        
        /**
         * Merges spMenu's meals into the list's last menu when both fall on the same calendar day,
         * otherwise appends spMenu. Example: one-off rows at 9:00 and 18:00 on the same day end up
         * as one menu with two meals.
         */
        protected void combineSpMenus(FitAppMenu spMenu, List<FitAppMenu> menuSpList) {
            if (!menuSpList.isEmpty()) {
                Calendar calendar = Calendar.getInstance();
                Calendar calendarAux = Calendar.getInstance();
                calendar.setTimeInMillis(spMenu.getMenuTime());

                FitAppMenu spM = menuSpList.get(menuSpList.size() - 1);
                calendarAux.setTimeInMillis(spM.getMenuTime());

                // same day: merge meals into the last menu, otherwise add a new menu
                if (calendarAux.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)
                    && calendarAux.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                    && calendarAux.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {

                    spM.getMeals().addAll(spMenu.getMeals());
                } else {
                    menuSpList.add(spMenu);
                }
            } else {
                menuSpList.add(spMenu);
            }
        }
        
        /**
         * Merges the date-sorted one-off menus into the date-sorted regular menus in a single
         * forward pass. pos is the insertion point carried over between one-off menus, and i
         * counts the one-off menus handled so far. Example: regular days 3 and 5, one-off days 1,
         * 5 and 7 give day 1 inserted first, day 5 merged into the existing day 5, and day 7
         * appended, for days 1, 3, 5, 7.
         */
        protected void mixMenus(List<FitAppMenu> menus, List<FitAppMenu> menuSpList) {
            
            int size;
            int pos = 0, i = 0;
            FitAppMenu menu;
            Calendar calendar = Calendar.getInstance();
            Calendar calendarAux = Calendar.getInstance();

            for (FitAppMenu spMenu : menuSpList) {
                
                calendar.setTimeInMillis(spMenu.getMenuTime());
                size = menus.size();

                // Finds the first menu on a later calendar day than spMenu. The scan starts at pos
                // because one-off menus ascend. If none is later, pos becomes size.
                for (int j = pos; j < size; ++j) {
                    
                    menu = menus.get(j);
                    calendarAux.setTimeInMillis(menu.getMenuTime());

                    // Compares year, then month, then day, to test whether the menu's day comes
                    // after spMenu's day.
                    if ((calendarAux.get(Calendar.YEAR) > calendar.get(Calendar.YEAR))
                        || (calendarAux.get(Calendar.YEAR) >= calendar.get(Calendar.YEAR)
                            && calendarAux.get(Calendar.MONTH) > calendar.get(Calendar.MONTH))
                        || (calendarAux.get(Calendar.YEAR) >= calendar.get(Calendar.YEAR)
                            && calendarAux.get(Calendar.MONTH) >= calendar.get(Calendar.MONTH)
                            && calendarAux.get(Calendar.DAY_OF_MONTH) > calendar.get(Calendar.DAY_OF_MONTH))) {

                        pos = j;
                        break;

                    } else if (j == size - 1) {
                        pos = size;
                    }
                }

                // The first remaining menu is already later, so spMenu goes in front, and the next
                // scan starts after it.
                if (pos == 0) {

                    menus.add(0, spMenu);
                    pos = 1;
                } else if (pos == size) {

                    // No later menu exists. Merge into the last menu if it is the same day,
                    // otherwise append this and all remaining one-off menus and stop, since they
                    // are all later.
                    menu = menus.get(pos - 1);
                    calendarAux.setTimeInMillis(menu.getMenuTime());

                    if (calendarAux.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)
                        && calendarAux.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                        && calendarAux.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {

                        menu.getMeals().addAll(spMenu.getMeals());

                    } else {
                        for (int k = i, count = menuSpList.size(); k < count; ++k) {
                            menus.add(menuSpList.get(k));
                        }
                        break;
                    }
                } else {

                    // The menu before pos is on or before spMenu's day. Merge if it is the same
                    // day, otherwise insert spMenu just before the later menu.
                    menu = menus.get(pos - 1);
                    calendarAux.setTimeInMillis(menu.getMenuTime());

                    if (calendarAux.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)
                        && calendarAux.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                        && calendarAux.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {

                        menu.getMeals().addAll(spMenu.getMeals());
                    } else {
                        menus.add(pos, spMenu);
                        ++pos;
                    }
                }

                ++i;
            }
        }

        @Override
        public void onPostExecute(List<FitAppMenu> list) {

            // A page left before the search ends has no chart to draw.
            if (!isAdded())
                return;
            // An empty result keeps the previous menus and chart on screen.
            if (!list.isEmpty()) {
                // The contents are replaced rather than the reference, so the list object itself
                // is kept.
                menusOnChart.clear();
                for (FitAppMenu menu : list) {
                    menusOnChart.add(menu);
                }

                // The chart is redrawn from the whole list for the current nutrient.
                drawChart();
            }
        }

        /**
         * Looks up the food by the dish id and copies its name and its kg-based protein,
         * carbohydrate, fat and calorie values. If no row matches, the dish keeps whatever values
         * it already had.
         */
        protected void searchForFood(SQLiteDatabase db, MealDishes dish) {

            String[] projection = new String[]{
                BaseColumns._ID,
                "nombre",
                "proteinasKg",
                "proteinasLbs",
                "carbohidratosKg",
                "carbohidratosLbs",
                "grasasKg",
                "grasasLbs",
                "caloriasKg",
                "caloriasLbs"
            };

            Cursor foodCursor = db.query(
                "alimentos",
                projection,
                BaseColumns._ID + " = " + dish.getIdDish(),
                null,
                null,
                null,
                null
            );

            if (foodCursor.getCount() > 0) {
                foodCursor.moveToFirst();
                dish.setName(foodCursor.getString(1));
                dish.setProteins(foodCursor.getFloat(2));
                dish.setCarbo(foodCursor.getFloat(4));
                dish.setFat(foodCursor.getFloat(6));
                dish.setCalories(foodCursor.getFloat(8));
            }

            foodCursor.close();
        }
    }

    /**
     * Method for obtain the date to from and to for the query.
     * To = System date
     * From = Depend of the seek bar selection
     *
     * @param selectedProgress seek bar position
     */
    private void obtainTimeIntervals(int selectedProgress) {

        // The window ends now. Positions 0 to 7 move the start back 7, 10, 14, 21, 30, 60, 90 or
        // 180 days. Any other position leaves the start equal to the end.
        Calendar calendar = Calendar.getInstance();
        long maxTime, minTime;

        maxTime = calendar.getTimeInMillis();

        switch (selectedProgress) {
            case 0:
                calendar.add(Calendar.DATE, -7);
                break;
            case 1:
                calendar.add(Calendar.DATE, -10);
                break;
            case 2:
                calendar.add(Calendar.DATE, -14);
                break;
            case 3:
                calendar.add(Calendar.DATE, -21);
                break;
            case 4:
                calendar.add(Calendar.DATE, -30);
                break;
            case 5:
                calendar.add(Calendar.DATE, -60);
                break;
            case 6:
                calendar.add(Calendar.DATE, -90);
                break;
            case 7:
                calendar.add(Calendar.DATE, -180);
                break;
        }

        // Stored before the query starts, so onSaveInstanceState records the window now being
        // loaded.
        lastInterval = selectedProgress;
        minTime = calendar.getTimeInMillis();

        // Each call starts a new task. Any task already running still completes, and its
        // onPostExecute also replaces menusOnChart.
        new MealsOnTimeIntervalTask().execute(minTime, maxTime);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // progress indexes timeSelected, so it must stay within 0 to 7. The query reruns on every
        // change, whether or not the user made it.
        textProgress.setText(getString(timeSelected[progress]));
        obtainTimeIntervals(progress);
    }

    /**
     * No work is needed here, since onProgressChanged already requeries.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Opens a list dialog of nutrient names on the category button. The clicked row index is used
     * directly as mealSelected.
     */
    @Override
    public void onClick(View v) {

        final Button b = (Button) v;

        ArrayAdapter<CharSequence> adapter =
            new ArrayAdapter<>(
            getActivity(),
            R.layout.dropdown_text,
            mealContentNames
            );

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Quantity is refused with a message, and the current selection and chart stay
                // unchanged.
                if (which == QUANTITY) {
                    Toast.makeText(getActivity(), R.string.only_available_pro, Toast.LENGTH_SHORT).show();
                } else {

                    mealSelected = which;
                    b.setText(mealContentNames[mealSelected]);
                    // Every nutrient is already loaded into menusOnChart, so switching only
                    // redraws and does not query again.
                    drawChart();
                }
            }
        };

        AlertDialog d = new AlertDialog.Builder(getActivity())
            .setAdapter(adapter, dialogListener)
            .create();

        d.show();
    }
}
