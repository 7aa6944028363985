/*
 * Carries a room id and whether passive cooling should be enabled for it, both fixed at
 * construction.
 */
package com.galterel.heating.events;

public class SetPassiveCoolingState extends BaseEvent {

    private final int roomId;
    private final boolean enablePassiveCooling;

    public SetPassiveCoolingState(int roomId, boolean enablePassiveCooling) {

        this.roomId = roomId;
        this.enablePassiveCooling = enablePassiveCooling;
    }
}
