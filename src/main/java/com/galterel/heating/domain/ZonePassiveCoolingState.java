package com.galterel.heating.domain;

/**
 * Zone passive cooling state.
 */
public enum ZonePassiveCoolingState {

  /**
   * Passive cooling enabled (in this zone).
   */
  ENABLED,
  /**
   * Passive cooling disabled (in this zone).
   */
  DISABLED,
  /**
   * Zone passive cooling state unknown.
   */
  UNKNOWN

}
