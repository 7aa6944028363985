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
 * Lookup tables between domain enums and the values used in the cloud JSON. The superclass is
 * written fully qualified because it has the same simple name. Each table is a BiMap, so inverse()
 * gives the JSON-to-domain direction, and get on either side returns null for anything not listed.
 */
public abstract class Mappings extends com.galterel.heating.data.helper.Mappings {


    static {
        // Each value must be unique. A repeated value makes the BiMap factory throw, which fails
        // class initialization and so every later use of Mappings. EnumHashBiMap.create also needs
        // a non-empty map, since it reads the enum type from the keys.
        final Map<HeatingControllerState, Integer> controllerStateMap = Maps.newHashMap();
        controllerStateMap.put(HeatingControllerState.INTERNAL, 0);
        controllerStateMap.put(HeatingControllerState.EXTERNAL, 1);
        controllerStateMap.put(HeatingControllerState.EXBACKUP, 2);
        controllerStateMap.put(HeatingControllerState.EMERGENCY, 3);
        // ImmutableBiMap.copyOf keeps the source order, and EnumHashBiMap iterates in enum
        // declaration order, so the table iterates by enum order rather than HashMap order. Being
        // immutable, put on it throws UnsupportedOperationException.
        CONTROLLER_STATE = ImmutableBiMap.copyOf(EnumHashBiMap.create(controllerStateMap));
    }

    /**
     * Declared after the block above. The block may assign it by simple name, but reading it there
     * before this declaration would not compile.
     */
    public static final BiMap<HeatingControllerState, Integer> CONTROLLER_STATE;

    static {
        final Map<HeatingControllerMode, Integer> controllerModeMap = Maps.newHashMap();
        controllerModeMap.put(HeatingControllerMode.OFF, 0);
        controllerModeMap.put(HeatingControllerMode.PID, 1);
        controllerModeMap.put(HeatingControllerMode.ZONE_FOLLOWER, 2);
        controllerModeMap.put(HeatingControllerMode.FIXED_OFFSET, 3);
        controllerModeMap.put(HeatingControllerMode.MANUAL, 4);
        CONTROLLER_MODE = ImmutableBiMap.copyOf(EnumHashBiMap.create(controllerModeMap));
    }

    public static final BiMap<HeatingControllerMode, Integer> CONTROLLER_MODE;

    static {
        final Map<HeatingState, Boolean> heatingStateMap = Maps.newHashMap();
        // The two JSONConstants values must differ, or building the BiMap throws during class
        // initialization.
        heatingStateMap.put(HeatingState.ENABLED, JSONConstants.HEATING_STATE_ENABLED);
        heatingStateMap.put(HeatingState.DISABLED, JSONConstants.HEATING_STATE_DISABLED);
        HEATING_STATE = ImmutableBiMap.copyOf(EnumHashBiMap.create(heatingStateMap));
    }

    public static final BiMap<HeatingState, Boolean> HEATING_STATE;

    static {
        final Map<CoolingState, Boolean> coolingStateMap = Maps.newHashMap();
        coolingStateMap.put(CoolingState.ENABLED, JSONConstants.COOLING_STATE_ENABLED);
        coolingStateMap.put(CoolingState.DISABLED, JSONConstants.COOLING_STATE_DISABLED);
        COOLING_STATE = ImmutableBiMap.copyOf(EnumHashBiMap.create(coolingStateMap));
    }

    public static final BiMap<CoolingState, Boolean> COOLING_STATE;

