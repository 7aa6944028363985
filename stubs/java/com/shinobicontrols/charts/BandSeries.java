package com.shinobicontrols.charts;

/**
 * Stand-in for the ShinobiCharts BandSeries (com.shinobicontrols.charts): a series of low/high
 * points.
 */
public class BandSeries extends Series<BandSeriesStyle> {

    public BandSeries() {
        super(new BandSeriesStyle());
    }
}
