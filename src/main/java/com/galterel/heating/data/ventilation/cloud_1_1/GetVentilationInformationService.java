/*
 * Static entry point for per-zone ventilation information. It starts and stops one shared polling
 * handler, which calls refreshVentilationInformation on each poll. Each refresh sends a cloud GET
 * through the current connection service, and the shared callback turns the reply into an event.
 * Boost methods and state queries pass through to the same handler, with null checks so they do
 * nothing or return false if no handler exists.
 */
package com.galterel.heating.data.ventilation.cloud_1_1;

import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.connection.ConnectionService;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.data.helper.JSONCallback;

public class GetVentilationInformationService {

    /**
     * Created when the class loads, so polling can start without a separate setup call.
     */
    private static GetVentilationInformationPollingHandler getVentilationInformationPollingHandler = new GetVentilationInformationPollingHandler();

    /**
     * A single callback is reused for all requests, which works because it keeps no per-request
     * state.
     */
    private static final JSONCallback callback = new GetVentilationInformationCallback();

    /**
     * Synchronized on the class so a start and a stop from different threads cannot interleave on
     * the handler.
     */
    public synchronized static void startPolling() {
        getVentilationInformationPollingHandler.startPolling();
    }

    public synchronized static void stopPolling() {
        getVentilationInformationPollingHandler.stopPolling();
    }

    /**
     * Looks up the connection service on each call, so each refresh uses the connection that is
     * current at that time.
     */
    public static void refreshVentilationInformation() {
        ConnectionService connectionService = Connection.getConnectionService();
        connectionService.sendAndParseCloudGetCommand(getVentilationInformationCommand(), callback);
    }

    private static CommandBuilder getVentilationInformationCommand() {
        return new CommandBuilder("/public/dss/v1_0/ventilation/GetVentilationInformation");
    }


    /**
     * Unlike start and stop, the boost methods are not synchronized.
     */
    public static void startPollingBoost() {
        if (getVentilationInformationPollingHandler != null) {
            getVentilationInformationPollingHandler.startPollingBoost();
        }
    }

    public static void endPollingBoost() {
        if (getVentilationInformationPollingHandler != null) {
            getVentilationInformationPollingHandler.stopPollingBoost(false);
        }
    }

    /**
     * Returns false instead of throwing when the handler is null.
     */
    public static boolean isPollingBoostActive() {
        return getVentilationInformationPollingHandler != null
                ? getVentilationInformationPollingHandler.isPollingBoostActive() : false;
    }

    public static boolean isPolling() {
        return getVentilationInformationPollingHandler != null
                ? getVentilationInformationPollingHandler.isPolling() : false;
    }

}
