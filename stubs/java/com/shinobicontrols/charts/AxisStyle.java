package com.shinobicontrols.charts;

/**
 * Stand-in for the ShinobiCharts AxisStyle (com.shinobicontrols.charts). Nothing is drawn, so the
 * settings are kept nowhere.
 */
public class AxisStyle {

    public void setGridlineStyle(GridlineStyle gridlineStyle) {
    }
}
