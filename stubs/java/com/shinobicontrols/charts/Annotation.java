package com.shinobicontrols.charts;

/**
 * Stand-in for the ShinobiCharts Annotation (com.shinobicontrols.charts): a view placed over x
 * and y ranges of the chart. Made only by the {@link AnnotationsManager}. Nothing is drawn, so
 * only the y range, which the app reads back, is kept.
 */
public class Annotation {

    public enum Position {
        BEHIND_DATA
    }

    private Range<?> yRange;

    Annotation() {
    }

    public void setXRange(Range<?> range) {
    }

    public void setYRange(Range<?> range) {
        yRange = range;
    }

    public Range<?> getYRange() {
        return yRange;
    }

    public void setPosition(Position position) {
    }
}
