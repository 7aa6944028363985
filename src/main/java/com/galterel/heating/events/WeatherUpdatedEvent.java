/*
 * Carries one weather reading (city name, numeric weather code, Celsius temperature, sunrise and
 * sunset times) as an event, or an error variant that fills placeholder values.
 * getWeatherCondition turns the stored code into a condition, picking the day or night form from
 * the current clock.
 */
package com.galterel.heating.events;

import com.galterel.heating.data.weather.openweathermap_2_5.WeatherCodes;
import com.galterel.heating.domain.WeatherCondition;

public class WeatherUpdatedEvent extends BaseEvent {
	
	private final String cityName;
	private final int weatherCode;
	private final float degreesCelsius;
	private final long sunrise;
	private final long sunset;
	
	public WeatherUpdatedEvent(final String cityName, final int weatherCode, final float degreesCelsius, final long sunrise, final long sunset) {
		this.cityName = cityName;
		this.weatherCode = weatherCode;
		this.degreesCelsius = degreesCelsius;
		this.sunrise = sunrise;
		this.sunset = sunset;
	}
	
	public WeatherUpdatedEvent(final int errorCode) {
		super(errorCode);
		
		this.cityName = "";
		this.weatherCode = 0;
		// NaN marks "no temperature"; every comparison with NaN is false, so readers must test it
		// with Float.isNaN.
		this.degreesCelsius = Float.NaN;
		this.sunrise = 0L;
		this.sunset = 0L;
	}
	
	public String getCityName() {
		return cityName;
	}
	
	public int getWeatherCode() {
		return weatherCode;
	}
	
	public float getTemperature() {
		return degreesCelsius;
	}
	
	public long getSunrise() {
		return sunrise;
	}
	
	public long getSunset() {
		return sunset;
	}
	
	public WeatherCondition getWeatherCondition() {
		final long now = System.currentTimeMillis();
    	// Compares raw epoch milliseconds, so sunrise and sunset must use the same unit, and both
    	// bounds are exclusive. Example: on an error event both are 0, so now > 0 holds but now <
    	// 0 fails, and the night form is always chosen.
    	final boolean isDaytime = now > sunrise && now < sunset;
    	return WeatherCodes.getWeatherConditionForCode(weatherCode, isDaytime);
	}
}
