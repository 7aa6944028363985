package com.galterel.heating.domain;

/**
 * Measurement types.
 */
public enum MeasurementType {

  /**
   * Local temperature measurement.
   */
  TEMPERATURE,
  /**
   * Target temperature (of app, or given schedule)
   */
  TARGET_TEMPERATURE,
  /**
   * Humidity.
   */
  HUMIDITY,
  /**
   * Carbon Dioxide.
   */
  CO2

}
