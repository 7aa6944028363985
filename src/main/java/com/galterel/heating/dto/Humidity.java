/*
 * Immutable relative humidity value, with NaN marking a missing reading; callers derive new
 * instances through create, withNewValue or copy and render it as a percent string.
 */
package com.galterel.heating.dto;

import com.galterel.heating.App;
import com.galterel.heating.R;
import com.galterel.heating.ui.helper.NumberFormatter;

import java.io.Serializable;

public class Humidity implements Serializable {
    private static final long serialVersionUID = 1L;

    private final float value;

    public static Humidity create(float humidityValue) {
        return new Humidity(humidityValue);
    }

    private Humidity(float value) {
        this.value = value;
    }

    public Humidity withNewValue(float value) {
        return new Humidity(value);
    }

    public Humidity copy() {
        return new Humidity(value);
    }

    /**
     * NaN is the only invalid value; any other float, even one outside 0 to 100, counts as valid.
     */
    public boolean isValid() {
        return !Float.isNaN(value);
    }

    public float getValue() {
        return value;
    }

    /**
     * Returns the value of this humidity as a formatted string with %. When the value is invalid,
     * an empty value is returned.
     */
    public String getFormattedValue() {
        // Invalid readings show the empty string resource instead of a NaN percent.
        if (!isValid()) {
            return App.getInstance().getString(R.string.empty);
        }

        return App.getInstance().getString(R.string.percent, NumberFormatter.formatPercent(value));
    }

    @Override
    public String toString() {
        return "Humidity [value=" + value + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same bit pattern as equals, so equal objects hash alike.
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
        Humidity other = (Humidity) obj;
        // Comparing bit patterns makes two NaN humidities equal and keeps 0.0f and -0.0f apart,
        // matching hashCode.
        if (Float.floatToIntBits(value) != Float.floatToIntBits(other.value))
            return false;
        return true;
    }
}
