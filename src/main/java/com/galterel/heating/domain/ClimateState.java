package com.galterel.heating.domain;

/**
 * Active, Passive and Off states for Climate.
 */
public enum ClimateState {
  /**
   * Passive cooling is enabled.
   */
  PASSIVE_COOLING,
  /**
   * Active cooling is enabled.
   */
  ACTIVE_COOLING,
  /**
   * Active and passive cooling is enabled.
   */
  PASSIVE_AND_ACTIVE_COOLING,
  /**
   * Heating.
   */
  HEATING,
  /**
   * Climate is off.
   */
  OFF,
  /**
   * Climate is in error state.
   */
  ERROR,
  /**
   * Climate state is unknown.
   */
  UNKNOWN;

  /**
   * Which heating or cooling icon to show. NONE_ICON means neither is drawn.
   */
  public enum HeatingCoolingIndicator {
    NONE_ICON,
    HEATING_ICON,
    COOLING_ICON
  }

}
