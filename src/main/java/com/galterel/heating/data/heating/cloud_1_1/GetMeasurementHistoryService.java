/*
 * Builds one GET command for a zone's measurement history and passes it to the current connection
 * service, with a callback that parses the reply. The same date format writes the request date and
 * parses the reply times, so both sides change together.
 */
package com.galterel.heating.data.heating.cloud_1_1;

import com.galterel.heating.data.config.app.TimeZoneStore;
import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.connection.ConnectionService;
import com.galterel.heating.data.heating.cloud_1_1.json.Mappings;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.domain.Direction;
import com.galterel.heating.domain.Interval;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Loads the measurement history of one zone, from a date in one or both directions, at one
 * interval.
 */
public class GetMeasurementHistoryService {

    /**
     * Dates travel in UTC, in both the request and the reply.
     */
    static SimpleDateFormat createDateFormat() {
        // The 'Z' is a literal, not a zone offset, so the output is correct only because the time
        // zone is set to UTC below. Example: a Date at 14:00 local time in UTC+2 is written as
        // T12:00:00Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZoneStore.UTC);
        return format;
    }

    /**
     * Results reach callers only as a MeasurementHistoryReceivedEvent, keyed by zone id, at the
     * requested interval.
     */
    public static void refreshMeasurementHistory(int zoneId, Date from, Direction direction, Interval interval) {
        ConnectionService service = Connection.getConnectionService();
        CommandBuilder cb = new CommandBuilder("public/dss/v1_1/DSSHeating/GetMeasurementHistory")
                .addUser()
                .addZoneId(zoneId)
                .addParameterEncoded("date", createDateFormat().format(from))
                .addParameter("direction", Mappings.DIRECTION.get(direction))
                .addParameter("interval", Mappings.INTERVAL.get(interval));
        // A new callback for each request ties every reply to the interval of its own request.
        service.sendAndParseCloudGetCommand(cb, new GetMeasurementHistoryCallback(interval));
    }
}