    static {
        // Codes are not contiguous: 8 has no entry and USED sits at 103, so inverse().get of 8 or
        // any other unlisted code returns null.
        final Map<HeatingOperationMode, Integer> operationModeMap = Maps.newHashMap();
        operationModeMap.put(HeatingOperationMode.OFF, 0);
        operationModeMap.put(HeatingOperationMode.COMFORT, 1);
        operationModeMap.put(HeatingOperationMode.ECO, 2);
        operationModeMap.put(HeatingOperationMode.NOT_USED, 3);
        operationModeMap.put(HeatingOperationMode.NIGHT, 4);
        operationModeMap.put(HeatingOperationMode.HOLIDAY, 5);
        operationModeMap.put(HeatingOperationMode.PASSIVE_COOLING_ON, 6);
        operationModeMap.put(HeatingOperationMode.PASSIVE_COOLING_OFF, 7);
        operationModeMap.put(HeatingOperationMode.COOLING_OFF, 9);
        operationModeMap.put(HeatingOperationMode.COOLING_COMFORT, 10);
        operationModeMap.put(HeatingOperationMode.COOLING_ECO, 11);
        operationModeMap.put(HeatingOperationMode.COOLING_NOT_USED, 12);
        operationModeMap.put(HeatingOperationMode.COOLING_NIGHT, 13);
        operationModeMap.put(HeatingOperationMode.COOLING_HOLIDAY, 14);
        operationModeMap.put(HeatingOperationMode.USED, 103);
        OPERATION_MODE = ImmutableBiMap.copyOf(EnumHashBiMap.create(operationModeMap));
    }

    public static final BiMap<HeatingOperationMode, Integer> OPERATION_MODE;

    static {
        // Keyed by absence: true maps to "absent", so PRESENCE.get(false) is "present".
        final Map<Boolean, String> presence = Maps.newHashMap();
        presence.put(Boolean.TRUE, "absent");
        presence.put(Boolean.FALSE, "present");
        PRESENCE = ImmutableBiMap.copyOf(HashBiMap.create(presence));
    }

    public static final BiMap<Boolean, String> PRESENCE;

    static {
        final Map<ManualSettingState, Integer> manualSettingMap = Maps.newHashMap();
        manualSettingMap.put(ManualSettingState.AUTO, 0);
        manualSettingMap.put(ManualSettingState.FORCED_HEATING, 1);
        manualSettingMap.put(ManualSettingState.FORCED_COOLING, 2);
        manualSettingMap.put(ManualSettingState.OFF, 3);
        // Copied straight from the HashMap without EnumHashBiMap, so iteration order follows that
        // map rather than enum declaration order.
        MANUAL_SETTING = ImmutableBiMap.copyOf(manualSettingMap);
    }

    public static final BiMap<ManualSettingState, Integer> MANUAL_SETTING;

    static {
        final Map<Boolean, String> holiday = Maps.newHashMap();
        holiday.put(Boolean.TRUE, "active");
        holiday.put(Boolean.FALSE, "inactive");
        HOLIDAY = ImmutableBiMap.copyOf(HashBiMap.create(holiday));
    }

    public static final BiMap<Boolean, String> HOLIDAY;

    static {
        final Map<Interval, String> intervalMap = Maps.newHashMap();
        intervalMap.put(Interval.FIVE_MINUTES, "Minutes5");
        intervalMap.put(Interval.ONE_HOUR, "Hour");
        intervalMap.put(Interval.ONE_DAY, "Day");
        intervalMap.put(Interval.ONE_WEEK, "Week");
        INTERVAL = ImmutableBiMap.copyOf(EnumHashBiMap.create(intervalMap));
    }

    public static final BiMap<Interval, String> INTERVAL;

    static {
        final Map<MeasurementType, Integer> measurementTypeMap = Maps.newHashMap();
        measurementTypeMap.put(MeasurementType.TEMPERATURE, 1);
        measurementTypeMap.put(MeasurementType.CO2, 2);
        measurementTypeMap.put(MeasurementType.HUMIDITY, 3);
        measurementTypeMap.put(MeasurementType.TARGET_TEMPERATURE, 4);
        MEASUREMENT_TYPE = ImmutableBiMap.copyOf(EnumHashBiMap.create(measurementTypeMap));
    }

    public static final BiMap<MeasurementType, Integer> MEASUREMENT_TYPE;

    static {
        final Map<Direction, String> directionMap = Maps.newHashMap();
        directionMap.put(Direction.BACKWARD, "Backward");
        directionMap.put(Direction.FORWARD, "Forward");
        directionMap.put(Direction.BOTH, "Both");
        DIRECTION = ImmutableBiMap.copyOf(EnumHashBiMap.create(directionMap));
    }

    public static final BiMap<Direction, String> DIRECTION;

