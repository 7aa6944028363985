package com.shinobicontrols.charts;

/**
 * Stand-in for the ShinobiCharts ChartStyle (com.shinobicontrols.charts). Nothing is drawn, so the
 * settings are kept nowhere.
 */
public class ChartStyle {

    public void setBackgroundColor(int color) {
    }
}
