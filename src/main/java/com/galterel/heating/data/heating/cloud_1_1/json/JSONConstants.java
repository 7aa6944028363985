package com.galterel.heating.data.heating.cloud_1_1.json;

/**
 * Provides constants related to the JSON data
 * 
 */
public abstract class JSONConstants {
	/**
	 * Measurement type: Active Power (W)
	 */
	public static final int ACTIVE_POWER = 4;

	/**
	 * Measurement type: Air Pressure (hPa)
	 */
	public static final int AIR_PRESSURE = 15;

	/**
	 * Measurement type: Brightness Indoors (0-1)
	 */
	public static final int BRIGHTNESS_INDOORS = 11;

	/**
	 * Measurement type: Brightness Outdoors (0-1)
	 */
	public static final int BRIGHTNESS_OUTDOORS = 12;

	/**
	 * Measurement type: CO₂ Indoors (ppm)
	 */
	public static final int CARBONDIOXIDE_INDOORS = 21;

	/**
	 * Constant for Heating controller mode: Fixed Offset
	 */
	public static final int CONTROLLER_MODE_FIXED_OFFSET = 3;

	/**
	 * Constant for Heating controller mode: Manual
	 */
	public static final int CONTROLLER_MODE_MANUAL = 4;

	/**
	 * Constant for Heating controller mode: Off
	 */
	public static final int CONTROLLER_MODE_OFF = 0;

	/**
	 * Constant for Heating controller mode: PID
	 */
	public static final int CONTROLLER_MODE_PID = 1;

	/**
	 * Constant for Heating controller mode: Zone Follower
	 */
	public static final int CONTROLLER_MODE_ZONE_FOLLOWER = 2;

	/**
	 * Constant for Heating controller state: Emergency
	 */
	public static final int CONTROLLER_STATE_EMERGENCY = 3;

	/**
	 * Constant for Heating controller state: External Backup
	 */
	public static final int CONTROLLER_STATE_EXBACKUP = 2;

	/**
	 * Constant for Heating controller state: External Control
	 */
	public static final int CONTROLLER_STATE_EXTERNAL = 1;

	/**
	 * Constant for Heating controller state: Internal Control
	 */
	public static final int CONTROLLER_STATE_INTERNAL = 0;

	/**
	 * Measurement type: Degree Day (Total) (K)
	 */
	public static final int DEGREE_DAY = 1010;

	/**
	 * Direction: Backward
	 */
	public static final String DIRECTION_BACKWARD = "Backward";

	/**
	 * Direction: Both
	 */
	public static final String DIRECTION_BOTH = "Both";

	/**
	 * Direction: Forward
	 */
	public static final String DIRECTION_FORWARD = "Forward";

	/**
	 * Measurement type: Electric meter (kWh)
	 */
	public static final int ELECTRIC_METER_KWH = 6;

	/**
	 * Value type: Control Value
	 */
	public static final String VALUE_TYPE_CONTROL_VALUE = "ControlValue";

	/**
	 * Value type: Temperature
	 */
	public static final String VALUE_TYPE_TEMPERATURE = "Temperature";

	/**
	 * Constant for Heating enabled: Disabled
	 */
	public static final boolean HEATING_STATE_DISABLED = Boolean.FALSE;

	/**
	 * Constant for Heating enabled: Enabled
	 */
	public static final boolean HEATING_STATE_ENABLED = Boolean.TRUE;
	
	
	/**
	 * Constant for Cooling enabled: Disabled
	 */
	public static final boolean COOLING_STATE_DISABLED = Boolean.FALSE;
	
	/**
	 * Constant for Cooling enabled: Enabled
	 */
	public static final boolean COOLING_STATE_ENABLED = Boolean.TRUE;

	/**
	 * Interval: Day
	 */
	public static final String INTERVAL_ONE_DAY = "Day";

	/**
	 * Interval: Hour
	 */
	public static final String INTERVAL_ONE_HOUR = "Hour";

	/**
	 * Interval: Five Minutes
	 */
	public static final String INTERVAL_FIVE_MINUTES = "Minutes5";

	/**
	 * Interval: Week
	 */
	public static final String INTERVAL_ONE_WEEK = "Week";

	/**
	 * Constant for operation mode: Used
	 */
	public static final int OPERATION_MODE_USED = 0x67;

	/**
	 * Measurement type: Output Current (%)
	 */
	public static final int OUTPUT_CURRENT = 5;

	/**
	 * Measurement type: Output Current H (%)
	 */
	public static final int OUTPUT_CURRENT_H = 0x40;

	/**
	 * Measurement type: Power Consumption VA (VA)
	 */
	public static final int POWER_CONSUMPTION_VA = 0x41;
	/**
	 * Measurement type: Precipitation Intensity (mm/h)
	 */
	public static final int PRECIPITATION = 20;

	/**
	 * Constant for operation mode: Comfort
	 */
	public static final int OPERATION_MODE_COMFORT = 1;

