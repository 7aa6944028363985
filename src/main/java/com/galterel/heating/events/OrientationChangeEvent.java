package com.galterel.heating.events;

/**
 * Signals change of device orientation
 */
public class OrientationChangeEvent {
}
