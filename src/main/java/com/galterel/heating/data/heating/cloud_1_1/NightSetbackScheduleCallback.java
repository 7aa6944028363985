/*
 * Turns a cloud time profile reply into two weeks of ScheduleDay rows and posts exactly one
 * NightSetbackChangedEvent for every reply or transport failure. onResult checks the envelope,
 * then parseTimeProfiles filters and reads the profiles, and createRows runs once per mode over
 * that same parsed list. The two row lists are joined only when both pairings succeed, so a
 * conflict in either mode rejects the whole week. Every error path goes through fail, so
 * subscribers get a code and never a partial schedule.
 */
package com.galterel.heating.data.heating.cloud_1_1;

import android.util.Log;

import com.galterel.heating.App;
import com.galterel.heating.data.heating.cloud_1_1.json.Mappings;
import com.galterel.heating.data.helper.DsServiceHelper;
import com.galterel.heating.data.helper.EncodingHelper;
import com.galterel.heating.data.helper.JSONCallback;
import com.galterel.heating.domain.HeatingOperationMode;
import com.galterel.heating.dto.ScheduleDay;
import com.galterel.heating.dto.TimeProfile;
import com.galterel.heating.events.NightSetbackChangedEvent;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the night setback week from the apartment-wide profile list: seven rows for NIGHT, then
 * seven for COOLING_NIGHT. It posts either the rows or a failure code.
 */
public class NightSetbackScheduleCallback extends JSONCallback {
    private static final String TAG = NightSetbackScheduleCallback.class.getSimpleName();

    @Override
    public Void onResult(JSONObject result) {
        // A failed cloud response goes straight to fail and is never parsed.
        if (!checkSucceededCloud(result)) {
            // The code passed on is the reply's ReturnCode, which is -1 when the reply has none.
            fail(getReturnCodeCloud(result), getErrorMessageCloud(result));
        } else {
            // A missing TimeProfileList reads as an empty array, which is not an error. Both
            // createRows calls then return seven filled-in disabled rows, and the result is posted
            // as a success.
            JSONArray timeProfiles = DsServiceHelper.getJSONArray(getResponseCloud(result), "TimeProfileList");
            List<TimeProfile> parsedProfiles = parseTimeProfiles(timeProfiles);
            List<ScheduleDay> newSchedule = createRows(parsedProfiles, HeatingOperationMode.NIGHT);
            List<ScheduleDay> coolingSchedule = createRows(parsedProfiles, HeatingOperationMode.COOLING_NIGHT);
            // A null schedule means the profiles could not be paired into rows.
            if (newSchedule == null || coolingSchedule == null) {
                fail(NightSetbackChangedEvent.ERROR_INVALID_STRUCTURE, "Error while reading night setback time profiles. Invalid structure.");
            } else {
                // NIGHT rows end up at indexes 0 to 6 and COOLING_NIGHT rows at 7 to 13. Each
                // block is ordered from Sunday onwards.
                newSchedule.addAll(coolingSchedule);
                Log.d(TAG, "Successfully received night setback schedule.");
                App.eventBus.post(new NightSetbackChangedEvent(newSchedule));
            }
        }
        return null;
    }

    @Override
    public void onFailure(int code, String error) {
        fail(code, error);
    }

    private void fail(int rc, String error) {
        Log.w(TAG, "Could not receive night setback schedule: " + error);
        // Only the code reaches subscribers; the error text is written to the log and nowhere
        // else.
        App.eventBus.post(new NightSetbackChangedEvent(rc));
    }

