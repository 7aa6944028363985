/*
 * Static entry point for ventilation failure information. It starts and stops one shared polling
 * handler, which calls refreshVentilationFailureInformation on each poll. Each refresh sends a
 * cloud GET through the current connection service, and the shared callback posts the result as an
 * event. Boost methods and state queries pass through to the same handler.
 */
package com.galterel.heating.data.ventilation.cloud_1_1;

import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.connection.ConnectionService;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.data.helper.JSONCallback;

public class GetVentilationFailureInformationService {

    private static GetVentilationFailureInformationPollingHandler pollingHandler = new GetVentilationFailureInformationPollingHandler();

    /**
     * One callback instance serves every request, which works because it keeps no per-request
     * state.
     */
    private static final JSONCallback callback = new GetVentilationFailureInformationCallback();

    /**
     * Start and stop are synchronized on the class, so concurrent calls cannot interleave on the
     * handler; the boost methods do not take this lock.
     */
    public synchronized static void startPolling() {
        pollingHandler.startPolling();
    }

    public synchronized static void stopPolling() {
        pollingHandler.stopPolling();
    }

    /**
     * The connection service is fetched on each call rather than stored, so every refresh uses
     * whatever connection is current at that moment.
     */
    public static void refreshVentilationFailureInformation() {
        ConnectionService connectionService = Connection.getConnectionService();
        connectionService.sendAndParseCloudGetCommand(getVentilationFailureInformationCommand(), callback);
    }



    private static CommandBuilder getVentilationFailureInformationCommand() {
        return new CommandBuilder("/public/dss/v1_0/ventilation/GetFailureInformation");
    }

    /**
     * The null check skips the call instead of throwing if the handler field is ever null.
     */
    public static void startPollingBoost() {
        if (pollingHandler != null) {
            pollingHandler.startPollingBoost();
        }
    }

    public static void endPollingBoost() {
        if (pollingHandler != null) {
            pollingHandler.stopPollingBoost(false);
        }
    }

    /**
     * Reports false, not an exception, when there is no handler.
     */
    public static boolean isPollingBoostActive() {
        return pollingHandler != null
                ? pollingHandler.isPollingBoostActive() : false;
    }

    public static boolean isPolling() {
        return pollingHandler != null
                ? pollingHandler.isPolling() : false;
    }
}
