/*
 * Builds fixed two-way tables between the heating domain enums (plus a few booleans and day
 * indexes) and the values that stand for them in the cloud JSON, so one table serves encoding
 * through get() and decoding through inverse().get(). Each static block fills a temporary HashMap,
 * wraps it in a Guava bimap and freezes it with ImmutableBiMap.copyOf before assigning the
 * matching public static final field. The blocks run once, in source order, when the class is
 * first initialised. If any table has two keys with the same value, the bimap construction throws
 * and the class fails to load with an ExceptionInInitializerError.
 */
package com.galterel.heating.data.heating.cloud_1_1.json;

import com.galterel.heating.domain.CoolingState;
import com.galterel.heating.domain.Direction;
import com.galterel.heating.domain.HeatingControllerMode;
import com.galterel.heating.domain.HeatingControllerState;
import com.galterel.heating.domain.HeatingOperationMode;
import com.galterel.heating.domain.HeatingState;
import com.galterel.heating.domain.Interval;
import com.galterel.heating.domain.ManualSettingState;
import com.galterel.heating.domain.MeasurementType;
import com.galterel.heating.domain.SensorType;
import com.galterel.heating.domain.ZonePassiveCoolingState;
import com.google.common.collect.BiMap;
import com.google.common.collect.EnumHashBiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Abstract and holding only static members, so it works as a namespace; it shares its simple name
 * with its superclass, which is why the extends clause has to spell out the full package.
 */
public abstract class Mappings extends com.galterel.heating.data.helper.Mappings {


    static {
        // Java lets these blocks assign a static final field above its textual declaration because
        // a simple-name assignment is not a forbidden forward reference; reading CONTROLLER_STATE
        // inside this block would not compile.
        final Map<HeatingControllerState, Integer> controllerStateMap = Maps.newHashMap();
        controllerStateMap.put(HeatingControllerState.INTERNAL, JSONConstants.CONTROLLER_STATE_INTERNAL);
        controllerStateMap.put(HeatingControllerState.EXTERNAL, JSONConstants.CONTROLLER_STATE_EXTERNAL);
        controllerStateMap.put(HeatingControllerState.EXBACKUP, JSONConstants.CONTROLLER_STATE_EXBACKUP);
        controllerStateMap.put(HeatingControllerState.EMERGENCY, JSONConstants.CONTROLLER_STATE_EMERGENCY);
        // EnumHashBiMap.create rejects an empty source map with IllegalArgumentException, so a
        // block left with no puts would break class loading; copyOf then produces an immutable
        // copy that rejects any later put.
        CONTROLLER_STATE = ImmutableBiMap.copyOf(EnumHashBiMap.create(controllerStateMap));
    }

    /**
     * A state with no entry makes get return null, and an integer not listed makes inverse().get
     * return null, so callers must handle null in both directions.
     */
    public static final BiMap<HeatingControllerState, Integer> CONTROLLER_STATE;

    static {
        final Map<HeatingControllerMode, Integer> controllerModeMap = Maps.newHashMap();
        controllerModeMap.put(HeatingControllerMode.OFF, JSONConstants.CONTROLLER_MODE_OFF);
        controllerModeMap.put(HeatingControllerMode.PID, JSONConstants.CONTROLLER_MODE_PID);
        controllerModeMap.put(HeatingControllerMode.ZONE_FOLLOWER, JSONConstants.CONTROLLER_MODE_ZONE_FOLLOWER);
        controllerModeMap.put(HeatingControllerMode.FIXED_OFFSET, JSONConstants.CONTROLLER_MODE_FIXED_OFFSET);
        controllerModeMap.put(HeatingControllerMode.MANUAL, JSONConstants.CONTROLLER_MODE_MANUAL);
        // All five mode integers must be distinct, since decoding picks the mode from the number
        // alone.
        CONTROLLER_MODE = ImmutableBiMap.copyOf(EnumHashBiMap.create(controllerModeMap));
    }

    public static final BiMap<HeatingControllerMode, Integer> CONTROLLER_MODE;

    static {
        final Map<HeatingState, Boolean> heatingStateMap = Maps.newHashMap();
        heatingStateMap.put(HeatingState.ENABLED, JSONConstants.HEATING_STATE_ENABLED);
        heatingStateMap.put(HeatingState.DISABLED, JSONConstants.HEATING_STATE_DISABLED);
        // With only two entries, the two JSON boolean constants must differ; otherwise the bimap
        // refuses the second put and initialisation fails.
        HEATING_STATE = ImmutableBiMap.copyOf(EnumHashBiMap.create(heatingStateMap));
    }

    public static final BiMap<HeatingState, Boolean> HEATING_STATE;

