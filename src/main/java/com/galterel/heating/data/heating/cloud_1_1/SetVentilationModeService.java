/*
 * Sets ventilation modes by calling a scene through v1_0 DSSApartment/CallScene. The mode id is
 * sent as the scene id, and each target has a fixed group id. The apartment-wide setter uses zone
 * 0, and the room setters pass the zone given.
 */
package com.galterel.heating.data.heating.cloud_1_1;

import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.connection.ConnectionService;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.data.helper.JSONCallback;
import com.galterel.heating.events.SetVentilationModeEvent;

public class SetVentilationModeService {
    private static final String TAG = SetVentilationModeService.class.getSimpleName();

    /**
     * Sent as groupid: 64 for the apartment's ventilation, 10 for room ventilation, 12 for room
     * air recirculation.
     */
    private static final int APARTMENT_VENTILATION_MODE_GROUP_ID = 64;
    private static final int ROOM_VENTILATION_MODE_GROUP_ID = 10;
    private static final int ROOM_AIR_RECIRCULATION_MODE_GROUP_ID = 12;

    /**
     * Zone 0 is sent for the apartment-wide call.
     */
    public static void setApartmentVentilationMode(int ventilationModeId) {
        setVentilationMode(0, APARTMENT_VENTILATION_MODE_GROUP_ID, ventilationModeId);
    }

    public static void setRoomVentilationMode(int zoneId, int ventilationModeId) {
        setVentilationMode(zoneId, ROOM_VENTILATION_MODE_GROUP_ID, ventilationModeId);
    }

    public static void setRoomAirRecirculationMode(int zoneId, int venitlationModeId) {
        setVentilationMode(zoneId, ROOM_AIR_RECIRCULATION_MODE_GROUP_ID, venitlationModeId);
    }

    /**
     * Unlike the other setters in this package, this one is sent with a GET command.
     */
    private static void setVentilationMode(int zoneId, int groupId, int ventialtionModeId) {
        ConnectionService connectionService = Connection.getConnectionService();
        CommandBuilder cmdBuilder = new CommandBuilder("public/dss/v1_0/DSSApartment/CallScene")
                .addParameter("zoneid", zoneId)
                .addParameter("groupid", groupId)
                .addParameter("sceneid", ventialtionModeId)
                .addUser();
        // Both log texts name the group and mode so the log shows which target was changed.
        JSONCallback callback =
                JSONCallback.rcCheck(
                        TAG,
                        "Successfully set ventilation in group " + groupId + " into mode " + ventialtionModeId,
                        "Could not set ventilation in group " + groupId + " into mode " + ventialtionModeId,
                        new SetVentilationModeEvent()
                );

        connectionService.sendAndParseCloudGetCommand(cmdBuilder, callback);
    }
}