	/**
	 * Constant for operation mode: Cooling Comfort
	 */
	public static final int OPERATION_MODE_COOLING_COMFORT = 0xA;

	/**
	 * Constant for operation mode: Cooling Eco
	 */
	public static final int OPERATION_MODE_COOLING_ECO = 0xB;

	/**
	 * Constant for operation mode: Cooling Holiday
	 */
	public static final int OPERATION_MODE_COOLING_HOLIDAY = 0xE;

	/**
	 * Constant for operation mode: Cooling Night
	 */
	public static final int OPERATION_MODE_COOLING_NIGHT = 0xD;

	/**
	 * Constant for operation mode: Cooling Not Used
	 */
	public static final int OPERATION_MODE_COOLING_NOT_USED = 0xC;
	/**
	 * Constant for operation mode: Cooling Off
	 */
	public static final int OPERATION_MODE_COOLING_OFF = 9;

	/**
	 * Constant for operation mode: Eco
	 */
	public static final int OPERATION_MODE_ECO = 2;

	/**
	 * Constant for operation mode: Holiday
	 */
	public static final int OPERATION_MODE_HOLIDAY = 5;

	/**
	 * Constant for operation mode: Night
	 */
	public static final int OPERATION_MODE_NIGHT = 4;

	/**
	 * Constant for operation mode: Not Used
	 */
	public static final int OPERATION_MODE_NOT_USED = 3;

	/**
	 * Constant for operation mode: Off
	 */
	public static final int OPERATION_MODE_OFF = 0;

	/**
	 * Constant for operation mode: Passive Cooling Off
	 */
	public static final int OPERATION_MODE_PASSIVE_COOLING_OFF = 7;

	/**
	 * Constant for operation mode: Passive Cooling On
	 */
	public static final int OPERATION_MODE_PASSIVE_COOLING_ON = 6;

	/**
	 * Constant for operation mode: Reserved
	 */
	public static final int OPERATION_MODE_RESERVED = 8;

	/**
	 * Measurement type: Relative Humidity Indoors (%)
	 */
	public static final int RELATIVE_HUMIDITY_INDOORS = 13;

	/**
	 * Measurement type: Relative Humidity Outdoors (%)
	 */
	public static final int RELATIVE_HUMIDITY_OUTDOORS = 14;

	/**
	 * Measurement type: RoomTemperature Control Variable (%)
	 */
	public static final int ROOMTEMPERATURE_CONTROL_VARIABLE = 51;

	/**
	 * Measurement type: RoomTemperature Set Point (&deg;C)
	 */
	public static final int ROOMTEMPERATURE_SETPOINT = 50;

	/**
	 * Presence: Absent
	 */
	public static final String PRESENCE_ABSENT = "absent";

	/**
	 * Presence: Present
	 */
	public static final String PRESENCE_PRESENT = "present";

	/**
	 * Holiday: Active
	 */
	public static final String HOLIDAY_ACTIVE = "active";

	/**
	 * Holiday: Inactive
	 */
	public static final String HOLIDAY_INACTIVE = "inactive";

	/**
	 * Two-letter weekday codes for time profiles, Sunday through Saturday. They are plain strings
	 * with nothing here checking them, so each must match the exact uppercase text used in the
	 * time profile data.
	 */
	public static final String TIME_PROFILE_SUNDAY = "SU";

	public static final String TIME_PROFILE_MONDAY = "MO";

	public static final String TIME_PROFILE_TUESDAY = "TU";

	public static final String TIME_PROFILE_WEDNESDAY = "WE";

	public static final String TIME_PROFILE_THURSDAY = "TH";

	public static final String TIME_PROFILE_FRIDAY = "FR";

	public static final String TIME_PROFILE_SATURDAY = "SA";

	/**
	 * Measurement type: Temperature Indoors (&deg;C)
	 */
	public static final int TEMPERATURE_INDOORS = 9;

	/**
	 * Measurement type: Temperature Outdoors (&deg;C)
	 */
	public static final int TEMPERATURE_OUTDOORS = 10;

	/**
	 * Measurement type: Indoor Temperature (&deg;C)
	 */
	public static final int MEASUREMENT_TYPE_TEMP = 1;

	/**
	 * Measurement type: CO₂ Indoors (ppm)
	 */
	public static final int MEASUREMENT_TYPE_CO2 = 2;

	/**
	 * Measurement type: Indoor Humidity (%)
	 */
	public static final int MEASUREMENT_TYPE_HUMIDITY = 3;

	/**
	 * Measurement type: Desired Temperature (&deg;C)
	 */
	public static final int MEASUREMENT_TYPE_TARGET_TEMP = 4;

	/**
	 * Measurement type: Wind Direction (&deg;)
	 */
	public static final int WIND_DIRECTION = 19;

	/**
	 * Measurement type: Wind Speed (m/s)
	 */
	public static final int WIND_SPEED = 18;
}
