/*
 * Unlike AChartEngine, which also draws axes, labels, a legend and a grid, this view draws only
 * the lines, with X spread over the points of all series together.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Stand-in for AChartEngine's chart view: it holds the dataset and the renderer, and draws each
 * series as a straight polyline in its colour, scaled to its Y scale's range inside the margins.
 */
public class GraphicalView extends View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        paint.setStyle(Paint.Style.STROKE);
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getBackgroundColor());
        }
        int[] m = renderer.getMargins();
        float width = getWidth() - m[1] - m[3];
        float height = getHeight() - m[0] - m[2];

        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
            }
        }
        double spanX = maxX > minX ? maxX - minX : 1;

        int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
        for (int s = 0; s < count; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            double minY = renderer.getYAxisMin(series.getScaleNumber());
            double maxY = renderer.getYAxisMax(series.getScaleNumber());
            // A scale whose range was never set stays NaN here, so its series is skipped, whereas
            // AChartEngine works the range out from the data.
            if (!(maxY > minY)) {
                continue; // no usable range for this scale
            }
            XYSeriesRenderer r = renderer.getSeriesRendererAt(s);
            paint.setColor(r.getColor());
            paint.setStrokeWidth(r.getLineWidth());
            Path path = new Path();
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = m[1] + (float) ((series.getX(i) - minX) / spanX * width);
                float y = m[0] + height - (float) ((series.getY(i) - minY) / (maxY - minY) * height);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
