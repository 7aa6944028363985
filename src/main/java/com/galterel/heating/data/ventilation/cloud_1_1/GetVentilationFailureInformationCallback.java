/*
 * Turns the cloud reply to the ventilation failure request into one event on the app event bus. A
 * failed reply, or a failed request reported through onFailure, posts the error-code form of the
 * event. A successful reply reads the malfunction and service status arrays, when present, and
 * posts both flags together. Each array is judged by the state of its first entry only.
 */
package com.galterel.heating.data.ventilation.cloud_1_1;

import android.util.Log;

import com.galterel.heating.App;
import com.galterel.heating.data.helper.DsServiceHelper;
import com.galterel.heating.data.helper.JSONCallback;
import com.galterel.heating.events.VentilationFailureInformationChangedEvent;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetVentilationFailureInformationCallback extends JSONCallback {

    private static final String TAG = GetVentilationFailureInformationCallback.class.getSimpleName();

    @Override
    public Void onResult(JSONObject result) {
        // A reply that reaches onResult can still carry an error, so it takes the same error path
        // as a transport failure.
        if (!checkSucceededCloud(result)) {
            getVentilationFailureInformationFailed(getReturnCodeCloud(result), getErrorMessageCloud(result));
        } else {
            // Both flags start false, so a status key missing from the data counts as not active
            // rather than failing the whole update.
            boolean malfunctionActive = false;
            boolean sericeActive = false;
            JSONObject response = getResponseCloud(result);
            JSONObject data = getResultDirect(response);
            // The malfunction and service checks are independent: a reply with only one of the two
            // keys still posts an event, with the missing one left false.
            if (data.has("zone.0.group.64.status.malfunction")) {
                JSONArray malfunction = DsServiceHelper.getJSONArray(data, "zone.0.group.64.status.malfunction");
                malfunctionActive = readState(malfunction);
            }

            if (data.has("zone.0.group.64.status.service")) {
                JSONArray service = DsServiceHelper.getJSONArray(data, "zone.0.group.64.status.service");
                sericeActive = readState(service);
            }
            Log.d(TAG, "Successfully retrieved ventilation failure information");
            VentilationFailureInformationChangedEvent event = new VentilationFailureInformationChangedEvent(malfunctionActive, sericeActive);
            App.eventBus.post(event);
        }
        return null;
    }

    /**
     * Only the first entry decides the state. For example, [{"state":"Active"}] gives true because
     * the match ignores case, while [] and [{}] both give false.
     */
    private boolean readState(JSONArray stateArray) {
        boolean active = false;
        if (stateArray.length() > 0) {
            // The default stands in for a missing "state" field and is not "active", so such an
            // entry reads as inactive.
            String stateVal = DsServiceHelper.getJSONObject(stateArray, 0).optString("state", "incactive");
            if ("active".equalsIgnoreCase(stateVal)) {
                active = true;
            }
        }
        return active;
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        getVentilationFailureInformationFailed(errorCode, errorMessage);
    }


    /**
     * Shared by both failure routes so that listeners get the same error event whether the request
     * failed outright or the cloud reported an error code.
     */
    private static void getVentilationFailureInformationFailed(int errorCode, String errorMessage) {
        Log.w(TAG, "Could not get ventilation failure information: " + errorMessage);
        App.eventBus.post(new VentilationFailureInformationChangedEvent(errorCode));
    }

}
