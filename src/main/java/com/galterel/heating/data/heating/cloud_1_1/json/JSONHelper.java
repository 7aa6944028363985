/*
 * Converts one zone JSON object from the cloud heating API into a Room. extractRoom fails with a
 * CloudException when the zone is null or its id cannot be read as an int, and otherwise falls
 * back to UNKNOWN, false or -1 for absent enum, flag and reference-id fields. The Room is filled
 * through chained with-calls, and the controller state, mode, operation mode and reference flag
 * are set before any Temp is built, because Temp.create reads those values back from the room. The
 * operation mode list and passive cooling state are parsed only when their keys are present.
 */
package com.galterel.heating.data.heating.cloud_1_1.json;

import com.galterel.heating.data.heating.exception.CloudException;
import com.galterel.heating.data.helper.DsServiceHelper;
import com.galterel.heating.data.helper.JSONCallbackBase;
import com.galterel.heating.domain.HeatingControllerMode;
import com.galterel.heating.domain.HeatingControllerState;
import com.galterel.heating.domain.HeatingOperationMode;
import com.galterel.heating.domain.ZonePassiveCoolingState;
import com.galterel.heating.dto.Humidity;
import com.galterel.heating.dto.Room;
import com.galterel.heating.dto.Temp;
import com.google.common.collect.Maps;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to convert JSON data into objects.
 */
public class JSONHelper {

    /**
     * Only the zone id is mandatory: a null zone or an unreadable id aborts the conversion, while
     * every other field is defaulted or read leniently.
     */
    public static Room extractRoom(JSONObject zone) throws CloudException {
        if(zone == null){
            throw new CloudException("Zone must not be null");
        }

        int zoneId;
        try{
            zoneId = zone.getInt(JSONTags.ZONE_ID);
        }catch (JSONException e){
            throw new CloudException("Could not extract room id");
        }
        String name = Room.nameFromJsonZone(zone, zoneId);
        // Each enum lookup maps the integer through the matching Mappings table, with UNKNOWN
        // given as the fallback.
        HeatingControllerMode controllerMode = JSONCallbackBase.extractEnumForInteger(zone,
                JSONTags.ZONE_CONTROLLER_MODE, Mappings.CONTROLLER_MODE, HeatingControllerMode.UNKNOWN);
        HeatingControllerState controllerState = JSONCallbackBase.extractEnumForInteger(
                zone, JSONTags.ZONE_CONTROLLER_STATE, Mappings.CONTROLLER_STATE,
                HeatingControllerState.UNKNOWN);
        HeatingOperationMode operationMode = JSONCallbackBase.extractEnumForInteger(zone,
                JSONTags.ZONE_SELECTED_OPERATION_MODE,
                Mappings.OPERATION_MODE, HeatingOperationMode.UNKNOWN);

        boolean isReferenceRoom = zone.optBoolean(
                JSONTags.ZONE_IS_REFERENCE_ROOM, false);

        // Defaults to -1 when the key is absent or not a number.
        int zonFollowsRoomId = zone.optInt(
                JSONTags.ZONE_FOLLOWS_REFERENCE_ROOM_ID, -1);
        boolean manualControlSupported = zone.optBoolean(
                JSONTags.ZONE_MANUAL_CONTROL_SUPPORTED, false);

        Room room = new Room(zoneId, name)
                .withManualControlSupported(manualControlSupported)
                .withControllerMode(controllerMode)
                .withControllerState(controllerState)
                .withOperationMode(operationMode)
                .withIsReferenceRoom(isReferenceRoom)
                .withFollowingRoomId(zonFollowsRoomId);

        /**
         * TEMPERATURE PART
         */

        float targetTemp = JSONCallbackBase.extractFloatValue(zone, JSONTags.ZONE_TARGET_TEMPERATURE );
        float controlValue = JSONCallbackBase.extractFloatValue(zone, JSONTags.ZONE_CONTROL_VALUE );
        float controlOffset = JSONCallbackBase.extractFloatValue(zone, JSONTags.ZONE_CONTROL_OFFSET );
        Temp passiveCoolingThreshold = Temp.temperature(JSONCallbackBase.extractFloatValue(zone, JSONTags.ZONE_PASSIVE_COOLING_THRESHOLD ));

        // The target Temp is created from the room's controller state, mode, operation mode and
        // reference flag as set above, so those with-calls must run first or the Temp would be
        // built from unset values.
        room.withCurrentTemp(
                        Temp.temperature(JSONCallbackBase.extractFloatValue(zone, JSONTags.ZONE_TEMPERATURE)))
                .withTargetTemp(
                        Temp.create(room.getControllerState(),
                                room.getControllerMode(), room.getOperationMode(),
                                room.isReferenceRoom(), targetTemp,
                                controlValue, controlOffset)).withPassiveCoolingThresholdTemp(passiveCoolingThreshold);
        float humidity = JSONCallbackBase.extractFloatValue(zone,
                JSONTags.HUMIDITY);
        room.withHumidity(Humidity.create(humidity));
        // Parsed only when the key exists and is not JSON null; otherwise withDefaultTemps is
        // never called.
        if(!zone.isNull(JSONTags.ZONE_OPERATION_MODE_LIST)){
            JSONArray jsonArray = new JSONArray();
            jsonArray = DsServiceHelper.getJSONArray(zone, JSONTags.ZONE_OPERATION_MODE_LIST);
            // LinkedHashMap keeps the array order; a mode that appears twice, or several entries
            // that map to UNKNOWN, keep the first position but end up with the last entry's Temp.
            Map<HeatingOperationMode, Temp> modes = Maps.newLinkedHashMap();
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject modeJSON = DsServiceHelper.getJSONObject(jsonArray, j);
                float nominalTemperature = JSONCallbackBase.extractFloatValue(modeJSON, JSONTags.ZONE_NOMINAL_TEMPERATURE);
                float nominalControlOrOffset = JSONCallbackBase.extractFloatValue(modeJSON, JSONTags.ZONE_NOMINAL_CONTROL_VALUE);
                HeatingOperationMode operationModeMapped = JSONCallbackBase.extractEnumForInteger(modeJSON, JSONTags.ZONE_OPERATION_MODE,
                        Mappings.OPERATION_MODE, HeatingOperationMode.UNKNOWN);
                // Each Temp uses the entry's own mapped mode together with the room's controller
                // state, controller mode and reference flag; NominalControlValue is passed as both
                // the control value and the control offset argument.
                modes.put(operationModeMapped, Temp.create(room.getControllerState(), room.getControllerMode(),
                        operationModeMapped, room.isReferenceRoom(),
                        nominalTemperature, nominalControlOrOffset, nominalControlOrOffset));
            }
            room.withDefaultTemps(modes);
        }
        final boolean activeCoolingSupported = zone.optBoolean(JSONTags.ZONE_SUPPORTS_ACTIVE_COOLING, false);
        final boolean passiveCoolingSupported = zone.optBoolean(JSONTags.ZONE_SUPPORTS_PASSIVE_COOLING, false);
        final boolean heatingSupported = zone.optBoolean(JSONTags.ZONE_SUPPORTS_HEATING, false);
        
