package com.shinobicontrols.charts;

import java.text.DateFormat;
import java.util.Date;

/**
 * Stand-in for the ShinobiCharts DateTimeAxis (com.shinobicontrols.charts): an {@link Axis} of
 * dates. It draws no ticks, so it has no current tick frequency, and label settings are kept
 * nowhere.
 */
public class DateTimeAxis extends Axis<Date, DateFrequency> {

    /**
     * Null: the stand-in lays out no ticks.
     */
    public DateFrequency getCurrentMajorTickFrequency() {
        return null;
    }

    public void setLabelFormat(DateFormat format) {
    }

    public void setExpectedLongestLabel(String label) {
    }

    @Override
    double toDouble(Object value) {
        return ((Date) value).getTime();
    }

    @Override
    Date fromDouble(double value) {
        return new Date((long) value);
    }

    @Override
    Range<Date> createRange(double min, double max) {
        return new DateRange(fromDouble(min), fromDouble(max));
    }
}
