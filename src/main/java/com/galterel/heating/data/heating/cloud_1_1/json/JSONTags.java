package com.galterel.heating.data.heating.cloud_1_1.json;

/**
 * Provides all tags used for parsing the JSON data
 *
 */
public abstract class JSONTags {
    /**
     * {network}/Network URL Tag: Apartment standard mode
     */
    public static final String APARTMENT_STANDARD_MODE       = "ApartmentStandardMode";

    /**
     * {network}/Network URL Tag: Cooling enabled state
     */
    public static final String APARTMENT_COOLING_STATE       = "CoolingEnabled";

    /**
     * {network}/Network URL Tag: Heating enabled state
     */
    public static final String APARTMENT_HEATING_STATE       = "HeatingEnabled";
    
    /**
     * {network}/Network URL Tag: Holiday state
     */
    public static final String APARTMENT_HOLIDAY             = "Holiday";

    /**
     * {network}/Network URL Tag: apartment cooling mode not used during absence
     */
    public static final String APARTMENT_COOLING_MODE_NOT_USED_DURING_ABSENCE = "CoolingModeNotUsedDuringAbsence";

    /**
     * {network}/Network URL Tag: apartment heating mode not used during absence
     */
    public static final String APARTMENT_HEATING_MODE_NOT_USED_DURING_ABSENCE = "HeatingModeNotUsedDuringAbsence";
    
    /**
     * {network}/Network URL Tag: apartment active cooling support
     */
    public static final String APARTMENT_ACTIVE_COOLING_SUPPORT = "CentralHeatingSupportsActiveCooling";
    
    /**
     * {network}/Network URL Tag: apartment passive cooling support
     */
    public static final String APARTMENT_PASSIVE_COOLING_SUPPORT = "CentralHeatingSupportsPassiveCooling";
    
    /**
     * {network}/Network URL Tag: Manual setting state
     */
    public static final String APARTMENT_MANUAL_SETTING      = "ManualSetting";

    /**
     * {network}/Network URL Tag: Presence state
     */
    public static final String APARTMENT_PRESENCE            = "Presence";

    /**
     * {network}/Network URL Tag: Return time
     */
    public static final String APARTMENT_RETURN_TIME         = "ReturnTime";

    /**
     * {network}/Network URL Tag: Weather ID
     */
    public static final String APARTMENT_WEATHER_ID          = "WeatherID";

    
    
    /**
     * {network}/Network URL Tag: List of zones with a temperature set
     */
    public static final String APARTMENT_ZONE_TEMPERATURE_LIST = "ZoneTemperatureList";

    /**
     * Humidity
     */
    public static final String HUMIDITY = "Humidity";
    
    /**
     * {network}/Network URL Tag: HasApartmentVentilationDevices
     */
    public static final String HAS_APARTMENT_VENTILATION_DEVICES = "HasApartmentVentilationDevices";

    /**
     * Average Measurement (Array)
     */
    public static final String MEASUREMENT_AVG               = "MeasurementValueAvg";

    /**
     * HeatingOperationModeList (Array)
     */
    public static final String MEASUREMENT_HEATING_OPERATION_MODE_LIST = "HeatingOperationModeList";
    /**
     * Maximum Measurement (Array)
     */
    public static final String MEASUREMENT_MAX               = "MeasurementValueMax";

    /**
     * Minimum Measurement (Array)
     */
    public static final String MEASUREMENT_MIN               = "MeasurementValueMin";

    /**
     * Measurement Operation Mode
     */
    public static final String MEASUREMENT_OPERATION_MODE    = "OperationMode";

    /**
     * Measurement source
     */
    public static final String MEASUREMENT_SOURCE            = "MeasurementSource";

    /**
     * Measurement time
     */
    public static final String MEASUREMENT_TIME              = "MeasurementTime";

    /**
     * Measurement timestamp
     */
    public static final String MEASUREMENT_TIMESTAMP         = "Timestamp";

    /**
     * Measurement Type
     */
    public static final String MEASUREMENT_TYPE              = "MeasurementType";

    /**
     * Measurement Unit
     */
    public static final String MEASUREMENT_UNIT              = "MeasurementUnit";

    /**
     * Measurement Zone ID
     */
    public static final String MEASUREMENT_ZONE_ID           = "ZoneID";

    /**
     * Measurement Zone List
     */
    public static final String MEASUREMENT_ZONE_LIST         = "ZoneList";

    /**
     * Measurement Zone Measurement List
     */
    public static final String MEASUREMENT_ZONE_MEASUREMENT_LIST = "ZoneMeasurementList";

