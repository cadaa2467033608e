/*
 * Stand-in for AChartEngine, which no registry serves: the members TempratureFragment uses.
 */
package org.achartengine.chart;

/**
 * How a series marks its points.
 */
public enum PointStyle {
    CIRCLE
}
