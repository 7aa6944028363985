/*
 * Carries the heating operation mode that was set, fixed at construction and read through getMode.
 */
package com.galterel.heating.events;

import com.galterel.heating.domain.HeatingOperationMode;

public class SetOperationModeEvent extends BaseEvent {

    private final HeatingOperationMode mode;

    public SetOperationModeEvent(HeatingOperationMode mode) {
        this.mode = mode;
    }

    public HeatingOperationMode getMode() {
        return mode;
    }
}
