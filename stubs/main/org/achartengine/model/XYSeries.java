/*
 * Stand-in for AChartEngine, which no registry serves: the members TempratureFragment uses.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled run of (x, y) points, in the order added.
 */
public class XYSeries {
    private final String title;
    final List<double[]> points = new ArrayList<double[]>();

    public XYSeries(String title) {
        this.title = title;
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