    static {
        final Map<CoolingState, Boolean> coolingStateMap = Maps.newHashMap();
        coolingStateMap.put(CoolingState.ENABLED, JSONConstants.COOLING_STATE_ENABLED);
        coolingStateMap.put(CoolingState.DISABLED, JSONConstants.COOLING_STATE_DISABLED);
        // Same two-entry rule as HEATING_STATE: the enabled and disabled constants must be
        // different booleans.
        COOLING_STATE = ImmutableBiMap.copyOf(EnumHashBiMap.create(coolingStateMap));
    }

    public static final BiMap<CoolingState, Boolean> COOLING_STATE;

    static {
        final Map<HeatingOperationMode, Integer> operationModeMap = Maps.newHashMap();
        operationModeMap.put(HeatingOperationMode.OFF, JSONConstants.OPERATION_MODE_OFF);
        operationModeMap.put(HeatingOperationMode.COMFORT, JSONConstants.OPERATION_MODE_COMFORT);
        operationModeMap.put(HeatingOperationMode.ECO, JSONConstants.OPERATION_MODE_ECO);
        operationModeMap.put(HeatingOperationMode.NOT_USED, JSONConstants.OPERATION_MODE_NOT_USED);
        operationModeMap.put(HeatingOperationMode.NIGHT, JSONConstants.OPERATION_MODE_NIGHT);
        operationModeMap.put(HeatingOperationMode.HOLIDAY, JSONConstants.OPERATION_MODE_HOLIDAY);
        operationModeMap.put(HeatingOperationMode.PASSIVE_COOLING_ON, JSONConstants.OPERATION_MODE_PASSIVE_COOLING_ON);
        operationModeMap.put(HeatingOperationMode.PASSIVE_COOLING_OFF, JSONConstants.OPERATION_MODE_PASSIVE_COOLING_OFF);
        operationModeMap.put(HeatingOperationMode.COOLING_OFF, JSONConstants.OPERATION_MODE_COOLING_OFF);
        operationModeMap.put(HeatingOperationMode.COOLING_COMFORT, JSONConstants.OPERATION_MODE_COOLING_COMFORT);
        operationModeMap.put(HeatingOperationMode.COOLING_ECO, JSONConstants.OPERATION_MODE_COOLING_ECO);
        operationModeMap.put(HeatingOperationMode.COOLING_NOT_USED, JSONConstants.OPERATION_MODE_COOLING_NOT_USED);
        operationModeMap.put(HeatingOperationMode.COOLING_NIGHT, JSONConstants.OPERATION_MODE_COOLING_NIGHT);
        operationModeMap.put(HeatingOperationMode.COOLING_HOLIDAY, JSONConstants.OPERATION_MODE_COOLING_HOLIDAY);
        operationModeMap.put(HeatingOperationMode.USED, JSONConstants.OPERATION_MODE_USED);
        // All fifteen constants share one table, heating and cooling variants alike, so each
        // integer must be unique across both families for inverse().get to return a single mode.
        OPERATION_MODE = ImmutableBiMap.copyOf(EnumHashBiMap.create(operationModeMap));
    }

    public static final BiMap<HeatingOperationMode, Integer> OPERATION_MODE;

    static {
        final Map<Boolean, String> presence = Maps.newHashMap();
        // The Boolean key means absent: TRUE encodes as PRESENCE_ABSENT and FALSE as
        // PRESENCE_PRESENT, so inverse().get(PRESENCE_ABSENT) returns TRUE.
        presence.put(Boolean.TRUE, JSONConstants.PRESENCE_ABSENT);
        presence.put(Boolean.FALSE, JSONConstants.PRESENCE_PRESENT);
        // Boolean is not an enum, so a plain HashBiMap takes the place of EnumHashBiMap here.
        PRESENCE = ImmutableBiMap.copyOf(HashBiMap.create(presence));
    }

    public static final BiMap<Boolean, String> PRESENCE;

    static {
        final Map<ManualSettingState, Integer> manualSettingMap = Maps.newHashMap();
        // The wire codes are the literal integers 0 to 3 rather than JSONConstants entries.
        // ImmutableBiMap.copyOf is applied directly and also throws on duplicate values.
        manualSettingMap.put(ManualSettingState.AUTO, 0);
        manualSettingMap.put(ManualSettingState.FORCED_HEATING, 1);
        manualSettingMap.put(ManualSettingState.FORCED_COOLING, 2);
        manualSettingMap.put(ManualSettingState.OFF, 3);
        MANUAL_SETTING = ImmutableBiMap.copyOf(manualSettingMap);
    }

    public static final BiMap<ManualSettingState, Integer> MANUAL_SETTING;

