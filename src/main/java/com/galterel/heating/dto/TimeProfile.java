/*
 * Schedule entry for one zone at a given time, with recurrence, disabled flag, metadata and the
 * operation mode it sets; recurrence and disabled stay mutable while the rest is fixed at
 * construction.
 */
package com.galterel.heating.dto;

import com.galterel.heating.domain.HeatingOperationMode;

import java.util.Date;

public class TimeProfile {
    public final int zoneId;
    public final String id;
    public final Date time;
    public int recurrence;
    public boolean disabled;
    public final String metadata;
    public final boolean resettingMode;
    public final HeatingOperationMode heatingOperationMode;

    public TimeProfile(int zoneId, String id, Date time, int recurrence, boolean disabled, String metadata, boolean resettingMode, HeatingOperationMode heatingOperationMode) {
        this.zoneId = zoneId;
        this.id = id;
        this.time = time;
        this.recurrence = recurrence;
        this.disabled = disabled;
        this.metadata = metadata;
        this.resettingMode = resettingMode;
        this.heatingOperationMode = heatingOperationMode;
    }

    /**
     * Field-by-field copy; the Date is shared rather than cloned, and the copy's recurrence and
     * disabled can be changed independently of the source.
     */
    public TimeProfile(TimeProfile copyFrom) {
        this.zoneId = copyFrom.zoneId;
        this.id = copyFrom.id;
        this.time = copyFrom.time;
        this.recurrence = copyFrom.recurrence;
        this.disabled = copyFrom.disabled;
        this.metadata = copyFrom.metadata;
        this.resettingMode = copyFrom.resettingMode;
        this.heatingOperationMode = copyFrom.heatingOperationMode;
    }
}
