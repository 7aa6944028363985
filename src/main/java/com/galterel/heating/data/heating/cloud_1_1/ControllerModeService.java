/*
 * Sends one cloud POST command that sets a zone's heating controller mode. It does not return the
 * outcome; that goes to a callback built by JSONCallback.rcCheck, which is given a success log
 * line, a failure log prefix and a SetControllerModeEvent.
 */
package com.galterel.heating.data.heating.cloud_1_1;

import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.connection.ConnectionService;
import com.galterel.heating.data.heating.cloud_1_1.json.Mappings;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.data.helper.JSONCallback;
import com.galterel.heating.domain.HeatingControllerMode;
import com.galterel.heating.dto.Room;
import com.galterel.heating.events.SetControllerModeEvent;

public class ControllerModeService {
    private static final String TAG = ControllerModeService.class.getSimpleName();

    /**
     * Switches a zone's controller between manual and its own room controller. The flag is the
     * opposite of manual mode, as the manual mode switch passes !isChecked: false puts the zone in
     * MANUAL, true gives it back to the PID controller.
     */
    public static void setManualControllerMode(Room room, boolean controlledByRoomController) {
        ConnectionService connectionService = Connection.getConnectionService();
        HeatingControllerMode newMode = controlledByRoomController ? HeatingControllerMode.PID : HeatingControllerMode.MANUAL;
        CommandBuilder cmdBuilder = new CommandBuilder("public/dss/v1_1/DSSHeating/SetControllerMode")
                .addUser()
                .addZoneId(room.getRoomId())
                .addParameter("heatingControllerMode", Mappings.findValue(Mappings.CONTROLLER_MODE, newMode, -1));
        JSONCallback callback =
                JSONCallback.rcCheck(
                        TAG,
                        "Successfully set controller mode " + newMode + " of room " + room.getRoomId(),
                        "Could not set controller mode of room " + room.getRoomId() + ": ",
                        new SetControllerModeEvent()
                );
        // Returns before the reply arrives, so callers learn the result only from the callback.
        connectionService.sendAndParseCloudPostCommand(cmdBuilder, callback);
    }
}
