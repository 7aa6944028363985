package com.shinobicontrols.charts;

/**
 * Stand-in for the ShinobiCharts Series (com.shinobicontrols.charts): its style, its data adapter
 * and, once on a chart, its axes. Selection is accepted and kept nowhere, since nothing is drawn.
 *
 * @param <T> the type of its style
 */
public abstract class Series<T> {

    public enum SelectionMode {
        POINT_SINGLE
    }

    private final T style;
    private DataAdapter<?, ?> dataAdapter;
    Axis<?, ?> xAxis;
    Axis<?, ?> yAxis;

    Series(T style) {
        this.style = style;
    }

    public T getStyle() {
        return style;
    }

    public void setDataAdapter(DataAdapter<?, ?> dataAdapter) {
        this.dataAdapter = dataAdapter;
    }

    public DataAdapter<?, ?> getDataAdapter() {
        return dataAdapter;
    }

    public void setSelectionMode(SelectionMode selectionMode) {
    }

    public void setPointSelected(boolean selected, int index) {
    }
}
