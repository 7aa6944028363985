/*
 * Sends the planned return time of the apartment to the server as a POST, or an empty value that
 * clears it. The Date is formatted as UTC text before it is added to the command, and a
 * return-code callback posts a SetReturnTimeEvent.
 */
package com.galterel.heating.data.apartment.cloud_1_0;

import com.galterel.heating.data.config.app.TimeZoneStore;
import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.connection.ConnectionService;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.data.helper.JSONCallback;
import com.galterel.heating.events.SetReturnTimeEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Plans or clears the time at which the apartment restarts heating or cooling after an absence.
 */
public class ReturnTimeService {
    private static final String TAG = ReturnTimeService.class.getSimpleName();

    /**
     * A null time clears the planned restart and is sent as an empty value. Any other time is
     * sent in UTC, the form GetHeatingInformation reports it back in.
     */
    public static void setReturnTime(Date returnTimeUTC) {
        ConnectionService connectionService = Connection.getConnectionService();
        // The empty default is what a null time sends.
        String value = "";
        if (returnTimeUTC != null) {
            // A new formatter per call, as SimpleDateFormat is not thread-safe; Locale.US keeps
            // the digits ASCII whatever the device language is.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            // Fixes the output zone: a Date that is 14:30 in UTC+1 is sent as its UTC time,
            // 13:30:00Z, whatever the device zone is.
            format.setTimeZone(TimeZoneStore.UTC);
            value = format.format(returnTimeUTC);
        }
        CommandBuilder cmdBuilder = new CommandBuilder("public/dss/v1_0/DSSApartment/SetReturnTime")
                .addUser()
                .addParameterEncoded("returnTime", value);
        JSONCallback callback =
                JSONCallback.rcCheck(
                        TAG,
                        "Successfully set return time " + value,
                        "Could not set return time: ",
                        new SetReturnTimeEvent()
                );
        // Unlike the scene call this goes as a POST, though the value still travels in the query.
        connectionService.sendAndParseCloudPostCommand(cmdBuilder, callback);
    }
}
