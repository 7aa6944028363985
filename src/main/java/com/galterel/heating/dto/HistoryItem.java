/*
 * Pairs a timestamp and graph type with one payload, either a Measurement or a
 * HistoricOperationMode, checked against the payload class the graph type declares. Callers test
 * isMeasurement or isOperationMode before reading the matching getter, and order items with the
 * two date comparators.
 */
package com.galterel.heating.dto;

import com.galterel.heating.domain.GraphType;

import java.util.Comparator;
import java.util.Date;

public class HistoryItem {
    /**
     * Ascending by measurementTime, so earlier items come first.
     */
    public static final Comparator<HistoryItem> DATE_COMPARATOR_OLD_TO_YOUNG = new Comparator<HistoryItem>() {
        @Override
        public int compare(HistoryItem lhs, HistoryItem rhs) {
            return lhs.measurementTime.compareTo(rhs.measurementTime);
        }
    };
    /**
     * Arguments are swapped relative to the ascending comparator, so the newest item comes first.
     */
    public static final Comparator<HistoryItem> DATE_COMPARATOR_YOUNG_TO_OLD = new Comparator<HistoryItem>() {
        @Override
        public int compare(HistoryItem lhs, HistoryItem rhs) {
            return rhs.measurementTime.compareTo(lhs.measurementTime);
        }
    };

    public final Date measurementTime;
    private final GraphType graphType;
    private final Measurement measurement;
    private final HistoricOperationMode operationMode;

    public HistoryItem(GraphType graphType, Date measurementTime, com.galterel.heating.dto.Measurement measurement) {
        super();
        // Rejects a graph type whose declared input class is not Measurement, so a measurement
        // never sits under an operation-mode graph; the other payload field stays null.
        if (graphType.getInputDataType() != Measurement.class) {
            throw new RuntimeException("Payload doesn't match.");
        }
        this.graphType = graphType;
        this.measurementTime = measurementTime;
        this.measurement = measurement;
        operationMode = null;
    }

    public HistoryItem(GraphType graphType, Date measurementTime, HistoricOperationMode operationMode) {
        super();
        // Mirror of the measurement check; here the measurement field is left null.
        if (graphType.getInputDataType() != HistoricOperationMode.class) {
            throw new RuntimeException("Payload doesn't match.");
        }
        this.graphType = graphType;
        this.measurementTime = measurementTime;
        measurement = null;
        this.operationMode = operationMode;
    }

    public boolean isOperationMode() {
        return operationMode != null;
    }

    public HistoricOperationMode getOperationMode() {
        return operationMode;
    }

    public boolean isMeasurement() {
        return measurement != null;
    }

    public Measurement getMeasurement() {
        return measurement;
    }

    public GraphType getGraphType() {
        return graphType;
    }
}