    /**
     * Time Profile: 'Disabled' tag
     */
    public static final String TIME_PROFILE_DISABLED         = "Disabled";

    /**
     * Time Profile: 'Id' tag
     */
    public static final String TIME_PROFILE_ID               = "Id";

    /**
     * Time Profile: List
     */
    public static final String TIME_PROFILE_LIST             = "TimeProfileList";

    /**
     * Time Profile: 'MetaData' tag
     */
    public static final String TIME_PROFILE_META_DATA        = "MetaData";

    /**
     * Time Profile: 'Operation Mode' tag
     */
    public static final String TIME_PROFILE_OPERATION_MODE   = "HeatingOperationMode";

    /**
     * Time Profile: 'Recurrence' tag
     */
    public static final String TIME_PROFILE_RECURRENCE       = "Recurrence";

    /**
     * Time Profile: 'Resetting Mode' tag
     */
    public static final String TIME_PROFILE_RESETTING_MODE   = "ResettingMode";

    /**
     * Time Profile: 'Time' tag
     */
    public static final String TIME_PROFILE_TIME             = "Time";
    
    /**
     * Time Profile: 'ZoneId' tag
     */
    public static final String TIME_PROFILE_ZONE_ID          = "ZoneId";

    /**
     * Zone: Controller Mode
     */
    public static final String ZONE_CONTROLLER_MODE          = "HeatingControllerMode";

    /**
     * Zone: Controller State
     */
    public static final String ZONE_CONTROLLER_STATE         = "HeatingControllerState";

    /**
     * Zone: Control Offset
     */
    public static final String ZONE_CONTROL_OFFSET           = "ControlOffset";

    /**
     * Zone: Control value
     */
    public static final String ZONE_CONTROL_VALUE            = "ControlValue";

    /**
     * Zone: Follows reference room ID
     */
    public static final String ZONE_FOLLOWS_REFERENCE_ROOM_ID = "FollowsReferenceZoneID";
    
    /**
     * Zone: Zone ID
     */
    public static final String ZONE_ID                       = "ZoneId";
    
    /**
     * Zone: IsReferenceRoom
     */
    public static final String ZONE_IS_REFERENCE_ROOM       = "IsReferenceRoom";
    
    /**
     * Zone: ManualControlSupported
     */
    public static final String ZONE_MANUAL_CONTROL_SUPPORTED = "IsManualControlSupported";

    /**
     * Zone: Zone Name
     */
    public static final String ZONE_NAME                     = "Name";

    /**
     * Zone: NominalControlValue
     */
    public static final String ZONE_NOMINAL_CONTROL_VALUE     = "NominalControlValue";

    /**
     * Zone: NominalTemperature
     */
    public static final String ZONE_NOMINAL_TEMPERATURE      = "NominalTemperature";

    /**
     * Zone: Operation Mode
     */
    public static final String ZONE_OPERATION_MODE           = "HeatingOperationMode";

    /**
     * Zone: Operation Mode List
     */
    public static final String ZONE_OPERATION_MODE_LIST      = "OperationModeList";

    /**
     * Zone: Passive cooling state
     */
    public static final String ZONE_PASSIVE_COOLING_STATE = "IsPassiveCoolingActive";
    
    /**
     * Zone: Passive cooling threshold
     */
    public static final String ZONE_PASSIVE_COOLING_THRESHOLD = "PassiveCoolingThreshold";
    
    /**
     * Zone: Selected Operation Mode
     */
    public static final String ZONE_SELECTED_OPERATION_MODE = "SelectedOperationMode";
    
    /**
     * Zone: SupportsActiveCooling
     */
    public static final String ZONE_SUPPORTS_ACTIVE_COOLING = "IsActiveCoolingSupported";
    
    /**
     * Zone: SupportsHeating 
     */
    public static final String ZONE_SUPPORTS_HEATING = "IsHeatingSupported";
    
    /**
     * Zone: SupportsPassiveCooling
     */
    public static final String ZONE_SUPPORTS_PASSIVE_COOLING = "IsPassiveCoolingSupported";
    
    /**
     * Zone: Target temperature
     */
    public static final String ZONE_TARGET_TEMPERATURE       = "TargetTemperature";

    /**
     * Zone: Temperature
     */
    public static final String ZONE_TEMPERATURE              = "Temperature";

    /**
     * Zone SelectedRoomVentilationMode
     */
    public static final String SELECTED_ROOM_VENTILATION_MODE = "SelectedRoomVentilationMode";

    /**
     * Zone SelectedRoomAirRecirculationMode
     */
    public static final String SELECTED_ROOM_AIR_RECIRCULATION_MODE = "SelectedRoomAirRecirculationMode";

}
