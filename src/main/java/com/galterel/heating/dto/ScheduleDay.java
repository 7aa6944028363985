/*
 * One scheduled span of a day, from a start to an end time profile, with its operation mode; start
 * and end can be reassigned, the mode cannot.
 */
package com.galterel.heating.dto;

import com.galterel.heating.domain.HeatingOperationMode;

public class ScheduleDay {
    public TimeProfile start;
    public TimeProfile end;
    public final HeatingOperationMode heatingOperationMode;

    public ScheduleDay(TimeProfile start, TimeProfile end, HeatingOperationMode heatingOperationMode) {
        this.start = start;
        this.end = end;
        this.heatingOperationMode = heatingOperationMode;
    }
}