    /**
     * Keeps the NIGHT and COOLING_NIGHT profiles of every zone. A profile missing any field is
     * logged and dropped, and the rest are still read.
     */
    private List<TimeProfile> parseTimeProfiles(JSONArray timeProfiles) {
        List<TimeProfile> result = Lists.newArrayList();
        for (int i = 0; i < timeProfiles.length(); i++) {
            JSONObject timeProfile = DsServiceHelper.getJSONObject(timeProfiles, i);

            // A profile without ZoneId is still kept, with zone -2. The filled-in profiles of
            // createRows use zone 0.
            int zoneId = DsServiceHelper.getInt(timeProfile, "ZoneId", -2);
            HeatingOperationMode operationMode = extractEnumForInteger(timeProfile, "HeatingOperationMode", Mappings.OPERATION_MODE, HeatingOperationMode.UNKNOWN);

            // Profiles of other modes are skipped before the required fields are read, so their
            // missing fields are never logged.
            if (operationMode != HeatingOperationMode.NIGHT && operationMode != HeatingOperationMode.COOLING_NIGHT) {
                continue;
            }

            // getString and getBoolean throw on a missing or mistyped field, and parseTimeString
            // throws JSONException on bad text. This one catch therefore drops the profile for any
            // of these causes.
            try {
                String metaData =                       timeProfile.getString("MetaData");
                boolean disabled =                      timeProfile.getBoolean("Disabled");
                String id =                             timeProfile.getString("Id");
                String recurrenceString =               timeProfile.getString("Recurrence");
                // Sunday is 0 here. A Recurrence string with no mapping becomes Sunday.
                int recurrence =                        Mappings.findKey(Mappings.RECURRENCE_DAYS_NIGHT_SETBACK, recurrenceString, 0);
                String timeString =                     timeProfile.getString("Time");
                // The time lands on 1 Jan 1970, the same day as the noon value in createRows, so
                // comparing the two compares only the time of day.
                Date time =                             EncodingHelper.parseTimeString(timeString);
                boolean resettingMode =                 timeProfile.getBoolean("ResettingMode");

                result.add(new TimeProfile(zoneId, id, time, recurrence, disabled, metaData, resettingMode, operationMode));
            } catch (JSONException e) {
                Log.w(TAG, "Could not read night setback schedule data:" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Row pos is the night from weekday pos (Sunday first) to the next day, as the settings screen
     * labels it. A time from 12:00 on lies on the row's own day, an earlier one on the next day,
     * so such a profile belongs to the row before its recurrence. Each row takes one start,
     * without ResettingMode, and one end, with ResettingMode; a second one rejects the whole list.
     */
    private List<ScheduleDay> createRows(List<TimeProfile> profiles, HeatingOperationMode mode) {
        List<ScheduleDay> rows = Lists.newArrayList();
        for (int pos = 0; pos < 7; pos++) {
            rows.add(new ScheduleDay(null, null, mode));
        }
        // Computed once here and reused for every profile. Each filled-in profile below builds its
        // own 12:00 value instead.
        final long noon = NightSetbackScheduleService.create1200Calendar().getTimeInMillis();

        for (TimeProfile profile : profiles) {
            if (profile.heatingOperationMode != mode) {
                continue;
            }
            // Adding 6 instead of subtracting 1 keeps the index non-negative. Recurrence 2 at
            // 06:00 is before noon, so it gives (2 + 6) % 7 = 1, the Monday row. Recurrence 0 at
            // 06:00 wraps to 6, the Saturday row. Recurrence 2 at 22:00, or at exactly 12:00,
            // stays on row 2.
            int pos = profile.time.getTime() < noon ? (profile.recurrence + 6) % 7 : profile.recurrence;
            ScheduleDay day = rows.get(pos);
            // A second non-resetting profile for a row that already has a start falls through to
            // the else branch. So does a second resetting profile for a row that already has an
            // end.
            if (day.start == null && !profile.resettingMode) {
                day.start = profile;
            } else if (day.end == null && profile.resettingMode) {
                day.end = profile;
            } else {
                // A null return makes onResult post ERROR_INVALID_STRUCTURE, and the other mode's
                // rows are discarded too.
                return null;
            }
        }

        for (int pos = 0; pos < rows.size(); pos++) {
            ScheduleDay day = rows.get(pos);
            // A missing half is filled with a disabled apartment profile at 12:00 on the row's
            // day, with a fresh random id.
            if (day.start == null) {
                day.start = new TimeProfile(0, UUID.randomUUID().toString(), NightSetbackScheduleService.create1200Calendar().getTime(), pos, true, "", false, mode);
            }
            if (day.end == null) {
                day.end = new TimeProfile(0, UUID.randomUUID().toString(), NightSetbackScheduleService.create1200Calendar().getTime(), pos, true, "", true, mode);
            }
        }
        return rows;
    }
}
