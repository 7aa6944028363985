/*
 * Immutable reading from one sensor source: its type, a unit code, and the average, minimum and
 * maximum of the values, used as the measurement payload of HistoryItem.
 */
package com.galterel.heating.dto;

import com.galterel.heating.domain.MeasurementType;
import com.galterel.heating.domain.SensorType;

public class Measurement {
    public final SensorType measurementSource;
    public final MeasurementType measurementType;
    /**
     * Kept as a raw int code; no mapping to a unit is done here.
     */
    public final int measurementUnit;
    public final float measurementValueAvg;
    public final float measurementValueMin;
    public final float measurementValueMax;

    public Measurement(SensorType measurementSource, MeasurementType measurementType,
            int measurementUnit, float measurementValueAvg, float measurementValueMin, float measurementValueMax) {
        super();
        this.measurementSource = measurementSource;
        this.measurementType = measurementType;
        this.measurementUnit = measurementUnit;
        this.measurementValueAvg = measurementValueAvg;
        this.measurementValueMin = measurementValueMin;
        this.measurementValueMax = measurementValueMax;
    }
}
