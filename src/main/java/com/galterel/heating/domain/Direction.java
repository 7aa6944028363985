package com.galterel.heating.domain;

/**
 * Direction to target and start, or between direction.
 */
public enum Direction {
  /**
   * Move back to start.
   */
  BACKWARD,
  /**
   * Move from start to target.
   */
  FORWARD,
  /**
   * Combination of forward and backward as single command.
   */
  BOTH
}
