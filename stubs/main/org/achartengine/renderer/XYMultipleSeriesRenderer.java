/*
 * Stand-in for AChartEngine, which no registry serves: the members TempratureFragment uses.
 */
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * The axes, labels and titles of a line chart, and the renderers of its series. It draws the
 * dataset's series as lines within the axis ranges. It pans along x, within the pan limits, when
 * that is enabled; it does not zoom.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
    private String chartTitle = "";
    private String xTitle = "";
    private String yTitle = "";
    private int xLabels = 5;
    private int yLabels = 5;
    private double xMin, xMax = 1, yMin, yMax = 1;
    private int marginsColor = Color.TRANSPARENT;
    private int xLabelsColor = Color.GRAY;
    private int yLabelsColor = Color.GRAY;
    private int axesColor = Color.GRAY;
    private int labelsColor = Color.GRAY;
    private float axisTitleTextSize = 12f;
    private float labelsTextSize = 10f;
    private float yLabelsPadding;
    private boolean panX;
    private double[] panLimits;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }

    public void setXTitle(String xTitle) {
        this.xTitle = xTitle;
    }

    public void setYTitle(String yTitle) {
        this.yTitle = yTitle;
    }

    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    public void setXAxisMin(double xMin) {
        this.xMin = xMin;
    }

    public void setXAxisMax(double xMax) {
        this.xMax = xMax;
    }

    public void setYAxisMin(double yMin) {
        this.yMin = yMin;
    }

    public void setYAxisMax(double yMax) {
        this.yMax = yMax;
    }

    public void setMarginsColor(int marginsColor) {
        this.marginsColor = marginsColor;
    }

    public void setXLabelsColor(int xLabelsColor) {
        this.xLabelsColor = xLabelsColor;
    }

    /**
     * The axis argument is ignored in this stub, so one colour serves every y scale. AChartEngine
     * keeps this colour per scale index.
     */
    public void setYLabelsColor(int axis, int yLabelsColor) {
        this.yLabelsColor = yLabelsColor;
    }

    public void setAxesColor(int axesColor) {
        this.axesColor = axesColor;
    }

    public void setLabelsColor(int labelsColor) {
        this.labelsColor = labelsColor;
    }

    public void setAxisTitleTextSize(float axisTitleTextSize) {
        this.axisTitleTextSize = axisTitleTextSize;
    }

    public void setLabelsTextSize(float labelsTextSize) {
        this.labelsTextSize = labelsTextSize;
    }

    public void setYLabelsPadding(float yLabelsPadding) {
        this.yLabelsPadding = yLabelsPadding;
    }

    /**
     * Both flags are ignored in this stub, so the chart never zooms, whereas AChartEngine enables
     * zooming on each axis passed true.
     */
    public void setZoomEnabled(boolean x, boolean y) {
    }

    /**
     * Only the x flag is kept, so this stub never pans along y, while AChartEngine also pans
     * vertically when y is true.
     */
    public void setPanEnabled(boolean x, boolean y) {
        this.panX = x;
    }

    /**
     * xMin, xMax, yMin, yMax.
     */
    public void setPanLimits(double[] panLimits) {
        this.panLimits = panLimits;
    }

    /**
     * Moves the x window against a drag of dx pixels across a chart width pixels wide, as far as
     * the pan limits allow. False when x panning is off.
     */
    public boolean panX(float dx, int width) {
        if (!panX) {
            return false;
        }
        double shift = -dx / (plotRight(width) - plotLeft()) * (xMax - xMin);
        if (panLimits != null) {
            shift = Math.max(panLimits[0] - xMin, Math.min(panLimits[1] - xMax, shift));
        }
        xMin += shift;
        xMax += shift;
        return true;
    }

    private float plotLeft() {
        return labelsTextSize * 3 + axisTitleTextSize * 1.5f;
    }

    private float plotRight(int width) {
        return width - labelsTextSize;
    }

    /**
     * Draws the chart into a width by height area of the canvas.
     */
    public void draw(Canvas canvas, XYMultipleSeriesDataset dataset, int width, int height) {
        canvas.drawColor(marginsColor);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float left = plotLeft();
        float top = axisTitleTextSize * (chartTitle.isEmpty() ? 1 : 2.5f);
        float right = plotRight(width);
        float bottom = height - labelsTextSize * 1.5f - axisTitleTextSize * 1.5f;

        paint.setColor(labelsColor);
        paint.setTextSize(axisTitleTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(chartTitle, width / 2f, axisTitleTextSize * 1.5f, paint);
        canvas.drawText(xTitle, (left + right) / 2, height - axisTitleTextSize * 0.5f, paint);
        canvas.save();
        canvas.rotate(-90, axisTitleTextSize, (top + bottom) / 2);
        canvas.drawText(yTitle, axisTitleTextSize, (top + bottom) / 2, paint);
        canvas.restore();

        paint.setTextSize(labelsTextSize);
        paint.setColor(xLabelsColor);
        // At most xLabels labels, on the least step of 1, 2 or 5 times a power of ten that also
        // leaves each label room for its text and as much again.
        double least = Math.max((xMax - xMin) / xLabels,
                2 * paint.measureText(label(Math.floor(xMax))) / (right - left) * (xMax - xMin));
        double power = Math.pow(10, Math.floor(Math.log10(least)));
        double step = power * 10;
        for (double factor : new double[] {5, 2, 1}) {
            if (power * factor >= least) {
                step = power * factor;
            }
        }
        for (long i = (long) Math.ceil(xMin / step); i * step <= xMax; i++) {
            canvas.drawText(label(i * step), toX(i * step, left, right), bottom + labelsTextSize * 1.2f, paint);
        }
        paint.setColor(yLabelsColor);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= yLabels; i++) {
            double y = yMin + (yMax - yMin) * i / yLabels;
            canvas.drawText(label(y), left - 4 + yLabelsPadding, toY(y, top, bottom) + labelsTextSize / 3, paint);
        }

        paint.setColor(axesColor);
        paint.setStrokeWidth(1f);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int s = 0; s < dataset.getSeriesCount() && s < renderers.size(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer renderer = renderers.get(s);
            paint.setColor(renderer.color);
            paint.setStrokeWidth(renderer.lineWidth);
            paint.setStyle(Paint.Style.STROKE);
            Path line = new Path();
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = toX(series.getX(i), left, right);
                float y = toY(series.getY(i), top, bottom);
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            canvas.drawPath(line, paint);
            if (renderer.pointStyle == PointStyle.CIRCLE) {
                paint.setStyle(renderer.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
                for (int i = 0; i < series.getItemCount(); i++) {
                    canvas.drawCircle(toX(series.getX(i), left, right), toY(series.getY(i), top, bottom),
                            renderer.lineWidth * 2, paint);
                }
            }
            paint.setStyle(Paint.Style.FILL);
        }
        canvas.restore();
    }

    private float toX(double x, float left, float right) {
        return (float) (left + (x - xMin) / (xMax - xMin) * (right - left));
    }

    private float toY(double y, float top, float bottom) {
        return (float) (bottom - (y - yMin) / (yMax - yMin) * (bottom - top));
    }

    private static String label(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }
}
