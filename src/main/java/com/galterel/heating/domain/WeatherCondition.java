package com.galterel.heating.domain;

import com.galterel.heating.R;

/**
 * Weather condition enumeration for different weather icons to use.
 */
public enum WeatherCondition {
  /**
   * Broken clouds.
   */
  BROKEN_CLOUDS(R.drawable.weather_broken_clouds),

  /**
   * Cold.
   */
  COLD(R.drawable.weather_cold),

  /**
   * Drizzle.
   */
  DRIZZLE(R.drawable.weather_drizzle),

  /**
   * Few clouds.
   */
  FEW_CLOUDS(R.drawable.weather_few_clouds),

  /**
   * Weather with low vision for long/short times.
   */
  FOG(R.drawable.weather_fog),

  /**
   * Haze.
   */
  HAZE(R.drawable.weather_haze),

  /**
   * Heavy rain.
   */
  HEAVY_RAIN(R.drawable.weather_heavy_rain),

  /**
   * Light rain.
   */
  LIGHT_RAIN(R.drawable.weather_light_rain),

  /**
   * Rain & snow.
   */
  RAIN_AND_SNOW(R.drawable.weather_rain_and_snow),

  /**
   * Snow.
   */
  SNOW(R.drawable.weather_snow),

  /**
   * Sun.
   */
  SUNNY(R.drawable.weather_sunny),

  /**
   * Thunderstorm.
   */
  TUNDERSTORM(R.drawable.weather_thunderstorm),

  /**
   * Windy.
   */
  WINDY(R.drawable.weather_windy),

  /**
   * Covered sky
   */
  OVERCAST(R.drawable.weather_overcast),

  /**
   * Unknown weather condition.
   */
  UNKNOWN(R.drawable.weather_unknown);

  /**
   * Icon resource id.
   */
  private int iconResId;

  /**
   * Each condition is bound to exactly one drawable. Only this constructor assigns the icon.
   */
  private WeatherCondition(int iconResId) {
    this.iconResId = iconResId;
  }

  /**
   * Never zero for a declared constant, since each one is given an R.drawable id. UNKNOWN has its
   * own icon.
   */
  public int getIconResId() {
    return iconResId;
  }

}
