/*
 * Reports one zone's temperature information as a RoomDetailsEvent: the room on success, the error
 * form on any failure. A failure can come from an unsuccessful cloud return code, from a Response
 * that JSONHelper cannot turn into a room, or from a transport failure through onFailure.
 */
package com.galterel.heating.data.heating.cloud_1_1;

import android.util.Log;

import com.galterel.heating.App;
import com.galterel.heating.data.heating.cloud_1_1.json.JSONHelper;
import com.galterel.heating.data.heating.exception.CloudException;
import com.galterel.heating.data.helper.JSONCallback;
import com.galterel.heating.dto.Room;
import com.galterel.heating.events.RoomDetailsEvent;

import org.json.JSONObject;

/**
 * Turns the cloud GetTemperatureInformation reply, whose Response is one zone object, into a
 * RoomDetailsEvent.
 */
public class GetTemperatureInformationCallback extends JSONCallback {

    private static final String TAG = GetTemperatureInformationCallback.class.getSimpleName();

    @Override
    public Void onResult(JSONObject result) {
        if (checkSucceededCloud(result)) {
            try {
                Room room = JSONHelper.extractRoom(getResponseCloud(result));
                Log.d(TAG, "Successfully retrieved temperature information of zone " + room.getRoomId());
                App.eventBus.post(new RoomDetailsEvent(room));
            } catch (CloudException e) {
                // The CloudException message reaches only the log; the event carries just
                // ERROR_CLOUD.
                getTemperatureInformationFailed(e.getMessage());
            }
        } else {
            getTemperatureInformationFailed(getErrorMessageCloud(result));
        }
        return null;
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        // The error code is dropped; only the message is logged.
        getTemperatureInformationFailed(errorMessage);
    }

    /**
     * Every failure is reported as ERROR_CLOUD, whatever its code.
     */
    private static void getTemperatureInformationFailed(String errorMessage) {
        Log.w(TAG, "Could not get temperature information: " + errorMessage);
        App.eventBus.post(new RoomDetailsEvent(RoomDetailsEvent.ERROR_CLOUD));
    }
}
