/*
 * Wraps a HeatingOperationMode so it can be carried as the operation-mode payload of HistoryItem.
 */
package com.galterel.heating.dto;

import com.galterel.heating.domain.HeatingOperationMode;

public class HistoricOperationMode {
    public final HeatingOperationMode operationMode;

    public HistoricOperationMode(HeatingOperationMode operationMode) {
        this.operationMode = operationMode;
    }
}
