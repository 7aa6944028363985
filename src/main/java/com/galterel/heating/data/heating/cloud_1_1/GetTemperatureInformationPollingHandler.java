/*
 * Polling subclass whose ticks request the temperature information of zoneId.
 * GetTemperatureInformationService sets the zone and starts and stops the polling.
 */
package com.galterel.heating.data.heating.cloud_1_1;

import com.galterel.heating.data.BoostablePollingHandler;

/**
 * Refreshes one zone's temperature information on the schedule kept by BoostablePollingHandler.
 */
class GetTemperatureInformationPollingHandler extends BoostablePollingHandler {

    /**
     * The zone polled; set before polling starts.
     */
    int zoneId;

    @Override
    public void callTheService() {
        // zoneId is read at every tick, so a changed zone takes effect from the next call.
        GetTemperatureInformationService.refreshTemperatureInformation(zoneId);
    }

    /**
     * Stopping a handler that is not polling does nothing.
     */
    @Override
    public void stopPolling() {
        if (isPolling) {
            super.stopPolling();
        }
    }


}
