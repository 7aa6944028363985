/*
 * Writes and fetches one room's not-in-use schedule through the cloud heating API.
 * setNotUsedSchedule encodes each ScheduleDay as a start and end profile pair and posts the array
 * to SetTimeProfile. Every entry gets one mode, chosen from the room's current operation mode.
 * refreshNotUsedSchedule sends GetTimeProfile, and NotUsedScheduleCallback filters the answer for
 * the room and posts NotUsedChangedEvent.
 */
package com.galterel.heating.data.heating.cloud_1_1;

import android.util.Log;

import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.connection.ConnectionService;
import com.galterel.heating.data.heating.cloud_1_1.json.Mappings;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.data.helper.EncodingHelper;
import com.galterel.heating.data.helper.JSONCallback;
import com.galterel.heating.domain.HeatingOperationMode;
import com.galterel.heating.dto.Room;
import com.galterel.heating.dto.ScheduleDay;
import com.galterel.heating.events.SetNotUsedTimeProfilesEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotUsedScheduleService {
    private static final String TAG = NotUsedScheduleService.class.getSimpleName();

    /**
     * One shared instance carries SetNotUsedTimeProfilesEvent for every send.
     */
    private static JSONCallback sendNotUsedCallback =
            JSONCallback.rcCheck(
                    TAG,
                    "Successfully set not in use time profiles",
                    "Could not set not in use time profiles",
                    new SetNotUsedTimeProfilesEvent()
            );

    /**
     * Every day needs a non-null start and end. NotUsedScheduleCallback fills the gaps, so a
     * schedule received from it meets this.
     */
    public static void setNotUsedSchedule(Room room, List<ScheduleDay> schedule) {
        ConnectionService service = Connection.getConnectionService();
        String body = createBody(room, schedule);

        CommandBuilder cb = new CommandBuilder("public/dss/v1_1/DSSHeating/SetTimeProfile")
                .addUser()
                .addEmptyApartment();
        service.sendAndParseCloudPostCommandWithBody(cb, body, sendNotUsedCallback);
    }

    private static String createBody(Room room, List<ScheduleDay> schedule) {
        // The mode sent ignores what the profiles hold. For example, a day read as NOT_USED is
        // written back as COOLING_NOT_USED if the room is now in an active cooling state.
        boolean roomInActiveCoolingState = room.getOperationMode().isActiveCoolingState();
        HeatingOperationMode targetMode = roomInActiveCoolingState ? HeatingOperationMode.COOLING_NOT_USED : HeatingOperationMode.NOT_USED;

        JSONArray body = new JSONArray();
        try {
            for (ScheduleDay day : schedule) {
                String timeString;

                JSONObject timeProfile = new JSONObject();
                timeProfile.put("HeatingOperationMode",     Mappings.findValue(Mappings.OPERATION_MODE, targetMode, -1));
                timeProfile.put("MetaData",                 day.start.metadata);
                timeProfile.put("ZoneId",                   day.start.zoneId);
                timeProfile.put("Disabled",                 day.start.disabled);
                timeProfile.put("Id",                       day.start.id);
                // Uses the same RECURRENCE_DAYS_NOT_IN_USE table that NotUsedScheduleCallback
                // reads back with findKey, so a day index keeps its meaning across a round trip.
                timeProfile.put("Recurrence",               Mappings.findValue(Mappings.RECURRENCE_DAYS_NOT_IN_USE, day.start.recurrence));
                timeString = EncodingHelper.formatTimeString(day.start.time);
                timeProfile.put("Time",                     timeString);
                // ResettingMode false marks the start and true marks the end, which is how
                // NotUsedScheduleCallback pairs them again.
                timeProfile.put("ResettingMode",            false);
                body.put(timeProfile);

                JSONObject endTimeProfile = new JSONObject();
                endTimeProfile.put("HeatingOperationMode",  Mappings.findValue(Mappings.OPERATION_MODE, targetMode, -1));
                endTimeProfile.put("MetaData",              day.end.metadata);
                endTimeProfile.put("ZoneId",                day.end.zoneId);
                endTimeProfile.put("Disabled",              day.end.disabled);
                endTimeProfile.put("Id",                    day.end.id);
                endTimeProfile.put("Recurrence",            Mappings.findValue(Mappings.RECURRENCE_DAYS_NOT_IN_USE, day.end.recurrence));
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

    public static void refreshNotUsedSchedule(Room room) {
        ConnectionService service = Connection.getConnectionService();
        CommandBuilder cb = new CommandBuilder("public/dss/v1_1/DSSHeating/GetTimeProfile")
                .addUser()
                .addEmptyApartment();
        // A new callback is made for each request because it holds the room to filter by.
        service.sendAndParseCloudGetCommand(cb, new NotUsedScheduleCallback(room));
    }
}
