/*
 * Adds no fields to BaseEvent; its type alone is the signal.
 */
package com.galterel.heating.events;

public class SetVentilationModeEvent extends BaseEvent {
}
