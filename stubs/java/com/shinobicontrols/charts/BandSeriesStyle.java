package com.shinobicontrols.charts;

/**
 * Stand-in for the ShinobiCharts BandSeriesStyle (com.shinobicontrols.charts). Nothing is drawn,
 * so the settings are kept nowhere.
 */
public class BandSeriesStyle {

    public void setAreaColorNormal(int color) {
    }

    public void setAreaColorInverted(int color) {
    }

    public void setLineColorHigh(int color) {
    }

    public void setLineColorLow(int color) {
    }

    public void setFillShown(boolean shown) {
    }

    public void setLineWidth(float width) {
    }
}
