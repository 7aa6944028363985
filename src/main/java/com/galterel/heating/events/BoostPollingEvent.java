/*
 * Base for polled events; both constructors defer to BaseEvent, one passing an error code.
 */
package com.galterel.heating.events;

public class BoostPollingEvent extends BaseEvent {
    public BoostPollingEvent() {
    }

    public BoostPollingEvent(int error) {
        super(error);
    }
}
