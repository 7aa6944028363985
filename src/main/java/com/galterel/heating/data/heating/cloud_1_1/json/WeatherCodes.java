/*
 * Defines integer weather condition codes and collapses them into the coarser WeatherCondition
 * values used by the domain. The codes are grouped by leading digits: 2xx thunderstorm, 3xx
 * drizzle, 5xx rain, 6xx snow, 7xx atmosphere, 800 to 804 clouds, 900 to 906 extreme events and
 * 950 to 962 wind levels. The single static method switches on a code and returns one condition,
 * falling back to UNKNOWN for any code it does not list.
 */
package com.galterel.heating.data.heating.cloud_1_1.json;

import com.galterel.heating.domain.WeatherCondition;

public class WeatherCodes {

    /**
     * These constants double as case labels in the switch below, so each must stay a compile-time
     * constant and hold a value distinct from every other label, or the switch will not compile.
     */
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

    // Drizzle
    public static final int light_intensity_drizzle = 300;
    public static final int drizzle = 301;
    public static final int heavy_intensity_drizzle = 302;
    public static final int light_intensity_drizzle_rain = 310;
    public static final int drizzle_rain = 311;
    public static final int heavy_intensity_drizzle_rain = 312;
    public static final int shower_rain_and_drizzle = 313;
    public static final int heavy_shower_rain_and_drizzle = 314;
    public static final int shower_drizzle = 321;

    // Rain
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

    // Snow
    public static final int light_snow = 600;
    public static final int snow = 601;
    public static final int heavy_snow = 602;
    public static final int sleet = 611;
    public static final int shower_sleet = 612;
    public static final int light_rain_and_snow = 615;
    public static final int rain_and_snow = 616;
    public static final int light_shower_snow = 620;
    public static final int shower_snow = 621;
    public static final int heavy_shower_snow = 622;

    // Atmosphere
    public static final int mist = 701;
    public static final int smoke = 711;
    public static final int haze = 721;
    public static final int Sand_Dust_Whirls = 731;
    public static final int Fog = 741;
    public static final int sand = 751;
    public static final int dust = 761;
    /**
     * TORNADO (781) and tornado (900) are separate constants whose names differ only in case; both
     * map to WINDY.
     */
    public static final int VOLCANIC = 762;
    public static final int SQUALLS = 771;
    public static final int TORNADO = 781;

    // Clouds
    public static final int sky_is_clear = 800;
    public static final int few_clouds = 801;
    public static final int scattered_clouds = 802;
    public static final int broken_clouds = 803;
    public static final int overcast_clouds = 804;

    // Extreme
    public static final int tornado = 900;
    public static final int tropical_storm = 901;
    public static final int hurricane = 902;
    public static final int cold = 903;
    public static final int hot = 904;
    public static final int windy = 905;
    public static final int hail = 906;

    // Additional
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


    /**
     * Looks up the code in one switch and returns the matching condition. Any value without a case
     * label, such as 0, a negative number or 961, yields UNKNOWN rather than throwing.
     */
    public static WeatherCondition getWeatherConditionForCode(int code, boolean day){

        WeatherCondition result;

        switch(code) {
            case thunderstorm_with_light_rain:
            case thunderstorm_with_rain:
            case thunderstorm_with_heavy_rain:
            case light_thunderstorm:
            case heavy_thunderstorm:
            case ragged_thunderstorm:
            case thunderstorm_with_light_drizzle:
            case thunderstorm_with_drizzle:
            case thunderstorm_with_heavy_drizzle:
                result = WeatherCondition.TUNDERSTORM;
                break;
            case thunderstorm:
                result = WeatherCondition.TUNDERSTORM;
                break;
            // Tropical storm, hurricane and hail are counted as thunderstorms, not as wind.
            case tropical_storm:
            case hurricane:
            case hail:
                result = WeatherCondition.TUNDERSTORM;
                break;

            // Drizzle ---------------------------------------------------------------

            case light_intensity_drizzle_rain:
            // Rain and drizzle are sorted by intensity across these three groups rather than by
            // code family. Light codes, including shower_drizzle (321) and
            // light_intensity_shower_rain (520), become LIGHT_RAIN. moderate_rain (501) joins
            // plain drizzle as DRIZZLE. Heavy, extreme and the remaining shower codes become
            // HEAVY_RAIN; for example, 313 and 521 both give HEAVY_RAIN.
            case light_rain:
            case light_intensity_shower_rain:
            case shower_drizzle:
            case light_intensity_drizzle:
                result = WeatherCondition.LIGHT_RAIN;
                break;
            case drizzle_rain:
            case drizzle:
            case heavy_intensity_drizzle:
            case moderate_rain:
                result = WeatherCondition.DRIZZLE;
                break;
            case heavy_intensity_drizzle_rain:
            case shower_rain_and_drizzle:
            case heavy_intensity:
            case very_heavy_rain:
            case heavy_shower_rain_and_drizzle:
            case shower_rain:
            case ragged_shower_rain:
            case extreme_rain:
            case heavy_intensity_shower_rain:
                result = WeatherCondition.HEAVY_RAIN;
                break;

            // Snow --------------------------------------------------------------

            case shower_snow:
            case heavy_shower_snow:
            case light_shower_snow:
            case heavy_snow:
            case snow:
            case light_snow:
            case shower_sleet:
            case sleet:
            // freezing_rain (511) sits with snow and sleet, so it returns SNOW.
            case freezing_rain:
                result = WeatherCondition.SNOW;
                break;
            // Only the plain mixed code 616 returns RAIN_AND_SNOW; its light variant 615 falls
            // back to SNOW.
            case rain_and_snow:
                result = WeatherCondition.RAIN_AND_SNOW;
                break;
            case light_rain_and_snow:
                result = WeatherCondition.SNOW;
                break;

            // Fog & Mist ----------------------------------------------------------

            case mist:
               case Fog:
                result = WeatherCondition.FOG;
                break;

            // Hazy and smoke

            case smoke:
            // Smoke, haze, dust, volcanic ash and sand all collapse into HAZE.
            case haze:
            case dust:
            case VOLCANIC:
            case sand:
                result = WeatherCondition.HAZE;
                break;
            // Whirls, squalls, both tornado codes and windy (905) are all reported as WINDY.
            case Sand_Dust_Whirls:
            case SQUALLS:
            case TORNADO:
            case tornado:
            case windy:
                result = WeatherCondition.WINDY;
                break;

            //Sunny

            case sky_is_clear:
            // hot (904) is treated as clear sky and returns SUNNY, while cold (903) has its own
            // COLD result further down.
            case hot:
                result = WeatherCondition.SUNNY;
                break;
            case few_clouds:
                result = WeatherCondition.FEW_CLOUDS;
               break;
            // Scattered and broken clouds share BROKEN_CLOUDS; only 801 gives FEW_CLOUDS and only
            // 804 gives OVERCAST.
            case broken_clouds:
            case scattered_clouds:
                result = WeatherCondition.BROKEN_CLOUDS;
                break;
            case overcast_clouds:
                result = WeatherCondition.OVERCAST;
                break;
            case cold:
                result = WeatherCondition.COLD;
                break;
            // Catches every code not listed, including the whole 950 to 962 range.
            default: {
                result = WeatherCondition.UNKNOWN;
                break;
            }
        }
       // Every branch, default included, assigns result before its break, so Java's
       // definite-assignment check passes and the method always returns a non-null constant.
       return result;
    }
}
