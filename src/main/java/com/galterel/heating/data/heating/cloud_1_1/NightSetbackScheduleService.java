/*
 * Sends the night setback schedule to the cloud heating API and asks for it again.
 * setNightSetbackSchedule turns each ScheduleDay into two JSON time profiles, a start with
 * ResettingMode false and an end with ResettingMode true, and posts them as one array to
 * SetTimeProfile. The shared callback checks the return code and carries
 * SetNightSetbackTimeProfilesEvent. refreshNightSetbackSchedule sends GetTimeProfile and leaves
 * the parsing to NightSetbackScheduleCallback. create1200Calendar builds a noon calendar on the
 * epoch day.
 */
package com.galterel.heating.data.heating.cloud_1_1;

import android.util.Log;

import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.connection.ConnectionService;
import com.galterel.heating.data.heating.cloud_1_1.json.Mappings;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.data.helper.EncodingHelper;
import com.galterel.heating.data.helper.JSONCallback;
import com.galterel.heating.dto.ScheduleDay;
import com.galterel.heating.events.SetNightSetbackTimeProfilesEvent;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NightSetbackScheduleService {
    private static final String TAG = NightSetbackScheduleService.class.getSimpleName();

    /**
     * Built once and reused for every send, so the event it carries is the same instance each
     * time.
     */
    private static JSONCallback sendNightSetbackCallback =
            JSONCallback.rcCheck(
                    TAG,
                    "Successfully set night setback time profiles.",
                    "Could not send night setback: ",
                    new SetNightSetbackTimeProfilesEvent()
            );

    /**
     * Every day must have a non-null start and end, since createBody reads fields of both. If
     * building the JSON fails, createBody returns an empty string, which is passed on as the body.
     */
    public static void setNightSetbackSchedule(List<ScheduleDay> newSchedule) {
        ConnectionService service = Connection.getConnectionService();
        String body = createBody(newSchedule);

        CommandBuilder cb = new CommandBuilder("public/dss/v1_1/DSSHeating/SetTimeProfile")
                .addUser()
                .addEmptyApartment();
        service.sendAndParseCloudPostCommandWithBody(cb, body, sendNightSetbackCallback);
    }

    /**
     * The array holds two entries per day in list order, start before end, so three days give six
     * objects. The mode comes from the day and is mapped through OPERATION_MODE, falling back to
     * -1 when it has no mapping. Recurrence is mapped per profile through
     * RECURRENCE_DAYS_NIGHT_SETBACK.
     */
    private static String createBody(List<ScheduleDay> schedule) {
        JSONArray body = new JSONArray();
        try {
            for (ScheduleDay day : schedule) {
                String timeString;

                JSONObject timeProfile = new JSONObject();
                // Both halves take the day's mode, not a mode stored on either profile.
                timeProfile.put("HeatingOperationMode",     Mappings.findValue(Mappings.OPERATION_MODE, day.heatingOperationMode, -1));
                timeProfile.put("MetaData",                 day.start.metadata);
                timeProfile.put("ZoneId",                   day.start.zoneId);
                timeProfile.put("Disabled",                 day.start.disabled);
                timeProfile.put("Id",                       day.start.id);
                timeProfile.put("Recurrence",               Mappings.findValue(Mappings.RECURRENCE_DAYS_NIGHT_SETBACK, day.start.recurrence));
                timeString = EncodingHelper.formatTimeString(day.start.time);
                timeProfile.put("Time",                     timeString);
                timeProfile.put("ResettingMode",            false);
                body.put(timeProfile);

                JSONObject endTimeProfile = new JSONObject();
                endTimeProfile.put("HeatingOperationMode",  Mappings.findValue(Mappings.OPERATION_MODE, day.heatingOperationMode, -1));
                endTimeProfile.put("MetaData",              day.end.metadata);
                endTimeProfile.put("ZoneId",                day.end.zoneId);
                endTimeProfile.put("Disabled",              day.end.disabled);
                endTimeProfile.put("Id",                    day.end.id);
                endTimeProfile.put("Recurrence",            Mappings.findValue(Mappings.RECURRENCE_DAYS_NIGHT_SETBACK, day.end.recurrence));
                timeString = EncodingHelper.formatTimeString(day.end.time);
                endTimeProfile.put("Time",                  timeString);
                endTimeProfile.put("ResettingMode",         true);
                body.put(endTimeProfile);
            }
        } catch (JSONException e) {
            Log.e(TAG, "A key constant is null");
            return "";
        }

        return body.toString();
    }

    /**
     * Nothing comes back here; the result only arrives through the callback.
     */
    public static void refreshNightSetbackSchedule() {
        ConnectionService service = Connection.getConnectionService();
        CommandBuilder cb = new CommandBuilder("public/dss/v1_1/DSSHeating/GetTimeProfile")
                .addUser()
                .addEmptyApartment();
        service.sendAndParseCloudGetCommand(cb, new NightSetbackScheduleCallback());
    }

    /**
     * clear() resets every field, milliseconds included, so only 1970-01-01 12:00:00.000 remains,
     * in the default time zone.
     */
    public static Calendar create1200Calendar() {
        final Calendar date = new GregorianCalendar(Locale.getDefault());
        date.clear();
        date.set(1970, Calendar.JANUARY, 1, 12, 0, 0);
        return date;
    }
}
