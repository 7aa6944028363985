/*
 * startPolling and stopPolling drive the shared handler, whose ticks call
 * refreshApartmentHeatingInformation. That method can also be called directly. Every request goes
 * through the connection service current at the time and uses the same callback, so callers learn
 * results only from events on App.eventBus. The boost methods only delegate to the handler.
 */
package com.galterel.heating.data.heating.cloud_2_0;

import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.connection.ConnectionService;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.data.helper.JSONCallback;

/**
 * Static entry point for the apartment heating information: the apartment-wide values and every
 * zone. One polling handler and one callback instance are shared by every request.
 */
public class GetHeatingInformationService {

    /**
     * As long as a whole boost, so an increase never shortens a boost that is running.
     */
    private static final long POLLING_BOOST_INCREASE_MILLIS = 20000;

    /**
     * Created when the class loads and never reassigned in this class, so start, stop and boost
     * calls all act on the same handler.
     */
    private static GetHeatingInformationPollingHandler getHeatingInformationPollingHandler = new GetHeatingInformationPollingHandler();

    /**
     * This instance can be shared because GetHeatingInformationCallback keeps nothing between
     * replies.
     */
    private static final JSONCallback callback = new GetHeatingInformationCallback();

    /**
     * Start and stop are synchronized on the class so they cannot interleave. The boost methods
     * and refresh are not synchronized.
     */
    public synchronized static void startPolling() {
        getHeatingInformationPollingHandler.startPolling();
    }

    public synchronized static void stopPolling() {
        getHeatingInformationPollingHandler.stopPolling();
    }

    /**
     * Nothing is returned here. Results reach callers only as
     * ApartmentHeatingInformationChangedEvent posts from the shared callback.
     */
    public static void refreshApartmentHeatingInformation() {
        // The service is looked up on every call. While it is NopConnectionService, nothing is
        // sent and no event is posted.
        ConnectionService connectionService = Connection.getConnectionService();
        connectionService.sendAndParseCloudGetCommand(getHeatingInformationCommand(), callback);
    }

    private static CommandBuilder getHeatingInformationCommand() {
        // Renders as the query "user=<encoded user>&apartmentId=", with the apartment value left
        // empty.
        return new CommandBuilder("public/dss/v2_0/DSSHeating/GetHeatingInformation")
                .addUser()
                .addEmptyApartment();
    }


    public static void startPollingBoost() {
        getHeatingInformationPollingHandler.startPollingBoost();
    }

    /**
     * Moves the end of the boost out again, while the rooms are still taking over a new mode.
     */
    public static void increasePollingBoost() {
        // Passes an explicit length, whereas startPollingBoost uses the handler's own default
        // length.
        getHeatingInformationPollingHandler.startPollingBoost(POLLING_BOOST_INCREASE_MILLIS);
    }

    public static void endPollingBoost() {
        getHeatingInformationPollingHandler.stopPollingBoost(false);
    }

    public static boolean isPollingBoostActive() {
        return getHeatingInformationPollingHandler.isPollingBoostActive();
    }

}
