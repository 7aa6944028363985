/*
 * Carries a snapshot of an apartment's heating and cooling information. It is built either from a
 * room list plus chained with... setters, or from an error code that fills every field with
 * UNKNOWN or ERROR defaults. Each with... setter changes this instance and returns it, so calls
 * can be chained. withHeatingState derives the overall climate state from the heating and cooling
 * states. getHeatingCoolingIndicatorState derives an icon from the stored active-cooling flag, the
 * manual setting state and those same two states, and getRooms hands out filtered copies of the
 * stored rooms.
 */
package com.galterel.heating.events;

import com.galterel.heating.domain.ClimateState;
import com.galterel.heating.domain.CoolingState;
import com.galterel.heating.domain.HeatingOperationMode;
import com.galterel.heating.domain.HeatingState;
import com.galterel.heating.domain.ManualSettingState;
import com.galterel.heating.domain.WeatherCondition;
import com.galterel.heating.dto.Room;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

public class ApartmentHeatingInformationChangedEvent extends BoostPollingEvent {

    /**
     * Error code constant with value 10; other events in this package define constants with the
     * same number, so the code only has meaning together with the event type.
     */
    public static final int ERROR_SERVER_FAILURE = 10;

    private boolean centralHeatingSupportsActiveCooling;
    private boolean centralHeatingSupportsPassiveCooling;
    private boolean coolingModeNotUsedDuringAbsence;
    /**
     * Held as passed in, not copied; getRooms reads from it.
     */
    private final List<Room> rooms;
    private HeatingState heatingState;
    private CoolingState coolingState;
    private HeatingOperationMode apartmentStandardMode;
    private Date returnTimeUTC;
    private boolean isAway;
    private boolean isHoliday;
    private ClimateState climateState;
    private boolean modeNotUsedDuringAbsence;
    private ManualSettingState manualSettingState;
    private WeatherCondition weatherCondition;
    private boolean apartmentHasVentilationDevices;

    /**
     * Keeps the given list itself; every other field stays at its Java default (false, or null for
     * enums and the date) until a with... setter runs, so getters may return null.
     */
    public ApartmentHeatingInformationChangedEvent(List<Room> rooms) {
        this.rooms = rooms;
    }

    /**
     * Error path: an empty room list, UNKNOWN states and mode, ERROR climate state, and the
     * active-cooling flag left false, so getHeatingCoolingIndicatorState gives NONE_ICON.
     */
    public ApartmentHeatingInformationChangedEvent(int error) {
        super(error);
        this.rooms = Lists.newArrayList();
        this.heatingState = HeatingState.UNKNOWN;
        this.coolingState = CoolingState.UNKNOWN;
        this.apartmentStandardMode = HeatingOperationMode.UNKNOWN;
        this.returnTimeUTC = null;
        this.isAway = false;
        this.isHoliday = false;
        this.climateState = ClimateState.ERROR;
        this.modeNotUsedDuringAbsence = false;
        this.manualSettingState = ManualSettingState.UNKNOWN;
        this.weatherCondition = WeatherCondition.UNKNOWN;
        this.apartmentHasVentilationDevices = false;
    }

    public List<Room> getRooms(boolean includeRoom0) {
        final List<Room> result = Lists.newArrayList();
        for (Room room : rooms) {
            // && binds tighter than ||, so hidden rooms are always skipped and room 0 is skipped
            // only when includeRoom0 is false. Example: rooms 0 and 3 visible, 5 hidden; false
            // gives [3], true gives [0, 3].
            if (room.getRoomId() == 0 && !includeRoom0 || !room.isRoomVisible()) {
                continue;
            }
            // Each entry is the room's copy(), and the result list is new on every call.
            result.add(room.copy());
        }
        return result;
    }

    public ClimateState.HeatingCoolingIndicator getHeatingCoolingIndicatorState() {
        final ClimateState.HeatingCoolingIndicator result;

        // Reads the stored support flag, not the one passed to withHeatingState; a null or
        // non-AUTO manual setting gives NONE_ICON.
        if (isCentralHeatingSupportsActiveCooling() && getManualSettingState() == ManualSettingState.AUTO) {
            // Heating is checked first, so with both ENABLED this returns HEATING_ICON.
            if (heatingState == HeatingState.ENABLED) {
                result = ClimateState.HeatingCoolingIndicator.HEATING_ICON;
            } else {
                if (coolingState == CoolingState.ENABLED) {
                    result = ClimateState.HeatingCoolingIndicator.COOLING_ICON;
                } else {
                    // neither heating nor cooling enabled -> no icon
                    result = ClimateState.HeatingCoolingIndicator.NONE_ICON;
                }
            }
        } else {
            result = ClimateState.HeatingCoolingIndicator.NONE_ICON;
        }

        return result;
    }

    public boolean isCentralHeatingSupportsActiveCooling() {
        return centralHeatingSupportsActiveCooling;
    }

    public ApartmentHeatingInformationChangedEvent withCentralHeatingSupportsActiveCooling(boolean centralHeatingSupportsActiveCooling) {

        this.centralHeatingSupportsActiveCooling = centralHeatingSupportsActiveCooling;
        return this;
    }

