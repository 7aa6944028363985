/*
 * Requests the apartment's location from the server and turns the reply into a
 * LocationRetrievedEvent on the app event bus. The one shared callback handles both paths: a
 * successful cloud reply becomes an event with coordinates, codes and a time zone, and a refused
 * reply or a transport error becomes the event that holds only an error code. Callers start the
 * request and then wait for the event; nothing is returned.
 */
package com.galterel.heating.data.apartment.cloud_1_0;

import android.util.Log;

import com.galterel.heating.App;
import com.galterel.heating.data.config.app.TimeZoneStore;
import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.connection.ConnectionService;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.data.helper.JSONCallback;
import com.galterel.heating.events.LocationRetrievedEvent;
import com.google.common.base.Strings;

import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Loads where the apartment is: its coordinates, country, zip code and time zone.
 */
public class GetApartmentLocationInformationService {
    private static final String TAG = GetApartmentLocationInformationService.class.getSimpleName();

    /**
     * Missing coordinates become NaN and missing texts empty, so the weather can fall back to
     * country and zip code. A missing time zone becomes UTC.
     */
    private static final JSONCallback callback = new JSONCallback() {

        @Override
        public Void onResult(JSONObject result) {
            // Only a reply that checkSucceededCloud accepts is read; any other reply takes its
            // return code and message down the same failure path as an unreachable server.
            if (checkSucceededCloud(result)) {
                JSONObject response = getResponseCloud(result);
                String timeZoneId = response.optString("TimeZone");
                // A non-empty id that the TimeZone class does not know yields GMT, since
                // TimeZone.getTimeZone returns GMT for unknown ids.
                TimeZone timeZone = Strings.isNullOrEmpty(timeZoneId) ? TimeZoneStore.UTC : TimeZone.getTimeZone(timeZoneId);
                LocationRetrievedEvent event = new LocationRetrievedEvent(
                        extractFloatValue(response, "Latitude"),
                        extractFloatValue(response, "Longitude"),
                        response.optString("CountryCode"),
                        response.optString("ZipCode"),
                        timeZone);
                Log.d(TAG, "Successfully retrieved apartment location");
                App.eventBus.post(event);
            } else {
                fail(getReturnCodeCloud(result), getErrorMessageCloud(result));
            }
            // onResult is typed Void, so null is the only value it can return.
            return null;
        }

        @Override
        public void onFailure(int code, String message) {
            fail(code, message);
        }

        private void fail(int code, String message) {
            Log.w(TAG, "Could not get apartment location: " + message);
            // Both failure paths post the code-only event, so a listener waiting for the location
            // gets an event whether the request succeeds or fails.
            App.eventBus.post(new LocationRetrievedEvent(code));
        }
    };

    public static void refreshApartmentLocationInformation() {
        ConnectionService connectionService = Connection.getConnectionService();
        CommandBuilder cmdBuilder = new CommandBuilder("public/dss/v1_0/DSSApartment/GetApartmentLocationInformation")
                .addUser();
        // The callback keeps no state, so two refreshes running at once each post their own event.
        connectionService.sendAndParseCloudGetCommand(cmdBuilder, callback);
    }
}
