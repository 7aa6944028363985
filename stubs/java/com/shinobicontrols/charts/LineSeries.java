package com.shinobicontrols.charts;

/**
 * Stand-in for the ShinobiCharts LineSeries (com.shinobicontrols.charts).
 */
public class LineSeries extends Series<LineSeriesStyle> {

    public LineSeries() {
        super(new LineSeriesStyle());
    }
}
