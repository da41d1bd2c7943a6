package org.achartengine.renderer;

import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for AChartEngine's chart settings. It keeps what the stand-in GraphicalView draws or a
 * reader may check (axis titles, Y ranges per scale, background, margins, series renderers) and
 * accepts the purely cosmetic settings without keeping them.
 */
public class XYMultipleSeriesRenderer {

    private final List<XYSeriesRenderer> renderers = new ArrayList<>();
    private final double[] yMin;
    private final double[] yMax;
    private String xTitle = "";
    private String yTitle = "";
    private int backgroundColor;
    private boolean applyBackgroundColor;
    /**
     * The margins start at zero here, unlike AChartEngine's non-zero defaults, so a chart without
     * setMargins draws right to the view's edges.
     */
    private int[] margins = new int[4];

    public XYMultipleSeriesRenderer() {
        this(1);
    }

    /** Ranges left unset are NaN. */
    public XYMultipleSeriesRenderer(int scaleNumber) {
        yMin = new double[scaleNumber];
        yMax = new double[scaleNumber];
        Arrays.fill(yMin, Double.NaN);
        Arrays.fill(yMax, Double.NaN);
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public String getXTitle() {
        return xTitle;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public String getYTitle() {
        return yTitle;
    }

    public void setYAxisMin(double min) {
        setYAxisMin(min, 0);
    }

    public void setYAxisMin(double min, int scale) {
        yMin[scale] = min;
    }

    public double getYAxisMin(int scale) {
        return yMin[scale];
    }

    public void setYAxisMax(double max) {
        setYAxisMax(max, 0);
    }

    public void setYAxisMax(double max, int scale) {
        yMax[scale] = max;
    }

    public double getYAxisMax(int scale) {
        return yMax[scale];
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    /** Top, left, bottom, right, in pixels. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int[] getMargins() {
        return margins;
    }

    // Cosmetic settings: accepted and not kept.

    public void setMarginsColor(int color) {
    }

    public void setShowGrid(boolean showGrid) {
    }

    public void setGridColor(int color) {
    }

    public void setFitLegend(boolean fit) {
    }

    public void setXLabelsAlign(Align align) {
    }

    public void setYLabelsAlign(Align align) {
    }

    public void setYLabelsAlign(Align align, int scale) {
    }

    public void setYAxisAlign(Align align, int scale) {
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
    }

    public void setZoomButtonsVisible(boolean visible) {
    }

    public void setLabelsColor(int color) {
    }

    public void setYLabelsColor(int scale, int color) {
    }

    public void setAxesColor(int color) {
    }

    public void setTextTypeface(String familyName, int style) {
    }

    public void setAxisTitleTextSize(float size) {
    }

    public void setChartTitleTextSize(float size) {
    }

    public void setLabelsTextSize(float size) {
    }

    public void setLegendTextSize(float size) {
    }

    public void setXLabels(int count) {
    }

    public void setYLabels(int count) {
    }
}
