/*
 * Turns passive cooling on or off for a zone through the v2_0 SetPassiveCooling endpoint, with an
 * optional threshold temperature. Both public methods go through sendCommand, which adds the
 * threshold only when one is given and builds a callback for the call.
 */
package com.galterel.heating.data.heating.cloud_1_1;

import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.connection.ConnectionService;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.data.helper.JSONCallback;
import com.galterel.heating.dto.Temp;
import com.galterel.heating.events.SetPassiveCoolingState;

public class SetPassiveCoolingStateService {
    private static final String TAG = SetPassiveCoolingStateService.class.getSimpleName();

    /**
     * The event carries the room id and the enable flag but not the threshold. The success log
     * prints "null" when no threshold was sent.
     */
    private static JSONCallback createSetPassiveCoolingCallback(int roomId, boolean enablePassiveCooling,
                                                                Float thresholdTemperature) {
        return JSONCallback.rcCheck(
                TAG,
                "Successfully set passive cooling to " + enablePassiveCooling + " of room " + roomId + " w/ threshold temp " + thresholdTemperature,
                "Could not set passive cooling of room " + roomId,
                new SetPassiveCoolingState(roomId, enablePassiveCooling)
        );
    }

    /**
     * A null threshold means no thresholdTemperature parameter is sent.
     */
    public static void setPassiveCoolingState(int zoneId, boolean enablePassiveCooling) {
        Float thresholdTemperature = null;
        sendCommand(zoneId, enablePassiveCooling, thresholdTemperature);
    }

    public static void setPassiveCoolingThresholdTemperature(int zoneId, Temp newTemp,
                                                             boolean enablePassiveCooling) {
        sendCommand(zoneId, enablePassiveCooling, newTemp.getValue());
    }

    private static void sendCommand(int zoneId, boolean enablePassiveCooling, Float thresholdTemperature) {
        ConnectionService connectionService = Connection.getConnectionService();
        CommandBuilder cmdBuilder = new CommandBuilder("public/dss/v2_0/DSSHeating/SetPassiveCooling")
                .addUser()
                .addZoneId(zoneId)
                .addParameter("coolingEnabled", enablePassiveCooling);
        if (thresholdTemperature != null) {
            cmdBuilder.addParameter("thresholdTemperature", thresholdTemperature);
        }
        connectionService.sendAndParseCloudPostCommand(cmdBuilder, createSetPassiveCoolingCallback(zoneId, enablePassiveCooling, thresholdTemperature));
    }

}
