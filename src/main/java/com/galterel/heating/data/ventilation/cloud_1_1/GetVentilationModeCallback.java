/*
 * Turns the cloud reply to the ventilation mode request into one event with the supported modes
 * and the current mode. Each supported mode is read from the "SupportedModes" array, and the
 * current mode id and name come from the top level of the reply. Missing or placeholder values are
 * turned into null throughout, so listeners test for null only. An error reply, or a request
 * failure reported through onFailure, posts the error-code form of the event instead.
 */
package com.galterel.heating.data.ventilation.cloud_1_1;

import android.util.Log;

import com.galterel.heating.App;
import com.galterel.heating.data.helper.DsServiceHelper;
import com.galterel.heating.data.helper.JSONCallback;
import com.galterel.heating.dto.VentilationMode;
import com.galterel.heating.events.VentilationModeChangedEvent;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetVentilationModeCallback extends JSONCallback {

    private static final String TAG = GetVentilationModeCallback.class.getSimpleName();

    @Override
    public Void onResult(JSONObject result) {
        // Created before the success check, but only used on the success path.
        List<VentilationMode> supportedModes = Lists.newArrayList();
        if (checkSucceededCloud(result)) {

            JSONObject response = getResponseCloud(result);

            // Each array entry becomes one mode, in reply order, even when both its id and its
            // name turn out null.
            JSONArray modesArray = DsServiceHelper.getJSONArray(response, "SupportedModes");
            for (int c = 0; c < modesArray.length(); c++) {
                JSONObject supportedMode = DsServiceHelper.getJSONObject(modesArray, c);
                //Mode id
                Integer modeId = supportedMode.optInt("ModeId", -1);
                // A missing or non-numeric id comes back as -1 from optInt and is turned into
                // null. For example, {"ModeName":"Auto"} gives a mode with a null id and the name
                // "Auto".
                if (modeId == -1) {
                    modeId = null;
                }
                //Mode name
                String modeName = supportedMode.optString("ModeName", null);
                // Both the text "null" and an empty string are treated as no name, so listeners
                // see null for all three cases.
                if ("null".equals(modeName) || "".equals(modeName)) {
                    modeName = null;
                }
                supportedModes.add(new VentilationMode(modeId, modeName));
            }
            // Current ventilation mode id
            Integer currentVentilationModeId = response.optInt("CurrentVentilationModeId", -1);
            if (currentVentilationModeId == -1) {
                currentVentilationModeId = null;
            }
            // Current ventilation mode name
            String currentVentilationModeName = response.optString("CurrentVentilationModeName");
            if (currentVentilationModeName == null || "".equals(currentVentilationModeName) || "null".equals(currentVentilationModeName)) {
                currentVentilationModeName = null;
            }

            Log.d(TAG, "Successfully retrieved ventilation modes");
            // Supported modes go into the constructor and the current mode is added through the
            // builder calls, so both arrive in one event.
            VentilationModeChangedEvent event = new VentilationModeChangedEvent(supportedModes).withCurrentVentilationModeId(currentVentilationModeId)
                    .withCurrentVentilationModeName(currentVentilationModeName);
            App.eventBus.post(event);
        } else {
            getVentilationModeFailed(getReturnCodeCloud(result), getErrorMessageCloud(result));
        }
        return null;
    }


    @Override
    public void onFailure(int errorCode, String errorMessage) {
        getVentilationModeFailed(errorCode, errorMessage);
    }

    /**
     * Shared by both failure routes so listeners get the same error event either way.
     */
    private static void getVentilationModeFailed(int errorCode, String errorMessage) {
        Log.w(TAG, "Could not get ventilation mode: " + errorMessage);
        App.eventBus.post(new VentilationModeChangedEvent(errorCode));
    }
}