    static {
        final Map<Boolean, String> holiday = Maps.newHashMap();
        holiday.put(Boolean.TRUE, JSONConstants.HOLIDAY_ACTIVE);
        holiday.put(Boolean.FALSE, JSONConstants.HOLIDAY_INACTIVE);
        // TRUE encodes as HOLIDAY_ACTIVE and FALSE as HOLIDAY_INACTIVE; a string matching neither
        // decodes to null.
        HOLIDAY = ImmutableBiMap.copyOf(HashBiMap.create(holiday));
    }

    public static final BiMap<Boolean, String> HOLIDAY;

    static {
        final Map<Interval, String> intervalMap = Maps.newHashMap();
        intervalMap.put(Interval.FIVE_MINUTES, JSONConstants.INTERVAL_FIVE_MINUTES);
        intervalMap.put(Interval.ONE_HOUR, JSONConstants.INTERVAL_ONE_HOUR);
        intervalMap.put(Interval.ONE_DAY, JSONConstants.INTERVAL_ONE_DAY);
        intervalMap.put(Interval.ONE_WEEK, JSONConstants.INTERVAL_ONE_WEEK);
        // Interval values travel as strings, so a JSON interval that matches none of the four
        // constants decodes to null.
        INTERVAL = ImmutableBiMap.copyOf(EnumHashBiMap.create(intervalMap));
    }

    public static final BiMap<Interval, String> INTERVAL;

    static {
        final Map<MeasurementType, Integer> measurementTypeMap = Maps.newHashMap();
        measurementTypeMap.put(MeasurementType.TEMPERATURE, JSONConstants.MEASUREMENT_TYPE_TEMP);
        measurementTypeMap.put(MeasurementType.CO2, JSONConstants.MEASUREMENT_TYPE_CO2);
        measurementTypeMap.put(MeasurementType.HUMIDITY, JSONConstants.MEASUREMENT_TYPE_HUMIDITY);
        measurementTypeMap.put(MeasurementType.TARGET_TEMPERATURE, JSONConstants.MEASUREMENT_TYPE_TARGET_TEMP);
        // MEASUREMENT_TYPE integers must be distinct from one another, but they may overlap with
        // integers in other tables, because each bimap is checked on its own.
        MEASUREMENT_TYPE = ImmutableBiMap.copyOf(EnumHashBiMap.create(measurementTypeMap));
    }

    public static final BiMap<MeasurementType, Integer> MEASUREMENT_TYPE;

    static {
        final Map<Direction, String> directionMap = Maps.newHashMap();
        directionMap.put(Direction.BACKWARD, JSONConstants.DIRECTION_BACKWARD);
        directionMap.put(Direction.FORWARD, JSONConstants.DIRECTION_FORWARD);
        directionMap.put(Direction.BOTH, JSONConstants.DIRECTION_BOTH);
        DIRECTION = ImmutableBiMap.copyOf(EnumHashBiMap.create(directionMap));
    }

    public static final BiMap<Direction, String> DIRECTION;

    static {
        // Two day-index schemes over the same seven day constants. In RECURRENCE_DAYS_NOT_IN_USE
        // index 0 is Monday and 6 is Sunday; in RECURRENCE_DAYS_NIGHT_SETBACK index 0 is Sunday
        // and 6 is Saturday. For example, index 1 encodes as TIME_PROFILE_TUESDAY in the first and
        // TIME_PROFILE_MONDAY in the second, and inverse().get(TIME_PROFILE_SUNDAY) gives 6 and 0
        // respectively, so a caller must pick the table that matches the profile it handles.
        Map<Integer, String> map = Maps.newHashMap();
        map.put(0, JSONConstants.TIME_PROFILE_MONDAY);
        map.put(1, JSONConstants.TIME_PROFILE_TUESDAY);
        map.put(2, JSONConstants.TIME_PROFILE_WEDNESDAY);
        map.put(3, JSONConstants.TIME_PROFILE_THURSDAY);
        map.put(4, JSONConstants.TIME_PROFILE_FRIDAY);
        map.put(5, JSONConstants.TIME_PROFILE_SATURDAY);
        map.put(6, JSONConstants.TIME_PROFILE_SUNDAY);
        RECURRENCE_DAYS_NOT_IN_USE = ImmutableBiMap.copyOf(HashBiMap.create(map));

        // The variable is pointed at a fresh map rather than cleared; the first table was already
        // copied twice over, so it keeps its entries.
        map = Maps.newHashMap();
        map.put(0, JSONConstants.TIME_PROFILE_SUNDAY);
        map.put(1, JSONConstants.TIME_PROFILE_MONDAY);
        map.put(2, JSONConstants.TIME_PROFILE_TUESDAY);
        map.put(3, JSONConstants.TIME_PROFILE_WEDNESDAY);
        map.put(4, JSONConstants.TIME_PROFILE_THURSDAY);
        map.put(5, JSONConstants.TIME_PROFILE_FRIDAY);
        map.put(6, JSONConstants.TIME_PROFILE_SATURDAY);
        RECURRENCE_DAYS_NIGHT_SETBACK = ImmutableBiMap.copyOf(HashBiMap.create(map));
    }

