/*
 * Carries a not-used schedule or an error code, and reports whether any day in the schedule has an
 * enabled start or end.
 */
package com.galterel.heating.events;

import com.galterel.heating.dto.Room;
import com.galterel.heating.dto.ScheduleDay;

import java.util.List;

public class NotUsedChangedEvent extends BaseEvent {

    public static final int ERROR_INVALID_STRUCTURE = 10;
    private final List<ScheduleDay> schedule;

    public NotUsedChangedEvent(List<ScheduleDay> schedule) {
        this.schedule = schedule;
    }

    public NotUsedChangedEvent(int returnCode) {
        super(returnCode);
        this.schedule = null;
    }

    public List<ScheduleDay> getSchedule() {
        return schedule;
    }

    /**
     * Returns true at the first day whose start or end is not disabled, false for an empty list;
     * it needs the list constructor's schedule, as the error constructor leaves it null.
     */
    public boolean roomHasNotUsedSchedule(Room room) {
        for (ScheduleDay day : schedule) {
            if (!day.start.disabled || !day.end.disabled) {
                return true;
            }
        }
        return false;
    }
}
