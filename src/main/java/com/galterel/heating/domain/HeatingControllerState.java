package com.galterel.heating.domain;

/**
 * States for heating controller, used for state information.
 */
public enum HeatingControllerState {
  /**
   * EXBACKUP is external control running without weather data. EMERGENCY means no sensor data at
   * all.
   */
  UNKNOWN,              // unknown state

  INTERNAL,             // internal control (internal temperature sensor)
  EXTERNAL,             // external control (weather information)
  EXBACKUP,             // external control, but weather information not available
  EMERGENCY             // no sensor data available
}
