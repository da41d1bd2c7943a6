package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Stand-in for AChartEngine's chart factory: builds the stand-in GraphicalView. Lines are drawn
 * straight, so the smoothness of a cubic line is not used.
 */
public class ChartFactory {

    private ChartFactory() {
    }

    public static GraphicalView getCubeLineChartView(Context context,
            XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, float smoothness) {
        return new GraphicalView(context, dataset, renderer);
    }
}
