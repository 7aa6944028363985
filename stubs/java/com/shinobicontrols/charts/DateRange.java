package com.shinobicontrols.charts;

import java.util.Date;

/**
 * Stand-in for the ShinobiCharts DateRange (com.shinobicontrols.charts); its span is in
 * milliseconds.
 */
public class DateRange extends Range<Date> {

    public DateRange(Date minimum, Date maximum) {
        super(minimum, maximum);
    }

    @Override
    double toDouble(Date value) {
        return value.getTime();
    }
}
