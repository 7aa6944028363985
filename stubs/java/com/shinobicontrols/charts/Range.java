package com.shinobicontrols.charts;

/**
 * Stand-in for the ShinobiCharts Range (com.shinobicontrols.charts): a fixed minimum and maximum.
 *
 * @param <T> the type of the values
 */
public abstract class Range<T> {

    private final T minimum;
    private final T maximum;

    Range(T minimum, T maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public T getMinimum() {
        return minimum;
    }

    public T getMaximum() {
        return maximum;
    }

    public double getSpan() {
        return toDouble(maximum) - toDouble(minimum);
    }

    abstract double toDouble(T value);
}
