package org.achartengine.renderer;

/**
 * Stand-in for AChartEngine's series renderer: the colour and line width of one series.
 */
public class XYSeriesRenderer {

    private int color;
    private float lineWidth = 1;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