    static {
        // Two numberings of the same day codes. This one starts at Monday (0 is "MO", 6 is "SU");
        // the night-setback one below starts at Sunday (0 is "SU", 6 is "SA"). An index only means
        // something with the table it came from, e.g. 1 is "TU" here but "MO" below.
        Map<Integer, String> map = Maps.newHashMap();
        map.put(0, "MO");
        map.put(1, "TU");
        map.put(2, "WE");
        map.put(3, "TH");
        map.put(4, "FR");
        map.put(5, "SA");
        map.put(6, "SU");
        RECURRENCE_DAYS_NOT_IN_USE = ImmutableBiMap.copyOf(HashBiMap.create(map));

        map = Maps.newHashMap();
        map.put(0, "SU");
        map.put(1, "MO");
        map.put(2, "TU");
        map.put(3, "WE");
        map.put(4, "TH");
        map.put(5, "FR");
        map.put(6, "SA");
        RECURRENCE_DAYS_NIGHT_SETBACK = ImmutableBiMap.copyOf(HashBiMap.create(map));
    }

    public static final BiMap<Integer, String> RECURRENCE_DAYS_NOT_IN_USE;
    public static final BiMap<Integer, String> RECURRENCE_DAYS_NIGHT_SETBACK;

    static {
        final Map<SensorType, Integer> measurementSourceIdMap = Maps.newHashMap();

        // Source ids are sparse (4-6, 9-15, 18-21, 50-51, 64-65, 1010). An id outside these has no
        // SensorType, and inverse().get returns null for it.
        measurementSourceIdMap.put(SensorType.ACTIVE_POWER, 4);
        measurementSourceIdMap.put(SensorType.OUTPUT_CURRENT, 5);
        measurementSourceIdMap.put(SensorType.ELECTRIC_METER_KWH, 6);

        measurementSourceIdMap.put(SensorType.TEMPERATURE_INDOORS, 9);
        measurementSourceIdMap.put(SensorType.TEMPERATURE_OUTDOORS, 10);

        measurementSourceIdMap.put(SensorType.BRIGHTNESS_INDOORS, 11);
        measurementSourceIdMap.put(SensorType.BRIGHTNESS_OUTDOORS, 12);

        measurementSourceIdMap.put(SensorType.RELATIVE_HUMIDITY_INDOORS, 13);
        measurementSourceIdMap.put(SensorType.RELATIVE_HUMIDITY_OUTDOORS, 14);

        measurementSourceIdMap.put(SensorType.AIR_PRESSURE, 15);

        measurementSourceIdMap.put(SensorType.WIND_SPEED, 18);
        measurementSourceIdMap.put(SensorType.WIND_DIRECTION, 19);

        measurementSourceIdMap.put(SensorType.PRECIPITATION, 20);

        measurementSourceIdMap.put(SensorType.CARBONDIOXIDE_INDOORS, 21);

        measurementSourceIdMap.put(SensorType.ROOMTEMPERATURE_SETPOINT, 50);
        measurementSourceIdMap.put(SensorType.ROOMTEMPERATURE_CONTROL_VARIABLE, 51);
        measurementSourceIdMap.put(SensorType.OUTPUT_CURRENT_H, 64);
        measurementSourceIdMap.put(SensorType.POWER_CONSUMPTION_VA, 65);
        measurementSourceIdMap.put(SensorType.DEGREE_DAY, 1010);

        MEASUREMENT_SOURCE = ImmutableBiMap.copyOf(EnumHashBiMap.create(measurementSourceIdMap));
    }

    public static final BiMap<SensorType, Integer> MEASUREMENT_SOURCE;

    static {
        final Map<ZonePassiveCoolingState, Boolean> zonePassiveCoolingState = Maps.newHashMap();
        zonePassiveCoolingState.put(ZonePassiveCoolingState.DISABLED, false);
        zonePassiveCoolingState.put(ZonePassiveCoolingState.ENABLED, true);
        // As with MANUAL_SETTING, copied without EnumHashBiMap, so iteration order follows the
        // HashMap.
        ZONE_PASSIVE_COOLING_STATE = ImmutableBiMap.copyOf(zonePassiveCoolingState);
    }

    public static final BiMap<ZonePassiveCoolingState, Boolean> ZONE_PASSIVE_COOLING_STATE;
}