    public boolean isCentralHeatingSupportsPassiveCooling() {
        return centralHeatingSupportsPassiveCooling;
    }

    public ApartmentHeatingInformationChangedEvent withCentralHeatingSupportsPassiveCoolingMode(boolean centralHeatingSupportsPassiveCooling) {
        this.centralHeatingSupportsPassiveCooling = centralHeatingSupportsPassiveCooling;
        return this;
    }

    public HeatingOperationMode getApartmentStandardMode() {
        return apartmentStandardMode;
    }

    public ApartmentHeatingInformationChangedEvent withApartmentStandardMode(HeatingOperationMode apartmentStandardMode) {
        this.apartmentStandardMode = apartmentStandardMode;
        return this;
    }

    public Date getReturnTimeUTC() {
        return returnTimeUTC;
    }

    public ApartmentHeatingInformationChangedEvent withReturnTimeUTC(Date returnTimeUTC) {
        this.returnTimeUTC = returnTimeUTC;
        return this;
    }

    public boolean isAway() {
        return isAway;
    }

    public ApartmentHeatingInformationChangedEvent WithIsAway(boolean isAway) {
        this.isAway = isAway;
        return this;
    }

    public boolean isHoliday() {
        return isHoliday;
    }

    public ApartmentHeatingInformationChangedEvent WithIsHoliday(boolean isHoliday) {
        this.isHoliday = isHoliday;
        return this;
    }

    public ClimateState getClimateState() {
        return climateState;
    }

    /**
     * The two support flags come only from the arguments; the stored flags are not changed here.
     * Example: active only, heating DISABLED, cooling ENABLED gives ACTIVE_COOLING; heating
     * UNKNOWN with cooling DISABLED stays UNKNOWN.
     */
    public ApartmentHeatingInformationChangedEvent withHeatingState(boolean centralHeatingSupportsActiveCooling, boolean centralHeatingSupportsPassiveCooling, HeatingState heating, CoolingState cooling) {
        heatingState = heating;
        coolingState = cooling;
        // Stays the result when no rule below matches, such as cooling ENABLED with no cooling
        // support.
        climateState = ClimateState.UNKNOWN;

        // Both ENABLED at once yields ERROR and skips every other rule.
        if (heating == HeatingState.ENABLED && cooling == CoolingState.ENABLED) {
            climateState = ClimateState.ERROR;
        } else {
            if (centralHeatingSupportsActiveCooling && centralHeatingSupportsPassiveCooling) {
                if (cooling == CoolingState.ENABLED) {
                    climateState = ClimateState.PASSIVE_AND_ACTIVE_COOLING;
                }
            } else if (centralHeatingSupportsActiveCooling) {
                if (cooling == CoolingState.ENABLED) {
                    climateState = ClimateState.ACTIVE_COOLING;
                }
            } else if (centralHeatingSupportsPassiveCooling) {
                if (cooling == CoolingState.ENABLED) {
                    climateState = ClimateState.PASSIVE_COOLING;
                }
            }

            // A cooling result above needs cooling ENABLED, which HEATING here and OFF both
            // exclude, so this later step never overwrites a cooling state.
            if (heating == HeatingState.ENABLED) {
                climateState = ClimateState.HEATING;
            } else if (heating == HeatingState.DISABLED && cooling == CoolingState.DISABLED) {
                climateState = ClimateState.OFF;
            }
        }

        return this;
    }

    public boolean isModeNotUsedDuringAbsence() {
        return modeNotUsedDuringAbsence;
    }

    public ApartmentHeatingInformationChangedEvent withModeNotUsedDuringAbsence(boolean modeNotUsedDuringAbsence) {
        this.modeNotUsedDuringAbsence = modeNotUsedDuringAbsence;
        return this;
    }

    public ApartmentHeatingInformationChangedEvent withCoolingModeNotUsedDuringAbsence(boolean coolingModeNotUsedDuringAbsence) {
        this.coolingModeNotUsedDuringAbsence = coolingModeNotUsedDuringAbsence;
        return this;
    }

    public boolean isCoolingModeNotUsedDuringAbsence() {
        return coolingModeNotUsedDuringAbsence;
    }

    public WeatherCondition getWeatherCondition() {
        return weatherCondition;
    }

    public ApartmentHeatingInformationChangedEvent withWeatherCondition(WeatherCondition weatherCondition) {
        this.weatherCondition = weatherCondition;
        return this;
    }

    public boolean isApartmentHasVentilationDevices() {
        return apartmentHasVentilationDevices;
    }

    public ApartmentHeatingInformationChangedEvent withApartmentHasVentilationDevices(boolean hasApartmentVentilationDevices) {
        this.apartmentHasVentilationDevices = hasApartmentVentilationDevices;
        return this;
    }

    public ManualSettingState getManualSettingState() {
        return manualSettingState;
    }

    public ApartmentHeatingInformationChangedEvent withManualSettingState(ManualSettingState manualSettingState) {
        this.manualSettingState = manualSettingState;
        return this;
    }

    public HeatingState getHeatingState() {
        return heatingState;
    }

    public CoolingState getCoolingState() {
        return coolingState;
    }
}
