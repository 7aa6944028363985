package com.galterel.heating.domain;

/**
 * Manual setting state for Heater/Cooler mode.
 */
public enum ManualSettingState {

  /**
   * State for auto/one-touch mode, the boundary in respect to target temperature control heating/cooling.
   */
  AUTO,

  /**
   * State of forced heating.
   */
  FORCED_HEATING,

  /**
   * State of forced cooling.
   */
  FORCED_COOLING,

  /**
   * State of off.
   */
  OFF,
  /**
   * Default state.
   */
  UNKNOWN

}
