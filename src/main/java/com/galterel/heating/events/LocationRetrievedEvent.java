/*
 * Carries a retrieved location (coordinates, country code, zip code and time zone) or, when built
 * from a return code, fixed default values; all fields are final.
 */
package com.galterel.heating.events;

import com.galterel.heating.data.config.app.TimeZoneStore;

import java.util.TimeZone;

public class LocationRetrievedEvent extends BaseEvent {

    private final float latitude;
    private final float longitude;
    private final String countryCode;
    private final String zipCode;
    private final TimeZone timeZone;

    public LocationRetrievedEvent(float latitude, float longitude, String countryCode, String zipcode, TimeZone timeZone) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.countryCode = countryCode;
        this.zipCode = zipcode;
        this.timeZone = timeZone;
    }

    /**
     * Error path: coordinates are NaN, strings empty and the zone TimeZoneStore.UTC; test
     * coordinates with Float.isNaN, since NaN == NaN is false.
     */
    public LocationRetrievedEvent(int returnCode) {
        super(returnCode);
        this.latitude = Float.NaN;
        this.longitude = Float.NaN;
        this.countryCode = "";
        this.zipCode = "";
        this.timeZone = TimeZoneStore.UTC;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getZipCode() {
        return zipCode;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}
