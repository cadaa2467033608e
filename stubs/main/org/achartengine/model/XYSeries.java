/*
 * Stand-in for AChartEngine, which no registry serves: the members TempratureFragment uses.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A run of (x, y) points, in the order added.
 */
public class XYSeries {
    private final List<double[]> points = new ArrayList<double[]>();

    /**
     * This renderer draws no legend, so the title is not kept.
     */
    public XYSeries(String title) {
    }

    public void add(double x, double y) {
        points.add(new double[]{x, y});
    }

    public int getItemCount() {
        return points.size();
    }

    public double getX(int index) {
        return points.get(index)[0];
    }

    public double getY(int index) {
        return points.get(index)[1];
    }
}
