package com.galterel.heating.data.weather.openweathermap_2_5;

import android.util.Log;

import com.galterel.heating.App;
import com.galterel.heating.R;
import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.connection.ConnectionService;
import com.galterel.heating.data.helper.JSONCallback;
import com.galterel.heating.events.WeatherUpdatedEvent;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker, get weather information.
 */
public class WeatherService {

  private static final String TAG = WeatherService.class.getSimpleName();

  /**
   * One shared callback serves both refresh methods. Each result ends in exactly one
   * WeatherUpdatedEvent, either a full one or an error one.
   */
  private static JSONCallback getWeatherCallback = new JSONCallback() {

    @Override
    public Void onResult(final JSONObject result) {
      try {
        // city name
        final String cityName = result.getString("name");
        // weather code
        final JSONArray weatherArray = result.getJSONArray("weather");
        // An empty weather array becomes an empty object. getInt("id") then throws, so the
        // response is reported as a failure instead of a partial event.
        final JSONObject weather = (weatherArray.length() > 0) ? weatherArray.getJSONObject(0) : new JSONObject();
        final int weatherCode = weather.getInt("id");
        // temperature
        final JSONObject main = result.getJSONObject("main");
        // Celsius, because every request sends units=metric.
        final float outsideTemp = (float) main.getDouble("temp");
        // sunrise, sunset
        final JSONObject sysObject = result.getJSONObject("sys");
        // The service gives sunrise and sunset in seconds; the event compares milliseconds.
        final long sunRise = sysObject.getLong("sunrise") * 1000L;
        final long sunSet = sysObject.getLong("sunset") * 1000L;

        // post weather update
        App.eventBus.post(new WeatherUpdatedEvent(cityName, weatherCode, outsideTemp, sunRise, sunSet));
        Log.d(TAG, "Successfully retrieved weather info: " + cityName + ", " + weatherCode + ", " + outsideTemp + " celsius.");

      } catch (JSONException e) {
        // Any missing or mistyped field reports error 1 with the parse message.
        fail(1, e.getLocalizedMessage());
      }
      return null;
    }

    @Override
    public void onFailure(int error, String message) {
      fail(error, message);
    }

    private void fail(int error, String message) {
      // log failure message only
      Log.w(TAG, "Could not extract weather information: " + message);
      // post weather update
      App.eventBus.post(new WeatherUpdatedEvent(error));
    }

  };

  /**
   * Get actual weather information for geographical location described by latitude and longitude.
   *
   * @param latitude  for location
   * @param longitude for location
   */
  public static void refreshWeatherInfo(float latitude, float longitude) {
    ConnectionService connectionService = Connection.getConnectionService();
    connectionService.sendRawCommand(getWeatherCommand(latitude, longitude), null, getWeatherCallback, true);
  }

  /**
   * The language is read from the default locale on each call, so a locale change affects the next
   * request.
   */
  private static String getWeatherCommand(float latitude, float longitude) {
    // open weather API key
    String apiKey = getApiKey();
    // raw weather command
    return "http://api.openweathermap.org/data/2.5/weather?" +
        "lat=" + latitude + "&lon=" + longitude +
        "&units=metric" +
        "&lang=" + Locale.getDefault().getLanguage() +
        "&APPID=" + apiKey;
  }

  /**
   * Get actual weather information for a location, identified by country code and zip code.
   *
   * @param countryCode country code
   * @param zipCode     for weather information
   */
  public static void refreshWeatherInfo(String countryCode, String zipCode) {
    ConnectionService connectionService = Connection.getConnectionService();
    connectionService.sendRawCommand(getWeatherCommand(countryCode, zipCode), null, getWeatherCallback, true);
  }

  private static String getWeatherCommand(String countryCode, String zipCode) {
    // open weather API key
    String apiKey = getApiKey();
    // raw weather command
    return "http://api.openweathermap.org/data/2.5/weather?" +
        "q=" + countryCode + "," + zipCode +
        "&units=metric" +
        "&lang=" + Locale.getDefault().getLanguage() +
        "&APPID=" + apiKey;
  }

  private static String getApiKey() {
    // The API key comes from a string resource and is read on every request.
    return App.getInstance().getString(R.string.open_weather_map_api_key);
  }

}
