/*
 * Turns the cloud reply to the ventilation information request into one event holding one entry
 * per zone. Each element of the reply array goes through extractZone, which reads the zone id, two
 * support flags and two lists of mode ids, filling in defaults for anything missing. On success
 * the filled event is posted to the app event bus. On a failed reply, or a request failure
 * reported through onFailure, the error-code form of the event is posted instead.
 */
package com.galterel.heating.data.ventilation.cloud_1_1;

import android.util.Log;

import com.galterel.heating.App;
import com.galterel.heating.data.helper.DsServiceHelper;
import com.galterel.heating.data.helper.JSONCallback;
import com.galterel.heating.dto.VentilationMode;
import com.galterel.heating.events.VentilationInformationChangedEvent;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetVentilationInformationCallback extends JSONCallback {

    private static final String TAG = GetVentilationInformationCallback.class.getSimpleName();

    @Override
    public Void onResult(JSONObject result) {
        // Only a successful reply is parsed; an error reply goes straight to the failure event.
        if (checkSucceededCloud(result)) {
            JSONArray response = getResponseCloudArray(result);
            VentilationInformationChangedEvent event = new VentilationInformationChangedEvent();
            // Zones are added in reply order, and an empty array still posts an event, just with
            // no zones.
            for (int c = 0; c < response.length(); c++) {
                JSONObject zone = DsServiceHelper.getJSONObject(response, c);
                VentilationInformationChangedEvent.ZoneVentilationInformation ventilationInformation = extractZone(zone);
                event.addZoneVentilationInformation(ventilationInformation);
            }
            Log.d(TAG, "Successfully retrieved ventilation information");
            App.eventBus.post(event);
        } else {
            getVentilationInformationFailed(getReturnCodeCloud(result), getErrorMessageCloud(result));
        }
        return null;
    }

    /**
     * Every field has a fallback, so a sparse zone object still yields a complete entry instead of
     * an exception.
     */
    private VentilationInformationChangedEvent.ZoneVentilationInformation extractZone(JSONObject zone) {
        // A missing zone id becomes -1, which listeners can tell apart from real zone ids.
        int zoneId = DsServiceHelper.getInt(zone, "ZoneId", -1);

        // A missing support flag reads as false, so the zone is treated as not supporting that
        // feature.
        boolean ventilationSupported = zone.optBoolean("IsVentilationSupported", false);

        boolean airRecirculationSupported = zone.optBoolean("IsAirRecirculationSupported", false);

        Collection<VentilationMode> availableVentilationModes = new ArrayList<VentilationMode>();
        // optJSONArray returns null when the key is missing or is not an array; the check then
        // leaves the mode list empty.
        JSONArray availableVentilationModesArray = zone.optJSONArray("AvailableVentilationModes");
        if (availableVentilationModesArray != null) {
            for (int c = 0; c < availableVentilationModesArray.length(); c++) {
                // An entry that is not a number becomes mode id -1. For example, [1, "x"] gives
                // modes with ids 1 and -1, so the list keeps the reply's length and order.
                availableVentilationModes.add(new VentilationMode(availableVentilationModesArray.optInt(c, -1)));
            }
        }

        Collection<VentilationMode> availableAirRecirculationModes = new ArrayList<VentilationMode>();
        JSONArray availableAirRecirculationModesArray = zone.optJSONArray("AvailableAirRecirculationModes");
        if (availableAirRecirculationModesArray != null) {

            for (int c = 0; c < availableAirRecirculationModesArray.length(); c++) {
                availableAirRecirculationModes.add(new VentilationMode(availableAirRecirculationModesArray.optInt(c, -1)));
            }
        }
        // The builder calls fill one new object per zone, so no zone's data is shared with
        // another.
        return new VentilationInformationChangedEvent.ZoneVentilationInformation().withZoneId(zoneId)
                .withVentilationSupported(ventilationSupported)
                .withAirRecirculationSupported(airRecirculationSupported)
                .withAvailableVentilationModes(availableVentilationModes)
                .withAvailableAirRecirculationModes(availableAirRecirculationModes);
    }


    @Override
    public void onFailure(int errorCode, String errorMessage) {
        getVentilationInformationFailed(errorCode, errorMessage);
    }

    /**
     * Shared by both failure routes so listeners get one kind of error event whatever the cause.
     */
    private static void getVentilationInformationFailed(int errorCode, String errorMessage) {
        Log.w(TAG, "Could not get ventilation information: " + errorMessage);
        App.eventBus.post(new VentilationInformationChangedEvent(errorCode));
    }

}
