package com.galterel.heating.domain;

/**
 * Intervals for history update types.
 */
public enum Interval {

  /**
   * 5 minutes history.
   */
  FIVE_MINUTES(5 * 60 * 1000),
  /**
   * 1 hour history.
   */
  ONE_HOUR(60 * 60 * 1000),
  /**
   * 1 day history.
   */
  ONE_DAY(24 * 60 * 60 * 1000),
  /**
   * 1 week / 7 day history.
   */
  ONE_WEEK(7 * 24 * 60 * 60 * 1000);


  /**
   * The constants are computed in int arithmetic before widening to long. ONE_WEEK is 604,800,000
   * ms, which fits below the int limit of 2,147,483,647. Spans above about 24.8 days would
   * overflow unless written with a long literal.
   */
  private final long intervalInMillis;

  Interval(long intervalInMillis) {
    this.intervalInMillis = intervalInMillis;
  }

  public long inMillis() {
    return intervalInMillis;
  }

}
