package com.shinobicontrols.charts;

/**
 * Stand-in for the ShinobiCharts PointStyle (com.shinobicontrols.charts). Nothing is drawn, so the
 * settings are kept nowhere.
 */
public class PointStyle {

    public void setPointsShown(boolean shown) {
    }

    public void setColor(int color) {
    }

    public void setColorBelowBaseline(int color) {
    }

    public void setInnerColor(int color) {
    }

    public void setRadius(float radius) {
    }

    public void setInnerRadius(float radius) {
    }
}
