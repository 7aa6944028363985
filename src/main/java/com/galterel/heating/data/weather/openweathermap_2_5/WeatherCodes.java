/*
 * Maps the numeric weather condition ids of the OpenWeatherMap 2.5 API to the app's
 * WeatherCondition icon groups. The int constants name each id and serve as case labels in
 * getWeatherConditionForCode, which folds them into a few groups and returns UNKNOWN for any id it
 * does not list. The class has no state, so the constants and the static method are used without
 * an instance.
 */
package com.galterel.heating.data.weather.openweathermap_2_5;

import com.galterel.heating.domain.WeatherCondition;

public class WeatherCodes {

  // thunderstorm
  public static final int thunderstorm_with_light_rain = 200;
  public static final int thunderstorm_with_rain = 201;
  public static final int thunderstorm_with_heavy_rain = 202;
  public static final int light_thunderstorm = 210;
  public static final int thunderstorm = 211;
  public static final int heavy_thunderstorm = 212;
  public static final int ragged_thunderstorm = 221;
  public static final int thunderstorm_with_light_drizzle = 230;
  public static final int thunderstorm_with_drizzle = 231;
  public static final int thunderstorm_with_heavy_drizzle = 232;
  // drizzle
  public static final int light_intensity_drizzle = 300;
  public static final int drizzle = 301;
  public static final int heavy_intensity_drizzle = 302;
  public static final int light_intensity_drizzle_rain = 310;
  public static final int drizzle_rain = 311;
  public static final int heavy_intensity_drizzle_rain = 312;
  public static final int shower_rain_and_drizzle = 313;
  public static final int heavy_shower_rain_and_drizzle = 314;
  public static final int shower_drizzle = 321;
  // rain
  public static final int light_rain = 500;
  public static final int moderate_rain = 501;
  public static final int heavy_intensity = 502;
  public static final int very_heavy_rain = 503;
  public static final int extreme_rain = 504;
  public static final int freezing_rain = 511;
  public static final int light_intensity_shower_rain = 520;
  public static final int shower_rain = 521;
  public static final int heavy_intensity_shower_rain = 522;
  public static final int ragged_shower_rain = 531;
  // snow
  public static final int light_snow = 600;
  public static final int snow = 601;
  public static final int heavy_snow = 602;
  public static final int sleet = 611;
  public static final int shower_sleet = 612;
  public static final int light_shower_snow = 620;
  public static final int shower_snow = 621;
  public static final int heavy_shower_snow = 622;
  /**
   * 615 and 616 come after the 62x codes and map differently below: 615 to SNOW, 616 to
   * RAIN_AND_SNOW.
   */
  public static final int light_rain_and_snow = 615;
  public static final int rain_and_snow = 616;
  // cloud
  public static final int sky_is_clear = 800;
  public static final int few_clouds = 801;
  public static final int scattered_clouds = 802;
  public static final int broken_clouds = 803;
  public static final int overcast_clouds = 804;
  // atmosphere
  public static final int mist = 701;
  public static final int smoke = 711;
  public static final int haze = 721;
  public static final int sand = 751;
  public static final int dust = 761;
  public static final int VOLCANIC = 762;
  public static final int Fog = 741;
  public static final int Sand_Dust_Whirls = 731;
  public static final int SQUALLS = 771;
  public static final int TORNADO = 781;
  // additional
  public static final int Setting = 950;
  public static final int Calm = 951;
  public static final int Light_breeze = 952;
  public static final int Gentle_Breeze = 953;
  public static final int Moderate_breeze = 954;
  public static final int Fresh_Breeze = 955;
  public static final int Strong_breeze = 956;
  public static final int High_wind_near_gale = 957;
  public static final int Gale = 958;
  public static final int Severe_Gale = 959;
  public static final int Storm = 960;
  public static final int Violent_Storm = 961;
  public static final int Hurricane = 962;
  // extreme
  public static final int tornado = 900;
  public static final int tropical_storm = 901;
  public static final int hurricane = 902;
  public static final int cold = 903;
  public static final int hot = 904;
  public static final int windy = 905;
  public static final int hail = 906;

