/*
 * Holds the UTC zone and the apartment's zone, which can be set from any thread and read with a
 * fallback to the device's zone.
 */
package com.galterel.heating.data.config.app;

import java.util.TimeZone;

/**
 * The time zone of the apartment, as last reported by the location lookup, and the UTC zone.
 */
public class TimeZoneStore {

    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Volatile so that a zone set on one thread is seen at once by readers on others.
     */
    private static volatile TimeZone apartmentTimeZone;

    /**
     * The device's zone until the apartment's zone is known. Never null.
     */
    public static TimeZone getApartmentTimeZone() {
        // Read once into a local so the null check and the return see the same value.
        TimeZone timeZone = apartmentTimeZone;
        return timeZone != null ? timeZone : TimeZone.getDefault();
    }

    public static void setApartmentTimeZone(TimeZone timeZone) {
        apartmentTimeZone = timeZone;
    }
}
