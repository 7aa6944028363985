package com.galterel.heating.events;

/**
 * Signals the lack of connectivity
 */
public class NoConnectivityEvent {
}
