package com.galterel.heating.domain;

/**
 * Reordering the constants changes ordinal() and values() order for every caller that depends on
 * them.
 */
public enum HeatingControllerMode {

  /**
   * Controller is in this unknown status.
   */
  UNKNOWN,
  /**
   * Controller is switched off (no heating happens right now):
   */
  OFF,
  /**
   * Controller runs with PID mode
   */
  PID,
  /**
   * Controller runs with fixed offset
   */
  FIXED_OFFSET,
  /**
   * Controller runs with zone follower.
   */
  ZONE_FOLLOWER,
  /**
   * Controller runs with manual mode.
   */
  MANUAL
}
