/*
 * Turns the cloud GetTimeProfile response into one room's not-in-use week and posts it as a
 * NotUsedChangedEvent. onResult checks the cloud return code and reads TimeProfileList. It keeps
 * only this room's profiles in NOT_USED or COOLING_NOT_USED mode and pairs them into seven
 * ScheduleDay entries keyed 0 to 6 by recurrence. A bad return code, a transport failure or
 * profiles that cannot be paired all go through fail, which posts the event with an error code
 * instead of a schedule.
 */
package com.galterel.heating.data.heating.cloud_1_1;

import android.util.Log;

import com.galterel.heating.App;
import com.galterel.heating.data.heating.cloud_1_1.json.Mappings;
import com.galterel.heating.data.helper.DsServiceHelper;
import com.galterel.heating.data.helper.EncodingHelper;
import com.galterel.heating.data.helper.JSONCallback;
import com.galterel.heating.domain.HeatingOperationMode;
import com.galterel.heating.dto.Room;
import com.galterel.heating.dto.ScheduleDay;
import com.galterel.heating.dto.TimeProfile;
import com.galterel.heating.events.NotUsedChangedEvent;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotUsedScheduleCallback extends JSONCallback {
    private static final String TAG = NotUsedScheduleCallback.class.getSimpleName();
    /**
     * The room whose profiles are kept, and whose id is given to profiles made up to fill gaps.
     */
    private final Room room;

    public NotUsedScheduleCallback(Room room) {
        this.room = room;
    }

    @Override
    public Void onResult(JSONObject result) {
        if (!checkSucceededCloud(result)) {
            fail(getReturnCodeCloud(result), getErrorMessageCloud(result));
        } else {
            JSONArray timeProfiles = DsServiceHelper.getJSONArray(getResponseCloud(result), "TimeProfileList");
            List<TimeProfile> parsedProfiles = parseTimeProfiles(timeProfiles);
            List<ScheduleDay> newSchedule = createDayScheduleListFromProfiles(parsedProfiles);
            // A null schedule means the profiles could not be paired into consistent days.
            if (newSchedule == null) {
                fail(NotUsedChangedEvent.ERROR_INVALID_STRUCTURE, "Error while reading not in use time profiles. Invalid structure.");
            } else {
                Log.d(TAG, "Successfully received not in use schedule.");
                App.eventBus.post(new NotUsedChangedEvent(newSchedule));
            }
        }
        // The result is Void, so null is the only value returned; the outcome travels on the event
        // bus.
        return null;
    }

    @Override
    public void onFailure(int code, String error) {
        fail(code, error);
    }

    private void fail(int rc, String error) {
        Log.w(TAG, "Could not receive not in use schedule: " + error);
        App.eventBus.post(new NotUsedChangedEvent(rc));
    }

    /**
     * A profile missing one of the read keys is logged and skipped on its own, and the rest still
     * parse. A missing ZoneId becomes -2, so such a profile is dropped unless the room's id is -2.
     */
    private List<TimeProfile> parseTimeProfiles(JSONArray timeProfiles) {
        List<TimeProfile> result = Lists.newArrayList();
        for (int i = 0; i < timeProfiles.length(); i++) {
            JSONObject timeProfile = DsServiceHelper.getJSONObject(timeProfiles, i);

            int roomId = DsServiceHelper.getInt(timeProfile, "ZoneId", -2);
            HeatingOperationMode operationMode = extractEnumForInteger(timeProfile, "HeatingOperationMode", Mappings.OPERATION_MODE, HeatingOperationMode.UNKNOWN);

            if (skipIfNotNeeded(room, roomId, operationMode)) {
                continue;
            }

            try {
                String metaData =                       timeProfile.getString("MetaData");
                boolean disabled =                      timeProfile.getBoolean("Disabled");
                String id =                             timeProfile.getString("Id");
                String recurrenceString =               timeProfile.getString("Recurrence");
                // A recurrence string with no mapping becomes 0, so it joins the first day.
                int recurrence =                        Mappings.findKey(Mappings.RECURRENCE_DAYS_NOT_IN_USE, recurrenceString, 0);
                String timeString =                     timeProfile.getString("Time");
                Date time =                             EncodingHelper.parseTimeString(timeString);
                boolean resettingMode =                 timeProfile.getBoolean("ResettingMode");

                result.add(new TimeProfile(roomId, id, time, recurrence, disabled, metaData, resettingMode, operationMode));
            } catch (JSONException e) {
                Log.w(TAG, "Could not read notused schedule data:" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Seven days keyed 0 to 6 are put in insertion order, so the returned list is always ordered
     * by day. Each day takes at most one start (resettingMode false) and one end (true). For
     * example, a second non-resetting profile with recurrence 3 fails both branches and the method
     * returns null. Recurrences outside 0 to 6 are ignored.
     */
    private List<ScheduleDay> createDayScheduleListFromProfiles(List<TimeProfile> profiles) {
        Map<Integer, ScheduleDay> recurrence = Maps.newLinkedHashMap();
        recurrence.put(0, new ScheduleDay(null, null, HeatingOperationMode.NOT_USED));
        recurrence.put(1, new ScheduleDay(null, null, HeatingOperationMode.NOT_USED));
        recurrence.put(2, new ScheduleDay(null, null, HeatingOperationMode.NOT_USED));
        recurrence.put(3, new ScheduleDay(null, null, HeatingOperationMode.NOT_USED));
        recurrence.put(4, new ScheduleDay(null, null, HeatingOperationMode.NOT_USED));
        recurrence.put(5, new ScheduleDay(null, null, HeatingOperationMode.NOT_USED));
        recurrence.put(6, new ScheduleDay(null, null, HeatingOperationMode.NOT_USED));

        for (TimeProfile profile : profiles) {
            if (!recurrence.containsKey(profile.recurrence)) {
                continue;
            }

            ScheduleDay day = recurrence.get(profile.recurrence);
            if (day.start == null && !profile.resettingMode) {
                day.start = profile;
            } else if (day.end == null && profile.resettingMode) {
                day.end = profile;
            } else {
                return null;
            }
        }

        // get(pos) works only because the keys are exactly 0 to 6.
        for (int pos = 0; pos < recurrence.size(); pos++) {
            ScheduleDay day = recurrence.get(pos);
            if (day.start == null) {
                // A missing half is filled with a disabled profile for this room, in the mode of the
                // other half (NOT_USED when both are missing). It gets a fresh random id and the
                // current time.
                day.start = new TimeProfile(room.getRoomId(), UUID.randomUUID().toString(), new Date(), pos, true, "", false,
                        day.end != null ? day.end.heatingOperationMode : HeatingOperationMode.NOT_USED);
            }
            // By now start is never null, so the filled-in end takes its mode.
            if (day.end == null) {
                day.end = new TimeProfile(room.getRoomId(), UUID.randomUUID().toString(), new Date(), pos, true, "", true, day.start.heatingOperationMode);
            }

            // Both halves of a day must share a mode; a NOT_USED start with a COOLING_NOT_USED end
            // makes the whole schedule invalid.
            if (day.start.heatingOperationMode != day.end.heatingOperationMode) {
                return null;
            }
        }

        return Lists.newArrayList(recurrence.values());
    }

    /**
     * Returns true for any profile that should be dropped: one of another room, or one whose mode
     * is not a not-in-use mode.
     */
    private boolean skipIfNotNeeded(Room room, int roomId, HeatingOperationMode operationMode) {
        final boolean isForThisRoom = roomId == room.getRoomId();
        final boolean operationModeIsNotUsed = operationMode == HeatingOperationMode.NOT_USED || operationMode == HeatingOperationMode.COOLING_NOT_USED;
        return !isForThisRoom || !operationModeIsNotUsed;
    }
}
