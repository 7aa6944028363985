/*
 * Carries measurement history as lists of items grouped under integer keys, with the interval
 * granularity they belong to, or an error code.
 */
package com.galterel.heating.events;

import com.galterel.heating.domain.Interval;
import com.galterel.heating.dto.HistoryItem;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public class MeasurementHistoryReceivedEvent extends BaseEvent {

    private final Map<Integer, List<HistoryItem>> measurements;
    private final Interval granularity;

    public MeasurementHistoryReceivedEvent(Map<Integer, List<HistoryItem>> measurements, Interval granularity) {
        this.measurements = measurements;
        this.granularity = granularity;
    }

    /**
     * Error path gives an empty map but a null granularity, so check getMeasurementGranularity for
     * null.
     */
    public MeasurementHistoryReceivedEvent(int error) {
        super(error);
        this.measurements = Maps.newHashMap();
        this.granularity = null;
    }

    /**
     * Returns the stored map itself, not a copy.
     */
    public Map<Integer, List<HistoryItem>> getMeasurements() {
        return measurements;
    }

    public Interval getMeasurementGranularity() {
        return granularity;
    }
}
