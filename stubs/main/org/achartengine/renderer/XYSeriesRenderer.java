/*
 * Stand-in for AChartEngine, which no registry serves: the members TempratureFragment uses.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/**
 * How one series is drawn: its colour, line width and point marks.
 */
public class XYSeriesRenderer {
    int color = Color.BLUE;
    float lineWidth = 1f;
    PointStyle pointStyle;
    boolean fillPoints;

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    /**
     * This renderer draws no point values, so the distance between them has no effect.
     */
    public void setDisplayChartValuesDistance(int distance) {
    }
}
