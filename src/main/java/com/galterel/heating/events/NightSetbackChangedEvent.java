/*
 * Carries a night setback schedule of days, or an error code with no schedule.
 */
package com.galterel.heating.events;

import com.galterel.heating.dto.ScheduleDay;

import java.util.List;

public class NightSetbackChangedEvent extends BaseEvent {

    public static final int ERROR_INVALID_STRUCTURE = 10;

    private final List<ScheduleDay> schedule;

    public NightSetbackChangedEvent(List<ScheduleDay> schedule) {
        this.schedule = schedule;
    }

    /**
     * Unlike the list constructor this leaves schedule null, so getSchedule returns null on error.
     */
    public NightSetbackChangedEvent(int returnCode) {
        super(returnCode);
        this.schedule = null;
    }

    public List<ScheduleDay> getSchedule() {
        return schedule;
    }
}
