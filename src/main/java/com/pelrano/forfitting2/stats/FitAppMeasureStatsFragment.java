/*
 * Shows a line chart of one body measurement from the "medidas" table, over a time window chosen
 * on a seek bar, with a second line for target values. Choosing a window at start, on restore or
 * on each seek bar change runs obtainTimeIntervals, which starts a background query. Its rows are
 * split into real measures and targets, extendTargets stretches the targets to one per measure,
 * and drawChart renders both. processMeasureSelection must run before processTargetSelection,
 * since the first resets the shared maxValue and the second scales it. The category button swaps
 * the shown measure and redraws from the lists already loaded.
 */
package com.pelrano.forfitting2.stats;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.model.measures.FitAppMeasure;
import com.pelrano.forfitting2.stats.log.FitAppMeasureLogActivity;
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

/**
 * Implements both listeners itself: the seek bar picks the time window and the category button
 * opens the measure picker.
 */
public class FitAppMeasureStatsFragment extends Fragment implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Measure indices 0 to 11; each equals the position of its label in MEASURE_NAMES and in the
     * picker dialog, so a dialog position is used directly as measureSelected.
     */
    private static final int ALTURA = 0;
    private static final int PESO = 1;
    private static final int GRASA_CORP = 2;
    private static final int PECHO = 3;

    private static final int BRAZOS = 4;
    private static final int HOMBROS = 5;
    private static final int CINTURA = 6;
    private static final int CADERA = 7;

    private static final int ANTEBRAZO = 8;
    private static final int CUELLO = 9;
    private static final int MUSLO = 10;
    private static final int GEMELO = 11;

    /**
     * Read from the units preference; 0 makes the query read the metric columns, any other value
     * the imperial ones.
     */
    private int unitsMode;

    /**
     * Label resources in the same order as the measure constants, resolved into measureNames once
     * in onCreate.
     */
    private static final int[] MEASURE_NAMES = {R.string.height,
            R.string.weight, R.string.body_fat, R.string.chest, R.string.arms,
            R.string.shoulders, R.string.waist, R.string.hip,
            R.string.forearm, R.string.neck, R.string.thigh, R.string.calf};

    /**
     * One label per seek bar position 0 to 7, matching the eight day counts in
     * obtainTimeIntervals, from 7 up to 180 days.
     */
    private static final int timeSelected[] = {R.string.seek_days_0,
            R.string.seek_days_1, R.string.seek_days_2, R.string.seek_days_3,
            R.string.seek_days_4, R.string.seek_days_5, R.string.seek_days_6,
            R.string.seek_days_7

    };

    /**
     * Index of the shown measure, one of the constants above; restored in onCreateView and saved
     * in onSaveInstanceState.
     */
    private int measureSelected;

    /**
     * Non-target rows of the last non-empty query, oldest first; these are also the rows sent to
     * the log screen.
     */
    private ArrayList<FitAppMeasure> measuresOnChart;
    /**
     * Either empty or holding exactly one target per entry of measuresOnChart, as built by
     * extendTargets.
     */
    private List<FitAppMeasure> targetsOnChart;

    private SeekBar dateBar;
    private TextView textProgress;
    private TextView outline;
    private FrameLayout chartContainer;

    /**
     * Kept so drawChart can remove the previous view before adding a new one.
     */
    private GraphicalView chart;
    /**
     * Top of the Y axis: the largest value of both series, raised by 20 percent in
     * processTargetSelection.
     */
    private float maxValue = 0;

    /**
     * Filled in onCreate; the dialog adapter and the category button both index it by measure
     * constant.
     */
    private final String[] measureNames = new String[MEASURE_NAMES.length];

    /**
     * Seek bar position of the last window queried, saved across recreation.
     */
    private int lastInterval;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so they exist before the first query, started in onActivityCreated, can
        // deliver its result.
        measuresOnChart = new ArrayList<FitAppMeasure>();
        targetsOnChart = new ArrayList<FitAppMeasure>();

        for (int i = 0; i < MEASURE_NAMES.length; i++) {
            measureNames[i] = getString(MEASURE_NAMES[i]);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // The preference is stored as a string and parsed; a missing value falls back to "0", the
        // metric mode, and a non-numeric value would throw NumberFormatException.
        unitsMode = Integer.valueOf(preferences.getString(
                getString(R.string.preference_units_key), "0"));

        // Restores the window chosen before recreation; a first start uses position 0, the last 7
        // days.
        if (savedInstanceState != null) {
            lastInterval = savedInstanceState.getInt("lastTimeInterval");
        } else {
            lastInterval = 0;
        }

        // Starts the first query; the chart appears only once its result arrives.
        obtainTimeIntervals(lastInterval);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The selection is restored here, before the category button label is set from it.
        if (savedInstanceState != null) {
            measureSelected = savedInstanceState.getInt("measureSelected");
        } else {
            // Selecciona la altura por defecto
            measureSelected = ALTURA;
        }

        View view = inflater.inflate(R.layout.fragment_chart, null);
        dateBar = (SeekBar) view.findViewById(R.id.fragment_chart_seek_date);
        // Each seek bar move triggers a new query through onProgressChanged.
        dateBar.setOnSeekBarChangeListener(this);

        textProgress = (TextView) view
                .findViewById(R.id.fragment_chart_seek_progress);

        // The label starts at position 0 whatever window was restored.
        textProgress.setText(getString(timeSelected[0]));

        outline = (TextView) view.findViewById(R.id.fragment_chart_outline);

        chartContainer = (FrameLayout) view
                .findViewById(R.id.fragment_chart_container);

        Button categoryButton = (Button) view
                .findViewById(R.id.fragment_chart_category);

        categoryButton.setOnClickListener(this);
        categoryButton.setText(measureNames[measureSelected]);

        ImageView seeLog = (ImageView) view.findViewById(R.id.fragment_chart_log);
        // Opens the log screen with the currently loaded real measures and the selected measure
        // index; target rows are not passed.
        seeLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), FitAppMeasureLogActivity.class);
                i.putParcelableArrayListExtra("measures", measuresOnChart);
                i.putExtra("measureSelected", measureSelected);
                startActivity(i);
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in onActivityCreated and onCreateView.
        outState.putInt("lastTimeInterval", lastInterval);
        outState.putInt("measureSelected", measureSelected);
    }

    /**
     * Rebuilds the chart from measuresOnChart and targetsOnChart. The old view is removed first,
     * so with fewer than two real points the container is left empty and the change text cleared.
     */
    private void drawChart() {
        chartContainer.removeView(chart);

        // Obtiene las medidas guardadas por el usuario, que se van a mostrar en
        // el gráfico
        final XYSeries seriesReal = processMeasureSelection();

        // A percentage change needs a first and a last point, and a line needs at least two.
        if (seriesReal.getItemCount() <= 1) {
            outline.setText("");
        } else {
            // Called only after processMeasureSelection has reset and raised maxValue, so the axis
            // top covers both series.
            XYSeries seriesProg = processTargetSelection();
            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

            dataset.addSeries(seriesReal);
            dataset.addSeries(seriesProg);

            final XYSeriesRenderer renderer = new XYSeriesRenderer();
            renderer.setColor(Color.BLUE);
            renderer.setLineWidth(3);

            final XYSeriesRenderer targetRenderer = new XYSeriesRenderer();
            targetRenderer.setColor(Color.RED);
            targetRenderer.setLineWidth(3);

            final XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();

            mRenderer.addSeriesRenderer(renderer);
            mRenderer.addSeriesRenderer(targetRenderer);

            // X values are list indices, not dates, so the title shows the real date range of the
            // first and last measures, which are oldest first because the query orders by fecha.
            int size = measuresOnChart.size();
            Locale locale = getResources().getConfiguration().locale;
            SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy",
                    locale);
            Calendar c = Calendar.getInstance();

            // measuresOnChart has at least two entries here, since seriesReal holds one point per
            // entry.
            c.setTimeInMillis(measuresOnChart.get(0).getFecha());
            String from = formatDate.format(c.getTime());

            c.setTimeInMillis(measuresOnChart.get(size - 1).getFecha());
            String to = formatDate.format(c.getTime());

            mRenderer.setXTitle(from + " - " + to);

            mRenderer.setYTitle(measureNames[measureSelected]);

            mRenderer.setBackgroundColor(Color.WHITE);
            mRenderer.setMarginsColor(Color.WHITE);

            // The Y axis runs from 0 to maxValue; a real maximum of 80 and a target maximum of 75
            // give a top of 96.
            mRenderer.setYAxisMin(0);
            mRenderer.setYAxisMax(maxValue);

            mRenderer.setApplyBackgroundColor(true);
            mRenderer.setShowGrid(false);
            mRenderer.setGridColor(Color.BLACK);

            mRenderer.setFitLegend(true);

            mRenderer.setYLabelsAlign(Paint.Align.LEFT);
            mRenderer.setPanEnabled(false, false);

            mRenderer.setZoomEnabled(false, false);
            mRenderer.setZoomButtonsVisible(false);

            mRenderer.setLabelsColor(Color.BLACK);
            mRenderer.setYLabelsColor(0, Color.BLACK);
            mRenderer.setAxesColor(Color.BLACK);

            mRenderer.setTextTypeface(null, Typeface.BOLD);

            mRenderer.setAxisTitleTextSize(15);
            mRenderer.setChartTitleTextSize(0);
            mRenderer.setLabelsTextSize(15);
            mRenderer.setLegendTextSize(15);

            // Zero X labels hides the index numbers, which are only positions in the list.
            mRenderer.setXLabels(0);
            mRenderer.setYLabels(10);

            mRenderer.setMargins(new int[]{10, 20, 15, 20});

            // A smoothing of 0.3 draws curved segments between points instead of straight ones.
            chart = ChartFactory.getCubeLineChartView(getActivity(), dataset,
                    mRenderer, 0.3f);

            chartContainer.addView(chart, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            chartContainer.postInvalidate();

            // The change text always follows the real series, never the targets.
            showOutline(seriesReal);
        }
    }

    /**
     * Shows the percent change between the first and last value, green with a leading plus when
     * zero or above, red otherwise. From 80 to 76: (76 - 80) / 80 * 100 = -5, shown as "-5%"; from
     * 70 to 77 it is "+10%". A first value of 0 divides by zero in float arithmetic and yields
     * infinity or NaN rather than an exception; NaN fails the >= 0 test and shows red.
     */
    private void showOutline(XYSeries series) {
        int size = series.getItemCount();
        float value1 = (float) series.getY(0);
        float value2 = (float) series.getY(size - 1);
        float result = ((value2 - value1) / value1) * 100;
        // Keeps at most two decimals, so 12.3456 becomes "12.35" and a whole number shows no
        // decimal point.
        DecimalFormat format = new DecimalFormat("###.##");
        String outlineText = format.format(result) + "%";
        if (result >= 0) {
            outline.setTextColor(Color.GREEN);
            outlineText = "+" + outlineText;
        } else {
            outline.setTextColor(Color.RED);
        }
        outline.setText(outlineText);
    }

    /**
     * Builds the real series for measureSelected, point i being the value of measure i, and tracks
     * the largest value in maxValue. An empty list gives an empty series, and a measureSelected
     * outside 0 to 11 matches no case and also gives an empty series.
     */
    private XYSeries processMeasureSelection() {
        // Reset here and not in processTargetSelection, so the target pass can only raise it.
        maxValue = 0f;
        int size = measuresOnChart.size();
        XYSeries series = new XYSeries(getString(R.string.input));

        switch (measureSelected) {

            case ALTURA:
                for (int i = 0; i < size; i++) {
                    // unitsMode 0 -> METRIC, unitsMode 1 -> IMPERIAL
                    float value = measuresOnChart.get(i).getAltura();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case PESO:
                for (int i = 0; i < size; i++) {
                    float value = measuresOnChart.get(i).getPeso();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case GRASA_CORP:
                for (int i = 0; i < size; i++) {
                    float value = measuresOnChart.get(i).getGrasaCorporal();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case PECHO:
                for (int i = 0; i < size; i++) {
                    float value = measuresOnChart.get(i).getPecho();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case BRAZOS:
                for (int i = 0; i < size; i++) {
                    float value = measuresOnChart.get(i).getBrazos();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case HOMBROS:
                for (int i = 0; i < size; i++) {
                    float value = measuresOnChart.get(i).getHombros();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case CINTURA:
                for (int i = 0; i < size; i++) {
                    float value = measuresOnChart.get(i).getCintura();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case CADERA:
                for (int i = 0; i < size; i++) {
                    float value = measuresOnChart.get(i).getCadera();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case ANTEBRAZO:
                for (int i = 0; i < size; i++) {
                    float value = measuresOnChart.get(i).getAntebrazo();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case CUELLO:
                for (int i = 0; i < size; i++) {
                    float value = measuresOnChart.get(i).getCuello();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case MUSLO:
                for (int i = 0; i < size; i++) {
                    float value = measuresOnChart.get(i).getMuslo();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case GEMELO:
                for (int i = 0; i < size; i++) {
                    float value = measuresOnChart.get(i).getGemelo();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

        }
        return series;

    }

    /**
     * Builds the target series with the same one-point-per-index layout; since extendTargets makes
     * one target per real measure, target i lines up with measure i. With no targets loaded the
     * series is empty and only the real line shows.
     */
    private XYSeries processTargetSelection() {

        XYSeries series = new XYSeries(getString(R.string.target));

        switch (measureSelected) {

            case ALTURA:
                for (int i = 0; i < targetsOnChart.size(); i++) {
                    float value = targetsOnChart.get(i).getAltura();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case PESO:
                for (int i = 0; i < targetsOnChart.size(); i++) {
                    float value = targetsOnChart.get(i).getPeso();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case GRASA_CORP:
                for (int i = 0; i < targetsOnChart.size(); i++) {
                    float value = targetsOnChart.get(i).getGrasaCorporal();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case PECHO:
                for (int i = 0; i < targetsOnChart.size(); i++) {
                    float value = targetsOnChart.get(i).getPecho();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case BRAZOS:
                for (int i = 0; i < targetsOnChart.size(); i++) {
                    float value = targetsOnChart.get(i).getBrazos();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case HOMBROS:
                for (int i = 0; i < targetsOnChart.size(); i++) {
                    float value = targetsOnChart.get(i).getHombros();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case CINTURA:
                for (int i = 0; i < targetsOnChart.size(); i++) {
                    float value = targetsOnChart.get(i).getCintura();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case CADERA:
                for (int i = 0; i < targetsOnChart.size(); i++) {
                    float value = targetsOnChart.get(i).getCadera();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case ANTEBRAZO:
                for (int i = 0; i < targetsOnChart.size(); i++) {
                    float value = targetsOnChart.get(i).getAntebrazo();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case CUELLO:
                for (int i = 0; i < targetsOnChart.size(); i++) {
                    float value = targetsOnChart.get(i).getCuello();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case MUSLO:
                for (int i = 0; i < targetsOnChart.size(); i++) {
                    float value = targetsOnChart.get(i).getMuslo();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

            case GEMELO:
                for (int i = 0; i < targetsOnChart.size(); i++) {
                    float value = targetsOnChart.get(i).getGemelo();
                    series.add(i, value);
                    maxValue = value > maxValue ? value : maxValue;
                }
                break;

        }
        // Applied once, after both series are scanned, to leave headroom above the highest point:
        // 50 becomes 60.
        maxValue = maxValue * 1.2f;
        return series;

    }

    /**
     * Turns a seek bar position into a window from now back 7, 10, 14, 21, 30, 60, 90 or 180 days
     * and starts a query for it. A position outside 0 to 7 leaves cal unchanged, so the window
     * would start and end at the same instant. Each call starts a separate task.
     */
    private void obtainTimeIntervals(int selectedProgress) {
        Calendar cal = Calendar.getInstance();
        // The window end is the current instant, read before cal is moved back.
        long maxTime = cal.getTimeInMillis();

        switch (selectedProgress) {

            case 0:
                cal.add(Calendar.DAY_OF_YEAR, -7);
                break;

            case 1:
                cal.add(Calendar.DAY_OF_YEAR, -10);
                break;

            case 2:
                cal.add(Calendar.DAY_OF_YEAR, -14);
                break;

            case 3:
                cal.add(Calendar.DAY_OF_YEAR, -21);
                break;

            case 4:
                cal.add(Calendar.DAY_OF_YEAR, -30);
                break;

            case 5:
                cal.add(Calendar.DAY_OF_YEAR, -60);
                break;

            case 6:
                cal.add(Calendar.DAY_OF_YEAR, -90);
                break;

            case 7:
                cal.add(Calendar.DAY_OF_YEAR, -180);
                break;
        }

        // Recorded before the query finishes, so a recreation during the query restores this
        // window.
        lastInterval = selectedProgress;
        long minTime = cal.getTimeInMillis();
        new MeasuresOnTimeIntervalTask().execute(minTime, maxTime);
    }

    /**
     * Fires for every progress change and ignores fromUser, so each change of position queries the
     * database again.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        textProgress.setText(getString(timeSelected[progress]));
        obtainTimeIntervals(progress);
    }

    /**
     * Nothing to do here: the window already updates during the drag through onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Loads all rows of "medidas" dated within the window on a background thread and hands them,
     * oldest first, to onPostExecute on the UI thread.
     */
    private class MeasuresOnTimeIntervalTask extends
            AsyncTask<Long, Void, List<FitAppMeasure>> {

        /**
         * values holds the window start and end in milliseconds, in that order.
         */
        protected List<FitAppMeasure> doInBackground(Long... values) {
            long minTime = values[0];
            long maxTime = values[1];

            SQLiteDatabaseHelper helper = SQLiteDatabaseHelper
                    .getInstance(getActivity());
            SQLiteDatabase db = helper.getReadableDatabase();

            String[] projection = {"_id", // 0
                    "fecha", // 1
                    "alturaCm", // 2
                    "alturaIn", // 3
                    "pesoKg", // 4
                    "pesoLbs", // 5
                    "grasaCorporal", // 6
                    "pechoCm", // 7
                    "pechoIn", // 8
                    "brazosCm", // 9
                    "brazosIn", // 10
                    "hombrosCm", // 11
                    "hombrosIn", // 12
                    "cinturaCm", // 13
                    "cinturaIn", // 14
                    "caderaCm", // 15
                    "caderaIn", // 16
                    "antebrazoCm", // 17
                    "antebrazoIn", // 18
                    "cuelloCm", // 19
                    "cuelloIn", // 20
                    "musloCm", // 21
                    "musloIn", // 22
                    "gemeloCm", // 23
                    "gemeloIn", // 24
                    "esTarget" // 25
            };

            // Both bounds are inclusive; the values are longs, so the text holds only numbers.
            String selection = "fecha >= " + minTime + " and " + "fecha <= "
                    + maxTime;

            // Ordering by fecha keeps both measures and targets oldest first, which extendTargets
            // and the date-range title rely on.
            Cursor cursor = db.query("medidas", projection, selection, null,
                    null, null, "fecha ASC");

            List<FitAppMeasure> resultList = new ArrayList<FitAppMeasure>();

            FitAppMeasure m;
            while (cursor.moveToNext()) {
                // Mode 0 reads the metric columns; any other mode reads the imperial ones. Body
                // fat is read as a float in both.
                if (unitsMode == 0) {
                    m = new FitAppMeasure(cursor.getLong(1),
                            cursor.getFloat(2), // altura
                            cursor.getFloat(4), // peso
                            cursor.getFloat(6), // grasa corp
                            cursor.getFloat(7), // pecho
                            cursor.getFloat(9), // brazos
                            cursor.getFloat(11), // hombros
                            cursor.getFloat(13), // cintura
                            cursor.getFloat(15), // cadera
                            cursor.getFloat(17), // antebrazo
                            cursor.getFloat(19), // cuello
                            cursor.getFloat(21), // muslo
                            cursor.getFloat(23), // gemelo
                            cursor.getInt(25)); // es target
                } else {
                    m = new FitAppMeasure(cursor.getLong(1),
                            cursor.getFloat(3), // altura
                            cursor.getFloat(5), // peso
                            cursor.getFloat(6), // grasa corp
                            cursor.getFloat(8), // pecho
                            cursor.getFloat(10), // brazos
                            cursor.getFloat(12), // hombros
                            cursor.getFloat(14), // cintura
                            cursor.getFloat(16), // cadera
                            cursor.getFloat(18), // antebrazo
                            cursor.getFloat(20), // cuello
                            cursor.getFloat(22), // muslo
                            cursor.getFloat(24), // gemelo
                            cursor.getInt(25)); // es target
                }
                resultList.add(m);
            }

            cursor.close();

            return resultList;
        }

        public void onPostExecute(List<FitAppMeasure> result) {
            // A page left before the search ends has no chart to draw.
            if (!isAdded())
                return;
            // An empty window leaves the lists and the chart from the previous query as they are.
            if (!result.isEmpty()) {
                // Cleared only when there is new data, so both lists always come from the same
                // query.
                measuresOnChart.clear();
                targetsOnChart.clear();
                // Rows flagged as target are kept apart, still in date order, for extendTargets;
                // the rest become the real series.
                List<FitAppMeasure> targets = new ArrayList<FitAppMeasure>();
                for (FitAppMeasure m : result) {
                    if (m.isTarget()) {
                        targets.add(m);
                    } else {
                        measuresOnChart.add(m);
                    }
                }
                // extendTargets reads targets.get(0), so it is skipped when the window has no
                // targets; targetsOnChart then stays empty.
                if (!targets.isEmpty()) {
                    extendTargets(targets);
                }
                // Runs even when every row was a target; drawChart then finds no real points and
                // leaves the chart empty.
                drawChart();
            }
        }

    }

    /**
     * Only the category button is wired to this listener, so the view is cast to Button. Picking
     * one of the twelve labels sets measureSelected to its position and redraws from the loaded
     * lists without a new query.
     */
    @Override
    public void onClick(View v) {
        final Button button = (Button) v;
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
                getActivity(), R.layout.dropdown_text, measureNames);
        DialogInterface.OnClickListener catListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                measureSelected = pos;
                button.setText(measureNames[measureSelected]);
                drawChart();
            }
        };

        new AlertDialog.Builder(getActivity()).setAdapter(adapter,
                catListener).create().show();

    }

    /**
     * Builds one target per measure on the chart, so a 'target points' line
     * can be drawn alongside the measures.
     * <p>
     * The first measure gets the first target; every later measure gets the
     * last target dated on or before it, or the first target if there is none.
     *
     * @param targets target selection, sorted by date
     */
    protected void extendTargets(List<FitAppMeasure> targets) {

        // Relies on targetsOnChart having just been cleared; it ends with exactly one entry per
        // real measure.
        for (int i = 0; i < measuresOnChart.size(); i++) {
            // The first measure takes the first target even when that target is dated after it.
            if (i == 0) {
                targetsOnChart.add(targets.get(0));
            } else {
                FitAppMeasure m = measuresOnChart.get(i);
                int j = 0;
                FitAppMeasure t = targets.get(j);
                // The scan restarts at index 0 for each measure and ends holding the last target
                // dated on or before the measure, or the first target when none is.
                // Targets dated 1, 5 and 9 give 5 for a measure dated 6, and 9 for one dated
                // 10. targets.get(0) is read before any bound check, so targets must hold at least
                // one entry; onPostExecute only calls this when it does.
                while (j < targets.size() && targets.get(j).getFecha() <= m.getFecha()) {
                    t = targets.get(j);
                    j++;
                }
                // Each measure gets its own entry, so consecutive measures may repeat the same
                // target.
                targetsOnChart.add(t);
            }
        }
    }

}
