/*
 * Carries a called scene: zone id, group number and scene number, the last as a long; it has no
 * error constructor.
 */
package com.galterel.heating.events;

public class SceneCalledEvent extends BaseEvent {

    private final int zoneId;
    private final int groupNumber;
    private final long sceneNumber;

    public SceneCalledEvent(int zoneId, int groupNumber, long sceneNumber) {
        this.zoneId = zoneId;
        this.groupNumber = groupNumber;
        this.sceneNumber = sceneNumber;
    }

    public int getZoneId() {
        return zoneId;
    }

    public int getGroupNumber() {
        return groupNumber;
    }

    public long getSceneNumber() {
        return sceneNumber;
    }
}
