package com.shinobicontrols.charts;

/**
 * Stand-in for the ShinobiCharts NumberAxis (com.shinobicontrols.charts): an {@link Axis} of
 * numbers. Without a default or requested range it shows the range of its data widened by the
 * range padding.
 */
public class NumberAxis extends Axis<Double, Double> {

    private double rangePaddingHigh;
    private double rangePaddingLow;

    public void setRangePaddingHigh(double padding) {
        rangePaddingHigh = padding;
    }

    public void setRangePaddingLow(double padding) {
        rangePaddingLow = padding;
    }

    @Override
    Range<Double> getPaddedDataRange() {
        Range<Double> data = getDataRange();
        return new NumberRange(data.getMinimum() - rangePaddingLow, data.getMaximum() + rangePaddingHigh);
    }

    @Override
    double toDouble(Object value) {
        return ((Number) value).doubleValue();
    }

    @Override
    Double fromDouble(double value) {
        return value;
    }

    @Override
    Range<Double> createRange(double min, double max) {
        return new NumberRange(min, max);
    }
}