  /**
   * Looks the id up in one switch; any id outside the listed cases, such as 962 or a negative
   * number, reaches default and yields UNKNOWN, so the method never returns null. For example, 902
   * returns TUNDERSTORM while 962 returns UNKNOWN.
   */
  public static WeatherCondition getWeatherConditionForCode(final int weatherCode, boolean dayTime) {
    // Declared final without a value, so Java's definite-assignment check forces every branch,
    // default included, to set it exactly once; a new case that forgets to assign will not
    // compile.
    final WeatherCondition weatherCondition;

    // Case labels must be compile-time constants with distinct values, so the fields above must
    // stay static final with literal values, and two constants sharing a value would not compile.
    switch (weatherCode) {

      case thunderstorm_with_light_rain:
      case thunderstorm_with_rain:
      case thunderstorm_with_heavy_rain:
      case light_thunderstorm:
      case thunderstorm:
      case heavy_thunderstorm:
      case ragged_thunderstorm:
      case thunderstorm_with_light_drizzle:
      case thunderstorm_with_drizzle:
      case thunderstorm_with_heavy_drizzle:
      // Tropical storm (901), hurricane (902) and hail (906) from the extreme group share the
      // thunderstorm icon.
      case tropical_storm:
      case hurricane:
      case hail:
        weatherCondition = WeatherCondition.TUNDERSTORM;
        break;
      // The light drizzle codes 300 and 310 and shower drizzle 321 join light rain and light
      // shower rain.
      case light_rain:
      case light_intensity_shower_rain:
      case light_intensity_drizzle:
      case light_intensity_drizzle_rain:
      case shower_drizzle:
        weatherCondition = WeatherCondition.LIGHT_RAIN;
        break;
      // Moderate rain (501) shows as DRIZZLE, together with 301, 302 and 311.
      case moderate_rain:
      case drizzle:
      case heavy_intensity_drizzle:
      case drizzle_rain:
        weatherCondition = WeatherCondition.DRIZZLE;
        break;
      // Besides the heavy rain codes, 312, 313 and 314 from the drizzle group land here.
      case heavy_intensity:
      case very_heavy_rain:
      case extreme_rain:
      case shower_rain:
      case heavy_intensity_shower_rain:
      case ragged_shower_rain:
      case heavy_intensity_drizzle_rain:
      case shower_rain_and_drizzle:
      case heavy_shower_rain_and_drizzle:
        weatherCondition = WeatherCondition.HEAVY_RAIN;
        break;
      // Freezing rain (511) and every snow code except 616 map to SNOW.
      case freezing_rain:
      case light_snow:
      case snow:
      case heavy_snow:
      case sleet:
      case shower_sleet:
      case light_rain_and_snow:
      case light_shower_snow:
      case shower_snow:
      case heavy_shower_snow:
        weatherCondition = WeatherCondition.SNOW;
        break;
      case rain_and_snow:
        weatherCondition = WeatherCondition.RAIN_AND_SNOW;
        break;
      // Mist (701) and fog (741) share one icon.
      case mist:
      case Fog:
        weatherCondition = WeatherCondition.FOG;
        break;
      case smoke:
      case haze:
      case sand:
      case dust:
      case VOLCANIC:
        weatherCondition = WeatherCondition.HAZE;
        break;
      // Whirls (731), squalls (771), both tornado codes (781, 900) and windy (905) all map to
      // WINDY.
      case Sand_Dust_Whirls:
      case SQUALLS:
      case TORNADO:
      case tornado:
      case windy:
        weatherCondition = WeatherCondition.WINDY;
        break;
      // Clear sky (800) and hot (904) both show as SUNNY.
      case sky_is_clear:
      case hot:
        weatherCondition = WeatherCondition.SUNNY;
        break;
      case few_clouds:
        weatherCondition = WeatherCondition.FEW_CLOUDS;
        break;
      // 802 and 803 share the broken clouds icon.
      case broken_clouds:
      case scattered_clouds:
        weatherCondition = WeatherCondition.BROKEN_CLOUDS;
        break;
      case overcast_clouds:
        weatherCondition = WeatherCondition.OVERCAST;
        break;
      case cold:
        weatherCondition = WeatherCondition.COLD;
        break;
      default:
        weatherCondition = WeatherCondition.UNKNOWN;
    }

    return weatherCondition;
  }
}
