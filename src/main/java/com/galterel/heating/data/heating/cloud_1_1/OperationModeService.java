/*
 * Sends changes of a zone's heating operation mode to the cloud heating API. setOperationMode
 * posts SetOperationMode with the mapped mode number. setOperationModeValue posts
 * SetOperationModeValue with a set value that is marked as either a control value or a
 * temperature. Both check the return code through rcCheck callbacks that carry their own events.
 */
package com.galterel.heating.data.heating.cloud_1_1;

import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.connection.ConnectionService;
import com.galterel.heating.data.heating.cloud_1_1.json.Mappings;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.data.helper.JSONCallback;
import com.galterel.heating.domain.HeatingOperationMode;
import com.galterel.heating.dto.Temp;
import com.galterel.heating.events.SetOperationModeEvent;
import com.galterel.heating.events.SetOperationModeValueEvent;

public class OperationModeService {
    private static final String TAG = OperationModeService.class.getSimpleName();

    /**
     * Shared by every call, since its event carries no per-call data.
     */
    private static JSONCallback setOperationModeValueCallback =
            JSONCallback.rcCheck(
                    TAG,
                    "Successfully set operation mode value",
                    "Could not set operation mode value",
                    new SetOperationModeValueEvent()
            );

    /**
     * Built fresh for each call so the event carries the mode that was asked for.
     */
    private static JSONCallback createSetOperationModeCallback(HeatingOperationMode newMode) {
        return JSONCallback.rcCheck(
                TAG,
                "Successfully set operation mode",
                "Could not set operation mode",
                new SetOperationModeEvent(newMode)
        );
    }

    public static void setOperationMode(int zoneId, HeatingOperationMode newMode) {
        ConnectionService connectionService = Connection.getConnectionService();
        // An operation mode with no mapping is sent as -1.
        CommandBuilder cmdBuilder = new CommandBuilder("public/dss/v1_1/DSSHeating/SetOperationMode")
                .addUser()
                .addZoneId(zoneId)
                .addParameter("heatingOperationMode", Mappings.findValue(Mappings.OPERATION_MODE, newMode, -1));
        connectionService.sendAndParseCloudPostCommand(cmdBuilder, createSetOperationModeCallback(newMode));
    }

    /**
     * The mode falls back to -1 when it has no mapping. The value is written with String.valueOf,
     * which ignores the locale, so 21.5f becomes "21.5". setValueType follows
     * temp.isControlValue().
     */
    public static void setOperationModeValue(int zoneId, HeatingOperationMode newMode, Temp temp) {
        ConnectionService connectionService = Connection.getConnectionService();
        CommandBuilder cmdBuilder = new CommandBuilder("public/dss/v1_1/DSSHeating/SetOperationModeValue")
                .addUser()
                .addZoneId(zoneId)
                .addParameter("heatingOperationMode", Mappings.findValue(Mappings.OPERATION_MODE, newMode, -1))
                .addParameter("setValue", String.valueOf(temp.getValue()))
                .addParameter("setValueType", temp.isControlValue() ? "ControlValue" : "Temperature");
        connectionService.sendAndParseCloudPostCommand(cmdBuilder, setOperationModeValueCallback);
    }
}
