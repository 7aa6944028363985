/*
 * Carries one room's details, or an error code with no room, and picks the heating or cooling icon
 * for that room.
 */
package com.galterel.heating.events;

import com.galterel.heating.domain.ClimateState;
import com.galterel.heating.domain.HeatingOperationMode;
import com.galterel.heating.dto.Room;

public class RoomDetailsEvent extends BoostPollingEvent {
    /**
     * Error code constant with value 10, the same number other events here use for their own
     * errors.
     */
    public static final int ERROR_CLOUD = 10;

    private final Room room;

    public RoomDetailsEvent(Room room) {
        this.room = room;
    }

    /**
     * room is null on this path; getHeatingCoolingIndicatorState handles that with NONE_ICON.
     */
    public RoomDetailsEvent(int error) {
        super(error);
        this.room = null;
    }

    public Room getRoom() {
        return room;
    }

    public ClimateState.HeatingCoolingIndicator getHeatingCoolingIndicatorState() {
        final ClimateState.HeatingCoolingIndicator result;

        if (room == null) {
            result = ClimateState.HeatingCoolingIndicator.NONE_ICON;
        } else if (room.isHeatingSupported() && room.isActiveCoolingSupported()) {
            final HeatingOperationMode operationMode = room.getOperationMode();
            if (operationMode.isActiveCoolingState()) {
                result = ClimateState.HeatingCoolingIndicator.COOLING_ICON;
            } else {
                result = ClimateState.HeatingCoolingIndicator.HEATING_ICON;
            }
        } else {
            // room does not support both heating and active cooling -> no icon
            result = ClimateState.HeatingCoolingIndicator.NONE_ICON;
        }

        return result;
    }
}
