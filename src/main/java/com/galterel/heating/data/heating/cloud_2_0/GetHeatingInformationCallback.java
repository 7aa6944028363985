/*
 * Reads the apartment heating reply and posts one ApartmentHeatingInformationChangedEvent for each
 * reply or transport failure. onResult first builds every Room through JSONHelper.extractRoom,
 * then reads the apartment values with defaults, then chains them onto the event. Every failure,
 * whether from the envelope, the transport or a zone, goes through getHeatingInformationFailed,
 * which posts the same fixed error code. The class keeps no state between calls, so
 * GetHeatingInformationService can share one instance for every request.
 */
package com.galterel.heating.data.heating.cloud_2_0;

import android.util.Log;

import com.galterel.heating.App;
import com.galterel.heating.data.config.app.TimeZoneStore;
import com.galterel.heating.data.heating.cloud_1_1.json.JSONHelper;
import com.galterel.heating.data.heating.cloud_1_1.json.JSONTags;
import com.galterel.heating.data.heating.cloud_1_1.json.Mappings;
import com.galterel.heating.data.heating.cloud_1_1.json.WeatherCodes;
import com.galterel.heating.data.heating.exception.CloudException;
import com.galterel.heating.data.helper.DsServiceHelper;
import com.galterel.heating.data.helper.JSONCallback;
import com.galterel.heating.domain.CoolingState;
import com.galterel.heating.domain.HeatingOperationMode;
import com.galterel.heating.domain.HeatingState;
import com.galterel.heating.domain.ManualSettingState;
import com.galterel.heating.dto.Room;
import com.galterel.heating.events.ApartmentHeatingInformationChangedEvent;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the cloud GetHeatingInformation reply into an ApartmentHeatingInformationChangedEvent
 * that carries the apartment values and one Room per zone.
 */
public class GetHeatingInformationCallback extends JSONCallback {

    private static final String TAG = GetHeatingInformationCallback.class.getSimpleName();

    /**
     * ReturnTime is sent in UTC, in the form ReturnTimeService writes.
     */
    private static final String RETURN_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    @Override
    public Void onResult(JSONObject result) {
        if (checkSucceededCloud(result)) {
            JSONObject response = getResponseCloud(result);
            // The rooms are built first so that a bad zone aborts before any apartment value is
            // read, and no partial event is posted.
            List<Room> rooms = Lists.newArrayList();
            try {
                // A missing zone list reads as an empty array, so the event is still posted as a
                // success, with zero rooms.
                JSONArray zones = DsServiceHelper.getJSONArray(response, JSONTags.APARTMENT_ZONE_TEMPERATURE_LIST);
                for (int i = 0; i < zones.length(); i++) {
                    rooms.add(JSONHelper.extractRoom(DsServiceHelper.getJSONObject(zones, i)));
                }
            } catch (CloudException e) {
                // The exception message is logged only; the posted event carries the fixed server
                // failure code.
                getHeatingInformationFailed(e.getMessage());
                return null;
            }

            // Missing support flags count as false. They are also passed to withHeatingState
            // further down.
            boolean activeCoolingSupported = response.optBoolean(JSONTags.APARTMENT_ACTIVE_COOLING_SUPPORT, false);
            boolean passiveCoolingSupported = response.optBoolean(JSONTags.APARTMENT_PASSIVE_COOLING_SUPPORT, false);
            // A missing, non-boolean or unmapped state gives UNKNOWN.
            HeatingState heatingState = extractEnumForBoolean(response, JSONTags.APARTMENT_HEATING_STATE, Mappings.HEATING_STATE, HeatingState.UNKNOWN);
            CoolingState coolingState = extractEnumForBoolean(response, JSONTags.APARTMENT_COOLING_STATE, Mappings.COOLING_STATE, CoolingState.UNKNOWN);
            // PRESENCE and HOLIDAY are keyed by the flag; text they do not know counts as false.
            boolean isAway = Boolean.TRUE.equals(Mappings.PRESENCE.inverse().get(response.optString(JSONTags.APARTMENT_PRESENCE)));
            boolean isHoliday = Boolean.TRUE.equals(Mappings.HOLIDAY.inverse().get(response.optString(JSONTags.APARTMENT_HOLIDAY)));
            // The weather code table does not tell day from night, so the flag carries nothing.
            int weatherCode = response.optInt(JSONTags.APARTMENT_WEATHER_ID, -1);

            // The event is filled in completely before the single post below, so subscribers never
            // receive it half built.
            ApartmentHeatingInformationChangedEvent event = new ApartmentHeatingInformationChangedEvent(rooms)
                    .withApartmentStandardMode(extractEnumForInteger(response, JSONTags.APARTMENT_STANDARD_MODE, Mappings.OPERATION_MODE, HeatingOperationMode.UNKNOWN))
                    .withCentralHeatingSupportsActiveCooling(activeCoolingSupported)
                    .withCentralHeatingSupportsPassiveCoolingMode(passiveCoolingSupported)
                    .withHeatingState(activeCoolingSupported, passiveCoolingSupported, heatingState, coolingState)
                    .withModeNotUsedDuringAbsence(response.optBoolean(JSONTags.APARTMENT_HEATING_MODE_NOT_USED_DURING_ABSENCE, false))
                    .withCoolingModeNotUsedDuringAbsence(response.optBoolean(JSONTags.APARTMENT_COOLING_MODE_NOT_USED_DURING_ABSENCE, false))
                    .withManualSettingState(extractEnumForInteger(response, JSONTags.APARTMENT_MANUAL_SETTING, Mappings.MANUAL_SETTING, ManualSettingState.UNKNOWN))
                    .WithIsAway(isAway)
                    .WithIsHoliday(isHoliday)
                    .withReturnTimeUTC(parseReturnTime(response.optString(JSONTags.APARTMENT_RETURN_TIME)))
                    .withWeatherCondition(WeatherCodes.getWeatherConditionForCode(weatherCode, true))
                    .withApartmentHasVentilationDevices(response.optBoolean(JSONTags.HAS_APARTMENT_VENTILATION_DEVICES, false));

            Log.d(TAG, "Successfully retrieved heating information of " + rooms.size() + " zones");
            App.eventBus.post(event);
        } else {
            getHeatingInformationFailed(getErrorMessageCloud(result));
        }
        return null;
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        // errorCode is dropped here; the failure event always carries ERROR_SERVER_FAILURE.
        getHeatingInformationFailed(errorMessage);
    }

    /**
     * A missing, empty or unreadable return time means none is planned.
     */
    private static Date parseReturnTime(String returnTime) {
        // optString returns "" for a missing key, so a missing time and an empty one both end
        // here.
        if (Strings.isNullOrEmpty(returnTime)) {
            return null;
        }
        // A new formatter is made on every call, so no formatter state is shared between calls.
        // The 'Z' in the pattern is only a literal character, so setting UTC below is what makes
        // the text read as UTC. Without it, the text would be read in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat(RETURN_TIME_PATTERN, Locale.US);
        format.setTimeZone(TimeZoneStore.UTC);
        try {
            return format.parse(returnTime);
        } catch (ParseException e) {
            Log.w(TAG, "Could not read return time " + returnTime);
            return null;
        }
    }

    /**
     * Every failure is reported as ERROR_SERVER_FAILURE, whatever its code.
     */
    private static void getHeatingInformationFailed(String errorMessage) {
        Log.w(TAG, "Could not get heating information: " + errorMessage);
        App.eventBus.post(new ApartmentHeatingInformationChangedEvent(ApartmentHeatingInformationChangedEvent.ERROR_SERVER_FAILURE));
    }
}
