package com.shinobicontrols.charts;

/**
 * Stand-in for the ShinobiCharts LineSeriesStyle (com.shinobicontrols.charts). Nothing is drawn,
 * so the settings are kept nowhere.
 */
public class LineSeriesStyle {

    public void setLineColor(int color) {
    }

    public void setLineColorBelowBaseline(int color) {
    }

    public void setLineWidth(float width) {
    }

    public void setPointStyle(PointStyle pointStyle) {
    }

    public void setSelectedPointStyle(PointStyle pointStyle) {
    }
}
