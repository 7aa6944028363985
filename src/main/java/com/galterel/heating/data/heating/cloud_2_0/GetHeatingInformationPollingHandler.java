/*
 * A polling handler whose every tick sends one heating information request. It never sees the
 * reply, which is posted as an event by the shared callback.
 */
package com.galterel.heating.data.heating.cloud_2_0;

import com.galterel.heating.data.BoostablePollingHandler;

/**
 * Refreshes the apartment heating information on the schedule kept by BoostablePollingHandler.
 */
class GetHeatingInformationPollingHandler extends BoostablePollingHandler {


    @Override
    public void callTheService() {
        GetHeatingInformationService.refreshApartmentHeatingInformation();
    }

    /**
     * Stopping a handler that is not polling does nothing.
     */
    @Override
    public void stopPolling() {
        // isPolling is state inherited from BoostablePollingHandler.
        if (isPolling) {
            super.stopPolling();
        }
    }


}
