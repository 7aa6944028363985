package com.shinobicontrols.charts;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chart of the ShinobiCharts library (com.shinobicontrols.charts). It keeps the
 * series and axes added to it, its annotations and the range-change listener; it draws nothing.
 * The licence stays in force: no key is valid.
 */
public class ShinobiChart {

    /**
     * Told of every change of an axis's displayed range, programmatic ones included, on the
     * thread that made the change.
     */
    public interface OnAxisRangeChangeListener {
        void onAxisRangeChange(Axis<?, ?> axis);
    }

    private final List<Series<?>> series = new ArrayList<Series<?>>();
    private final List<Axis<?, ?>> xAxes = new ArrayList<Axis<?, ?>>();
    private final List<Axis<?, ?>> yAxes = new ArrayList<Axis<?, ?>>();
    private final ChartStyle style = new ChartStyle();
    private final AnnotationsManager annotationsManager = new AnnotationsManager();
    private OnAxisRangeChangeListener onAxisRangeChangeListener;
    private View view;

    /**
     * No key is valid, so the chart stays unlicensed whatever is passed.
     */
    public void setLicenseKey(String licenseKey) {
    }

    public ChartStyle getStyle() {
        return style;
    }

    public void setOnAxisRangeChangeListener(OnAxisRangeChangeListener listener) {
        onAxisRangeChangeListener = listener;
    }

    public List<Series<?>> getSeries() {
        return series;
    }

    /**
     * Adds the series with its axes; an axis not yet on the chart joins it.
     */
    public void addSeries(Series<?> s, Axis<?, ?> xAxis, Axis<?, ?> yAxis) {
        if (!xAxes.contains(xAxis)) {
            xAxes.add(xAxis);
        }
        if (!yAxes.contains(yAxis)) {
            yAxes.add(yAxis);
        }
        xAxis.chart = this;
        yAxis.chart = this;
        s.xAxis = xAxis;
        s.yAxis = yAxis;
        if (!series.contains(s)) {
            series.add(s);
        }
    }

    public void removeSeries(Series<?> s) {
        series.remove(s);
    }

    /**
     * The x axis, or null before one is added; the tests reach the chart's range through it.
     */
    public Axis<?, ?> getXAxis() {
        return xAxes.isEmpty() ? null : xAxes.get(0);
    }

    /**
     * A copy, so the caller may remove axes while it iterates.
     */
    public List<Axis<?, ?>> getAllYAxes() {
        return new ArrayList<Axis<?, ?>>(yAxes);
    }

    public void removeXAxis(Axis<?, ?> axis) {
        removeAxis(xAxes, axis);
    }

    public void removeYAxis(Axis<?, ?> axis) {
        removeAxis(yAxes, axis);
    }

    private void removeAxis(List<Axis<?, ?>> axes, Axis<?, ?> axis) {
        if (axes.remove(axis)) {
            axis.chart = null;
        }
    }

    public AnnotationsManager getAnnotationsManager() {
        return annotationsManager;
    }

    void setView(View view) {
        this.view = view;
    }

    /**
     * The width of the chart's view, 0 before it is laid out.
     */
    int getPixelWidth() {
        return view == null ? 0 : view.getWidth();
    }

    void fireAxisRangeChange(Axis<?, ?> axis) {
        if (onAxisRangeChangeListener != null) {
            onAxisRangeChangeListener.onAxisRangeChange(axis);
        }
    }

    /**
     * The x values (for an x axis) or y values (for a y axis) of the points of every series on
     * the axis, as numbers: [min, max], or null when there are none.
     */
    double[] getDataBounds(Axis<?, ?> axis) {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (Series<?> s : series) {
            if ((s.xAxis != axis && s.yAxis != axis) || s.getDataAdapter() == null) {
                continue;
            }
            for (Data<?, ?> d : s.getDataAdapter().getDataPointsForDisplay()) {
                List<Object> values = new ArrayList<Object>();
                if (s.xAxis == axis) {
                    values.add(d.getX());
                } else if (d instanceof MultiValueDataPoint) {
                    values.add(((MultiValueDataPoint<?, ?>) d).getLow());
                    values.add(((MultiValueDataPoint<?, ?>) d).getHigh());
                } else if (d instanceof DataPoint) {
                    values.add(((DataPoint<?, ?>) d).getY());
                }
                for (Object value : values) {
                    double v = axis.toDouble(value);
                    if (!Double.isNaN(v)) {
                        min = Math.min(min, v);
                        max = Math.max(max, v);
                    }
                }
            }
        }
        return min > max ? null : new double[]{min, max};
    }
}