        ZonePassiveCoolingState passiveCoolingState = ZonePassiveCoolingState.UNKNOWN;
        // Read only when the key exists; otherwise the state stays UNKNOWN.
        if (zone.has(JSONTags.ZONE_PASSIVE_COOLING_STATE)) {
            passiveCoolingState = JSONCallbackBase.extractEnumForBoolean(zone, JSONTags.ZONE_PASSIVE_COOLING_STATE, Mappings.ZONE_PASSIVE_COOLING_STATE, ZonePassiveCoolingState.UNKNOWN);
        }
        
        room.withActiveCoolingSupported(activeCoolingSupported)
        	.withPassiveCoolingSupported(passiveCoolingSupported)
        	.withHeatingSupported(heatingSupported)
        	.withPassiveCoolingState(passiveCoolingState);
        
        // -1 marks a missing value and is passed on as null
        final int selectedRoomVentilationMode = zone.optInt(JSONTags.SELECTED_ROOM_VENTILATION_MODE, -1);
        final int selectedRoomAirRecirculationMode = zone.optInt(JSONTags.SELECTED_ROOM_AIR_RECIRCULATION_MODE, -1);
		
		// A JSON value of exactly -1 cannot be told apart from a missing key, so it is also passed
		// on as null.
		room.withSelectedRoomVentilationMode((selectedRoomVentilationMode != -1) ? selectedRoomVentilationMode : null)
			.withSelectedRoomAirRecirculationMode((selectedRoomAirRecirculationMode) != -1 ? selectedRoomAirRecirculationMode : null);
        
        return room;
	}
}
