/*
 * Polling handler that, on each poll, asks the ventilation mode service to refresh.
 */
package com.galterel.heating.data.ventilation.cloud_1_1;

import com.galterel.heating.data.BoostablePollingHandler;

class GetVentilationModePollingHandler extends BoostablePollingHandler {


    @Override
    public void callTheService() {
        GetVentilationModeService.refreshVentilationMode();
    }

    /**
     * The parent's stop logic runs only while polling, so stopping twice does nothing.
     */
    @Override
    public void stopPolling() {
        if (isPolling) {
            super.stopPolling();
        }
    }


}
