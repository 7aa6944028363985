package com.shinobicontrols.charts;

/**
 * Stand-in for the ShinobiCharts GridlineStyle (com.shinobicontrols.charts). Nothing is drawn, so
 * the settings are kept nowhere.
 */
public class GridlineStyle {

    public void setGridlinesShown(boolean shown) {
    }

    public void setGridlinesDashed(boolean dashed) {
    }

    public void setLineColor(int color) {
    }
}
