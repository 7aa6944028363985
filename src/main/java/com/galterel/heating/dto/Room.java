/*
 * Holds the mutable state of one heating zone as shown in the UI: controller mode and state,
 * operation mode, cooling and heating support, temperatures, humidity and ventilation selections.
 * Instances are built with chained with* setters that each return this, so each field keeps its
 * default until the matching setter runs. isRoomVisible combines the controller mode, current
 * temperature, support flags and ventilation selections to decide whether the room is shown, and
 * copy produces a second Room whose default temperature map is rebuilt entry by entry.
 */
package com.galterel.heating.dto;

import com.galterel.heating.App;
import com.galterel.heating.R;
import com.galterel.heating.data.helper.EncodingHelper;
import com.galterel.heating.domain.HeatingControllerMode;
import com.galterel.heating.domain.HeatingControllerState;
import com.galterel.heating.domain.HeatingOperationMode;
import com.galterel.heating.domain.ZonePassiveCoolingState;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONObject;

public class Room implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Compares by subtracting positions, so a lower sortingPos comes first.
     */
    public static final Comparator<? super Room> COMPARATOR = new Comparator<Room>() {

        @Override
        public int compare(Room lhs, Room rhs) {
            return lhs.sortingPos - rhs.sortingPos;
        }
    };

    private final int roomId;
    private final String roomName;

    private boolean manualControlSupported;

    /** wish state */
    private HeatingControllerMode controllerMode = HeatingControllerMode.UNKNOWN;
    /**
     * Controller state and operation mode start at UNKNOWN rather than null until their setters
     * run.
     */
    private HeatingControllerState controllerState = HeatingControllerState.UNKNOWN;
    private HeatingOperationMode operationMode = HeatingOperationMode.UNKNOWN;

    private ZonePassiveCoolingState passiveCoolingState = ZonePassiveCoolingState.UNKNOWN;

    /**
     * All three support flags default to false, which keeps isHeatingOrCoolingValid false until
     * one of them is set.
     */
    private boolean activeCoolingSupported = false;
    private boolean passiveCoolingSupported = false;
    private boolean heatingSupported = false;

    /** shown as temperature or slider percent */
    private Temp targetTemp = null;
    /** shown as temperature */
    private Temp passiveCoolingThresholdTemp = null;
    /** temperature value for ZoneFollower zone or valve position for EmbeddedController zone */
    private Temp currentTemp = null;

    /**
     * Insertion-ordered map of configured operation modes to their default temperatures; iteration
     * follows the order entries were put in, and getConfiguredOperationModes exposes this same
     * map.
     */
    private final Map<HeatingOperationMode, Temp> defaultTemps = Maps.newLinkedHashMap();

    /**
     * Stays -1 until withFollowingRoomId assigns another id.
     */
    private int followingRoomId = -1;
    private boolean isReferenceRoom = false;

    /**
     * Public and written directly by callers; Integer.MAX_VALUE until assigned, and the only key
     * COMPARATOR uses.
     */
    public int sortingPos = Integer.MAX_VALUE;

    /** for joined mode */
    private boolean manualMode = false;

    private Humidity humidity;

    /**
     * A non-null value in this field or in the air recirculation field is by itself enough for
     * isRoomVisible to return true.
     */
    private Integer selectedRoomVentilationMode;

    private Integer selectedRoomAirRecirculationMode;

    /**
     * Reads and unescapes the zone's Name; when it is missing or empty, the localized default room
     * name formatted with the id is used instead, e.g. a nameless zone with id 3 gets the default
     * pattern filled with 3.
     */
    public static String nameFromJsonZone (JSONObject zone, int id) {
        String result = EncodingHelper.unescape(zone.optString("Name"));
        if (Strings.isNullOrEmpty(result))
            result = App.getInstance().getString(R.string.default_room_name, id);
        return result;
    }

    public Room(int roomId, String roomName) {
        this.roomId = roomId;
        this.roomName = roomName;
    }

    public Room withManualControlSupported(boolean manualControlSupported) {
        this.manualControlSupported = manualControlSupported;
        return this;
    }

    public Room withControllerMode(HeatingControllerMode mode) {
        controllerMode = mode;
        // Manual mode follows the controller mode on every call: MANUAL sets it, any other mode
        // clears it, overriding an earlier setManualMode.
        manualMode = controllerMode == HeatingControllerMode.MANUAL;
        return this;
    }

    public Room withControllerState(HeatingControllerState state) {
        controllerState = state;
        return this;
    }

    public Room withOperationMode(HeatingOperationMode mode) {
        operationMode = mode;
        return this;
    }

    public Room withPassiveCoolingState(ZonePassiveCoolingState coolingState) {
        this.passiveCoolingState = coolingState;
        return this;
    }

    public Room withActiveCoolingSupported(boolean activeCoolingSupported) {
        this.activeCoolingSupported = activeCoolingSupported;
        return this;
    }

    public Room withPassiveCoolingSupported(boolean passiveCoolingSupported) {
        this.passiveCoolingSupported = passiveCoolingSupported;
        return this;
    }

    public Room withHeatingSupported(boolean heatingSupported) {
        this.heatingSupported = heatingSupported;
        return this;
    }

    public Room withCurrentTemp(Temp temp) {
        this.currentTemp = temp;
        return this;
    }

    public Room withTargetTemp(Temp temp) {
        this.targetTemp = temp;
        return this;
    }

    public Room withPassiveCoolingThresholdTemp(Temp temp) {
        this.passiveCoolingThresholdTemp = temp;
        return this;
    }

    public Room withDefaultTemps (Map<HeatingOperationMode, Temp> defaults) {
        // A null map leaves the current defaults untouched while an empty map clears them; each
        // Temp is stored as a copy in this room's own map.
        if (defaults != null) {
            this.defaultTemps.clear();
            for (Map.Entry<HeatingOperationMode, Temp> entry : defaults.entrySet()) {
                this.defaultTemps.put(entry.getKey(), entry.getValue().copy());
            }
        }
        return this;
    }

    public Room withFollowingRoomId(int id) {
        this.followingRoomId = id;
        return this;
    }

    public Room withIsReferenceRoom(boolean isReferenceRoom) {
        this.isReferenceRoom = isReferenceRoom;
        return this;
    }

    public Room withHumidity(Humidity humidity){
        this.humidity = humidity;
        return this;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public boolean isManualControlSupported() {
        return manualControlSupported;
    }

    public HeatingControllerMode getControllerMode() {
        return controllerMode;
    }

    public HeatingControllerState getControllerState() {
        return controllerState;
    }

    public HeatingOperationMode getOperationMode() {
        return operationMode;
    }

    public ZonePassiveCoolingState getPassiveCoolingState() {
        return passiveCoolingState;
    }

    public boolean isActiveCoolingSupported() {
        return activeCoolingSupported;
    }

    public boolean isPassiveCoolingSupported() {
        return passiveCoolingSupported;
    }

    public boolean isHeatingSupported() {
        return heatingSupported;
    }

    public Temp getTargetTemp() {
        return targetTemp;
    }

    public Temp getPassiveCoolingThresholdTemp() {
        return passiveCoolingThresholdTemp;
    }

    public void setPassiveCoolingThresholdTemp(Temp passiveCoolingThresholdTemp) {
        this.passiveCoolingThresholdTemp = passiveCoolingThresholdTemp;
    }

    public Temp getCurrentTemp() {
        return currentTemp;
    }

    /**
     * Returns the live map rather than a copy, so callers that modify it change this room's
     * defaults.
     */
    public Map<HeatingOperationMode, Temp> getConfiguredOperationModes() {
        return defaultTemps;
    }

    public int getFollowingRoomId() {
        return followingRoomId;
    }

    public boolean isReferenceRoom() {
        return isReferenceRoom;
    }

    public boolean isManualMode() {
        return manualMode;
    }

    /**
     * Lets the UI flip manual mode without changing the controller mode; a later
     * withControllerMode call resets it.
     */
    public void setManualMode(boolean isChecked) {
        manualMode = isChecked;
    }

    public Humidity getHumidity() {
        return humidity;
    }

    public Integer getSelectedRoomVentilationMode() {
        return selectedRoomVentilationMode;
    }

    public Room withSelectedRoomVentilationMode(Integer selectedRoomVentilationMode) {
        this.selectedRoomVentilationMode = selectedRoomVentilationMode;
        return this;
    }

    public Integer getSelectedRoomAirRecirculationMode() {
        return selectedRoomAirRecirculationMode;
    }

    public Room withSelectedRoomAirRecirculationMode(Integer selectedRoomAirRecirculationMode) {
        this.selectedRoomAirRecirculationMode = selectedRoomAirRecirculationMode;
        return this;
    }

    /**
     * Visible when heating or cooling applies, or when any ventilation or air recirculation mode
     * is selected; e.g. a PID room whose current temperature is NaN, with no passive cooling and
     * no ventilation selection, is hidden.
     */
    public boolean isRoomVisible() {
        return isHeatingOrCoolingValid() || isRoomVentilationOrAirRecirculationValid();
    }

    private boolean isRoomVentilationOrAirRecirculationValid() {
        return (selectedRoomVentilationMode != null) || (selectedRoomAirRecirculationMode != null);
    }

    private boolean isHeatingOrCoolingValid() {
        // Passive cooling support alone is enough; otherwise the controller mode must be valid and
        // the room must support heating or active cooling.
        return (isHeatingControllerModeValid() && (isHeatingSupported() || isActiveCoolingSupported())) ||
                isPassiveCoolingSupported();
    }

    private boolean isHeatingControllerModeValid() {
        // PID and OFF also need a non-NaN current temperature, while ZONE_FOLLOWER, FIXED_OFFSET
        // and MANUAL count regardless; UNKNOWN or any other mode is invalid, and currentTemp is
        // read only for PID and OFF.
        return ((controllerMode == HeatingControllerMode.PID && currentTemp.isValid()) ||
                controllerMode == HeatingControllerMode.ZONE_FOLLOWER ||
                controllerMode == HeatingControllerMode.FIXED_OFFSET ||
                controllerMode == HeatingControllerMode.MANUAL ||
                (controllerMode == HeatingControllerMode.OFF && currentTemp.isValid()));
    }

    /**
     * Scalar fields, enums, and the Temp and Humidity references are assigned directly, while the
     * default temperature map gets a fresh copy of each entry, so editing the copy's map leaves
     * this room's map intact.
     */
    public Room copy() {
        Room result = new Room(this.roomId, this.roomName);

        result.controllerState = this.controllerState;
        result.manualControlSupported = this.manualControlSupported;
        result.controllerMode = this.controllerMode;
        result.operationMode = this.operationMode;
        result.passiveCoolingState = this.passiveCoolingState;
        result.activeCoolingSupported = this.activeCoolingSupported;
        result.passiveCoolingSupported = this.passiveCoolingSupported;
        result.heatingSupported = this.heatingSupported;
        result.targetTemp = this.targetTemp;
        result.passiveCoolingThresholdTemp = this.passiveCoolingThresholdTemp;
        result.currentTemp = this.currentTemp;
        for (Map.Entry<HeatingOperationMode, Temp> entry : this.defaultTemps.entrySet()) {
            result.defaultTemps.put(entry.getKey(), entry.getValue().copy());
        }
        result.followingRoomId = this.followingRoomId;
        result.isReferenceRoom = this.isReferenceRoom;
        result.manualMode = this.manualMode;
        result.humidity = this.humidity;
        result.selectedRoomVentilationMode = this.selectedRoomVentilationMode;
        result.selectedRoomAirRecirculationMode = this.selectedRoomAirRecirculationMode;
        result.sortingPos = this.sortingPos;

        return result;
    }
}
