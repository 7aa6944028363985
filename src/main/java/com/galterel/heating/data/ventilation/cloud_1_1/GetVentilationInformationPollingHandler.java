/*
 * Polling handler that, on each poll, asks the ventilation information service to refresh.
 */
package com.galterel.heating.data.ventilation.cloud_1_1;

import com.galterel.heating.data.BoostablePollingHandler;

class GetVentilationInformationPollingHandler extends BoostablePollingHandler {

    @Override
    public void callTheService() {
        GetVentilationInformationService.refreshVentilationInformation();
    }


    /**
     * The parent's stop logic runs only while polling, so a redundant stop does nothing.
     */
    @Override
    public void stopPolling() {
        if (isPolling) {
            super.stopPolling();

        }
    }
}
