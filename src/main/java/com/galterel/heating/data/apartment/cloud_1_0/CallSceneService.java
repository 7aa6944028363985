/*
 * Asks the server of the current connection to call one scene on a zone and group, as a GET within
 * the session. A callback from JSONCallback.rcCheck receives the log texts and a SceneCalledEvent
 * that carry the same scene, zone and group.
 */
package com.galterel.heating.data.apartment.cloud_1_0;

import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.connection.ConnectionService;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.data.helper.JSONCallback;
import com.galterel.heating.events.SceneCalledEvent;

/**
 * Calls a scene on a zone and group, e.g. leaving (72) or coming home (71) on zone 0, group 0.
 */
public class CallSceneService {
    private static final String TAG = CallSceneService.class.getSimpleName();

    /**
     * Sent as a GET, like the ventilation scene calls. The event is built per call so that it
     * names the scene.
     */
    public static void callScene(int zoneId, int groupId, long sceneNumber) {
        // Fetched on every call, so the command goes to whichever connection is active at that
        // moment; with none it goes to the NopConnectionService.
        ConnectionService connectionService = Connection.getConnectionService();
        CommandBuilder cmdBuilder = new CommandBuilder("public/dss/v1_0/DSSApartment/CallScene")
                .addParameter("zoneid", zoneId)
                .addParameter("groupid", groupId)
                .addParameter("sceneid", sceneNumber)
                .addUser();
        // Built per call because the texts and the event hold this call's numbers, for example
        // scene 72 in zone 0, group 0.
        JSONCallback callback =
                JSONCallback.rcCheck(
                        TAG,
                        "Successfully called scene " + sceneNumber + " in zone " + zoneId + ", group " + groupId,
                        "Could not call scene " + sceneNumber + " in zone " + zoneId + ", group " + groupId + ": ",
                        new SceneCalledEvent(zoneId, groupId, sceneNumber)
                );
        connectionService.sendAndParseCloudGetCommand(cmdBuilder, callback);
    }
}