    public static final BiMap<Integer, String> RECURRENCE_DAYS_NOT_IN_USE;
    public static final BiMap<Integer, String> RECURRENCE_DAYS_NIGHT_SETBACK;

    static {
        // Maps each of the nineteen sensor types to its numeric measurement source id. A
        // SensorType left out gets null from get, and an id not listed gets null from
        // inverse().get.
        final Map<SensorType, Integer> measurementSourceIdMap = Maps.newHashMap();

        measurementSourceIdMap.put(SensorType.ACTIVE_POWER, JSONConstants.ACTIVE_POWER);
        measurementSourceIdMap.put(SensorType.OUTPUT_CURRENT, JSONConstants.OUTPUT_CURRENT);
        measurementSourceIdMap.put(SensorType.ELECTRIC_METER_KWH, JSONConstants.ELECTRIC_METER_KWH);

        measurementSourceIdMap.put(SensorType.TEMPERATURE_INDOORS, JSONConstants.TEMPERATURE_INDOORS);
        measurementSourceIdMap.put(SensorType.TEMPERATURE_OUTDOORS, JSONConstants.TEMPERATURE_OUTDOORS);

        measurementSourceIdMap.put(SensorType.BRIGHTNESS_INDOORS, JSONConstants.BRIGHTNESS_INDOORS);
        measurementSourceIdMap.put(SensorType.BRIGHTNESS_OUTDOORS, JSONConstants.BRIGHTNESS_OUTDOORS);

        measurementSourceIdMap.put(SensorType.RELATIVE_HUMIDITY_INDOORS, JSONConstants.RELATIVE_HUMIDITY_INDOORS);
        measurementSourceIdMap.put(SensorType.RELATIVE_HUMIDITY_OUTDOORS, JSONConstants.RELATIVE_HUMIDITY_OUTDOORS);

        measurementSourceIdMap.put(SensorType.AIR_PRESSURE, JSONConstants.AIR_PRESSURE);

        measurementSourceIdMap.put(SensorType.WIND_SPEED, JSONConstants.WIND_SPEED);
        measurementSourceIdMap.put(SensorType.WIND_DIRECTION, JSONConstants.WIND_DIRECTION);

        measurementSourceIdMap.put(SensorType.PRECIPITATION, JSONConstants.PRECIPITATION);

        measurementSourceIdMap.put(SensorType.CARBONDIOXIDE_INDOORS, JSONConstants.CARBONDIOXIDE_INDOORS);

        measurementSourceIdMap.put(SensorType.ROOMTEMPERATURE_SETPOINT, JSONConstants.ROOMTEMPERATURE_SETPOINT);
        measurementSourceIdMap.put(SensorType.ROOMTEMPERATURE_CONTROL_VARIABLE, JSONConstants.ROOMTEMPERATURE_CONTROL_VARIABLE);
        measurementSourceIdMap.put(SensorType.OUTPUT_CURRENT_H, JSONConstants.OUTPUT_CURRENT_H);
        measurementSourceIdMap.put(SensorType.POWER_CONSUMPTION_VA, JSONConstants.POWER_CONSUMPTION_VA);
        measurementSourceIdMap.put(SensorType.DEGREE_DAY, JSONConstants.DEGREE_DAY);

        MEASUREMENT_SOURCE = ImmutableBiMap.copyOf(EnumHashBiMap.create(measurementSourceIdMap));
    }

    public static final BiMap<SensorType, Integer> MEASUREMENT_SOURCE;

    static {
        final Map<ZonePassiveCoolingState, Boolean> zonePassiveCoolingState = Maps.newHashMap();
        zonePassiveCoolingState.put(ZonePassiveCoolingState.DISABLED, false);
        zonePassiveCoolingState.put(ZonePassiveCoolingState.ENABLED, true);
        // Uses literal booleans rather than JSONConstants, so false decodes to DISABLED and true
        // to ENABLED.
        ZONE_PASSIVE_COOLING_STATE = ImmutableBiMap.copyOf(zonePassiveCoolingState);
    }

    public static final BiMap<ZonePassiveCoolingState, Boolean> ZONE_PASSIVE_COOLING_STATE;
}
