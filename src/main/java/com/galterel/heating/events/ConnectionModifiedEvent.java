package com.galterel.heating.events;

/**
 * Signals a connection modification
 */
public class ConnectionModifiedEvent {
}
