package com.galterel.heating.domain;

/**
 * UNKNOWN means the cooling state has not been determined. It must not be read as disabled.
 */
public enum CoolingState {

  /**
   * Cooling is enabled.
   */
  ENABLED,
  /**
   * Cooling is disabled.
   */
  DISABLED,
  /**
   * Cooling state is unknown.
   */
  UNKNOWN
}
