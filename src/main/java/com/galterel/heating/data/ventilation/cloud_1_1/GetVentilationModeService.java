/*
 * Static entry point for ventilation modes. It starts and stops one shared polling handler, which
 * calls refreshVentilationMode on each poll. Each refresh sends a cloud GET through the current
 * connection service, and the shared callback posts the supported and current modes as an event.
 * Boost methods and state queries pass through to the same handler, with null checks so they do
 * nothing or return false if there is none.
 */
package com.galterel.heating.data.ventilation.cloud_1_1;

import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.connection.ConnectionService;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.data.helper.JSONCallback;

public class GetVentilationModeService {

    private static GetVentilationModePollingHandler getVentilationModePollingHandler = new GetVentilationModePollingHandler();

    /**
     * One callback instance handles every reply, which works because it holds no per-request
     * state.
     */
    private static final JSONCallback callback = new GetVentilationModeCallback();

    /**
     * Synchronized on the class so concurrent start and stop calls cannot interleave on the
     * handler.
     */
    public synchronized static void startPolling() {
        getVentilationModePollingHandler.startPolling();
    }

    public synchronized static void stopPolling() {
        getVentilationModePollingHandler.stopPolling();
    }

    /**
     * Each refresh fetches the connection service anew, so it always uses the connection that is
     * current at call time.
     */
    public static void refreshVentilationMode() {
        ConnectionService connectionService = Connection.getConnectionService();
        connectionService.sendAndParseCloudGetCommand(getVentilationModeCommand(), callback);
    }


    private static CommandBuilder getVentilationModeCommand() {
        return new CommandBuilder("/public/dss/v1_0/ventilation/GetVentilationMode");
    }


    /**
     * The boost methods skip the class lock that start and stop take.
     */
    public static void startPollingBoost() {
        if (getVentilationModePollingHandler != null) {
            getVentilationModePollingHandler.startPollingBoost();
        }
    }

    public static void endPollingBoost() {
        if (getVentilationModePollingHandler != null) {
            getVentilationModePollingHandler.stopPollingBoost(false);
        }
    }

    public static boolean isPollingBoostActive() {
        return getVentilationModePollingHandler != null
                ? getVentilationModePollingHandler.isPollingBoostActive() : false;
    }

    /**
     * Returns false rather than throwing when no handler exists.
     */
    public static boolean isPolling() {
        return getVentilationModePollingHandler != null
                ? getVentilationModePollingHandler.isPolling() : false;
    }

}
