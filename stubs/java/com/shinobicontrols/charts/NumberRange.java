package com.shinobicontrols.charts;

/**
 * Stand-in for the ShinobiCharts NumberRange (com.shinobicontrols.charts).
 */
public class NumberRange extends Range<Double> {

    public NumberRange(Double minimum, Double maximum) {
        super(minimum, maximum);
    }

    @Override
    double toDouble(Double value) {
        return value;
    }
}
