package com.galterel.heating.domain;

/**
 * UNKNOWN means the heating state has not been determined. It must not be read as disabled.
 */
public enum HeatingState {

  /**
   * Heating is enabled.
   */
  ENABLED,
  /**
   * Heating is disabled.
   */
  DISABLED,
  /**
   * Heating state is unknown.
   */
  UNKNOWN

}
