package com.shinobicontrols.charts;

/**
 * Stand-in for the ShinobiCharts Axis (com.shinobicontrols.charts). It keeps its default range and
 * the displayed range requested of it. The displayed range falls back to the default range, then
 * to the range of the data on it. Gesture, momentum and style settings are accepted and kept
 * nowhere, since nothing is drawn.
 *
 * @param <T> the type of the values along the axis
 * @param <U> the type of its tick frequency
 */
public abstract class Axis<T, U> {

    public enum Position {
        NORMAL, REVERSE
    }

    /** The chart the axis is on, or null. */
    ShinobiChart chart;
    private final AxisStyle style = new AxisStyle();
    private Range<T> defaultRange;
    private Range<T> requestedRange;

    public void allowPanningOutOfDefaultRange(boolean allow) {
    }

    public void allowPanningOutOfMaxRange(boolean allow) {
    }

    public void enableGesturePanning(boolean enable) {
    }

    public void enableGestureZooming(boolean enable) {
    }

    public void enableMomentumPanning(boolean enable) {
    }

    public void enableMomentumZooming(boolean enable) {
    }

    public AxisStyle getStyle() {
        return style;
    }

    public void setCurrentDisplayedRangePreservedOnUpdate(boolean preserved) {
    }

    public void setPosition(Position position) {
    }

    /**
     * Changes the displayed range too when none was requested, and then tells the listener.
     */
    public void setDefaultRange(Range<T> range) {
        defaultRange = range;
        if (requestedRange == null && chart != null) {
            chart.fireAxisRangeChange(this);
        }
    }

    /**
     * Shows min to max and tells the chart's listener at once.
     */
    public boolean requestCurrentDisplayedRange(T min, T max, boolean animate, boolean redrawImmediately) {
        requestedRange = createRange(toDouble(min), toDouble(max));
        if (chart != null) {
            chart.fireAxisRangeChange(this);
        }
        return true;
    }

    public Range<T> getCurrentDisplayedRange() {
        if (requestedRange != null) {
            return requestedRange;
        }
        if (defaultRange != null) {
            return defaultRange;
        }
        return getPaddedDataRange();
    }

    /**
     * The range of the values of the data on this axis; from 0 to 0 when there is none.
     */
    public Range<T> getDataRange() {
        double[] bounds = chart == null ? null : chart.getDataBounds(this);
        return bounds == null ? createRange(0, 0) : createRange(bounds[0], bounds[1]);
    }

    /**
     * The value at a pixel of the chart's width in the displayed range; the start of the range
     * while the chart has no width.
     */
    public T getUserValueForPixelValue(double pixel) {
        Range<T> range = getCurrentDisplayedRange();
        int width = chart == null ? 0 : chart.getPixelWidth();
        double min = toDouble(range.getMinimum());
        if (width <= 0) {
            return range.getMinimum();
        }
        return fromDouble(min + range.getSpan() * pixel / width);
    }

    Range<T> getPaddedDataRange() {
        return getDataRange();
    }

    abstract double toDouble(Object value);

    abstract T fromDouble(double value);

    abstract Range<T> createRange(double min, double max);
}
