/*
 * Sends GetTemperatureInformation requests for zones and drives polling through one shared
 * handler. startPolling sets the zone on the handler before starting it. The handler's ticks call
 * refreshTemperatureInformation, so polled requests and one-off requests take the same path and
 * share one callback.
 */
package com.galterel.heating.data.heating.cloud_1_1;

import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.connection.ConnectionService;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.data.helper.JSONCallback;

/**
 * Static entry point for the temperature information of one zone. One polling handler, which
 * polls one zone at a time, and one callback instance serve every request.
 */
public class GetTemperatureInformationService {

    private static GetTemperatureInformationPollingHandler getTemperatureInformationPollingHandler = new GetTemperatureInformationPollingHandler();

    /**
     * The callback has no fields, so one instance can serve every reply; the room in each event
     * identifies its zone.
     */
    private static final JSONCallback callback = new GetTemperatureInformationCallback();

    /**
     * Start and stop are synchronized on the class so they cannot interleave. Starting again
     * moves the polling to the given zone.
     */
    public synchronized static void startPolling(int zoneId) {
        // The zone is set before polling starts, so the first tick already uses the new zone.
        getTemperatureInformationPollingHandler.zoneId = zoneId;
        getTemperatureInformationPollingHandler.startPolling();
    }

    public synchronized static void stopPolling() {
        getTemperatureInformationPollingHandler.stopPolling();
    }

    /**
     * Works for any zone, also while another zone is polled. Results reach callers only as
     * RoomDetailsEvent posts from the shared callback.
     */
    public static void refreshTemperatureInformation(int zoneId) {
        ConnectionService connectionService = Connection.getConnectionService();
        connectionService.sendAndParseCloudGetCommand(getTemperatureInformationCommand(zoneId), callback);
    }

    private static CommandBuilder getTemperatureInformationCommand(int zoneId) {
        return new CommandBuilder("public/dss/v1_1/DSSHeating/GetTemperatureInformation")
                .addUser()
                .addZoneId(zoneId);
    }


    /**
     * The boost calls go straight to the shared handler and act on whichever zone it is polling.
     */
    public static void startPollingBoost() {
        getTemperatureInformationPollingHandler.startPollingBoost();
    }

    public static void endPollingBoost() {
        getTemperatureInformationPollingHandler.stopPollingBoost(false);
    }

    public static boolean isPollingBoostActive() {
        return getTemperatureInformationPollingHandler.isPollingBoostActive();
    }

}
