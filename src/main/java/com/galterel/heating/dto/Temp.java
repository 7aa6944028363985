/*
 * Immutable value that is either a temperature in Celsius or a control value shown as a percent,
 * with NaN meaning no value. create picks which raw reading to show from the controller state and
 * mode, and getFormattedValue renders it with the matching unit.
 */
package com.galterel.heating.dto;

import com.galterel.heating.App;
import com.galterel.heating.R;
import com.galterel.heating.domain.HeatingControllerMode;
import com.galterel.heating.domain.HeatingControllerState;
import com.galterel.heating.domain.HeatingOperationMode;
import com.galterel.heating.ui.helper.NumberFormatter;

import java.io.Serializable;

public class Temp implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Shared NaN placeholders: one reads as a temperature, the other as a percent, so
     * isControlValue stays meaningful even without a value.
     */
    public static final Temp NONE_CELSIUS = new Temp(Float.NaN, false);
    public static final Temp NONE_PERCENT = new Temp(Float.NaN, true);

    private final float value;
    private final boolean isControlValue;

    public static Temp create(HeatingControllerState controllerState, HeatingControllerMode controllerMode, HeatingOperationMode operationMode, boolean isReferenceRoom,
                              float tempValue, float controlValue, float controlOffset) {

        // EMERGENCY overrides every mode and yields no value; otherwise the mode picks the
        // reading: OFF and PID show tempValue as Celsius, ZONE_FOLLOWER shows controlOffset and
        // MANUAL shows controlValue as a percent.
        if (controllerState == HeatingControllerState.EMERGENCY) {
            return NONE_CELSIUS;
        } else {
            if (controllerMode == HeatingControllerMode.OFF) {
                return new Temp(tempValue, false);
            } else if (controllerMode == HeatingControllerMode.ZONE_FOLLOWER) {
                return new Temp(controlOffset, true);
            } else if (controllerMode == HeatingControllerMode.MANUAL) {
                return new Temp(controlValue, true);
            } else if (controllerMode == HeatingControllerMode.PID) {
                return new Temp(tempValue, false);
            } else if (controllerMode == HeatingControllerMode.FIXED_OFFSET) {
                // For FIXED_OFFSET the reference room gets an empty percent value and every other
                // room gets its controlValue; e.g. isReferenceRoom false with controlValue 40
                // gives a control Temp of 40.
                if (isReferenceRoom) {
                    return NONE_PERCENT;
                } else {
                    return new Temp(controlValue, true);
                }
            } else {
                // any other controller mode
                return Temp.NONE_CELSIUS;
            }
        }
    }

    public static Temp temperature(float val) {
        return new Temp(val, false);
    }

    public static Temp controlValue(float val) {
        return new Temp(val, true);
    }

    private Temp(float value, boolean isControlValue) {
        this.value = value;
        this.isControlValue = isControlValue;
    }

    /**
     * Keeps the kind, temperature or control value, and replaces only the number.
     */
    public Temp withNewValue(float value) {
        return new Temp(value, isControlValue);
    }

    public Temp copy() {
        return new Temp(value, isControlValue);
    }

    public boolean isValid() {
        return !Float.isNaN(value);
    }

    public boolean isControlValue() {
        return isControlValue;
    }

    public float getValue() {
        return value;
    }

    /**
     * Returns the value of this temperature as a formatted string with the corresponding
     * unit suffix. When the temperature is invalid, an empty value is returned.
     */
    public String getFormattedValue() {
        String targetValueString;
        if (!isValid()) {
            return App.getInstance().getString(R.string.empty);
        } else if (isControlValue) {
            targetValueString = NumberFormatter.formatPercent(value);
            return App.getInstance().getString(R.string.percent, targetValueString);
        } else {
            // Without this, very small negative values would be displayed as -0.0.
            final boolean isVerySmallNegative = value < 0 && value >= -0.05f;
            // E.g. -0.03f lies in [-0.05, 0) and is formatted as 0, while -0.06f keeps its sign.
            targetValueString = NumberFormatter.formatCelsius(isVerySmallNegative ? 0 : value);
            return App.getInstance().getString(R.string.celsius, targetValueString);
        }
    }

    @Override
    public String toString() {
        return "Temp [isControlValue=" + isControlValue + ", value=" + value + "]";
    }
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false; combined with the
        // value's bit pattern this matches equals.
        result = prime * result + (isControlValue ? 1231 : 1237);
        result = prime * result + Float.floatToIntBits(value);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Temp other = (Temp) obj;
        if (isControlValue != other.isControlValue)
            return false;
        // Comparing bit patterns treats two NaN values as equal, so NONE_CELSIUS equals any NaN
        // temperature Temp but never NONE_PERCENT, since the flag check fails first.
        if (Float.floatToIntBits(value) != Float.floatToIntBits(other.value))
            return false;
        return true;
    }
}
