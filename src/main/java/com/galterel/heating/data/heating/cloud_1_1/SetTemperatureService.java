/*
 * Sets a zone's target either as a control value or as a temperature, and the flag picks the
 * endpoint, the parameter name and the number format. The request is posted and checked with an
 * rcCheck callback that carries SetTemperatureEvent.
 */
package com.galterel.heating.data.heating.cloud_1_1;

import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.connection.ConnectionService;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.data.helper.JSONCallback;
import com.galterel.heating.events.SetTemperatureEvent;
import com.galterel.heating.ui.helper.NumberFormatter;

import java.util.Locale;

public class SetTemperatureService {
    private static final String TAG = SetTemperatureService.class.getSimpleName();

    public static void setTargetTemperature(int zoneId, float value, boolean isControlValue) {
        ConnectionService connectionService = Connection.getConnectionService();
        String cloudCmd = "public/dss/v1_1/DSSHeating/" + (isControlValue ? "SetControlValue" : "SetTemperature");
        String cloudParam = isControlValue ? "controlValue" : "temperature";
        // Locale.US keeps a dot as the decimal separator whatever the device locale. Next, "-0.00"
        // becomes "0.00", while "-0.50" keeps its sign because the lookahead allows only zeros.
        String cloudValue = isControlValue ? NumberFormatter.formatPercent(Locale.US, value) : NumberFormatter.formatCelsius(Locale.US, value);
        // drop the minus sign of a negative zero
        cloudValue = cloudValue.replaceAll("^-(?=0(.0*)?$)", "");
        CommandBuilder cmdBuilder = new CommandBuilder(cloudCmd)
                .addUser()
                .addZoneId(zoneId)
                .addParameter(cloudParam, cloudValue);
        // Built per call; the log text names whichever parameter was sent.
        JSONCallback callback =
                JSONCallback.rcCheck(
                        TAG,
                        "Successfully set " + cloudParam,
                        "Could not set " + cloudParam,
                        new SetTemperatureEvent()
                );

        connectionService.sendAndParseCloudPostCommand(cmdBuilder, callback);
    }
}
