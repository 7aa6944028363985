/*
 * Generic readers that turn one JSON value into a domain value through a Guava BiMap used in
 * reverse, from wire value to domain value. The domain value is the key and the wire value is the
 * value, which is why inverse() is used.
 */
package com.galterel.heating.data.helper;

import com.google.common.collect.BiMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static reads of single JSON values into domain values, shared by the callbacks and the JSON
 * helpers. None of them throws; a missing or unusable value gives the default.
 */
public abstract class JSONCallbackBase {

    /**
     * Reads an int and maps it back through the table. A missing, non-integer or unmapped value
     * gives def.
     */
    public static <E> E extractEnumForInteger(JSONObject json, String key, BiMap<E, Integer> map, E def) {
        // has() is false only for a missing key. A JSON null passes this check, but getInt then
        // throws, so the result is still def.
        if (!json.has(key)) {
            return def;
        }
        try {
            // With a table that maps A to 1, the value 1 gives A and the value 7 gives def.
            E value = map.inverse().get(json.getInt(key));
            return value != null ? value : def;
        } catch (JSONException e) {
            return def;
        }
    }

    /**
     * Reads a boolean and maps it back through the table. A missing, non-boolean or unmapped value
     * gives def.
     */
    public static <E> E extractEnumForBoolean(JSONObject json, String key, BiMap<E, Boolean> map, E def) {
        if (!json.has(key)) {
            return def;
        }
        try {
            E value = map.inverse().get(json.getBoolean(key));
            return value != null ? value : def;
        } catch (JSONException e) {
            return def;
        }
    }

    /**
     * NaN, the "no value" marker of Temp and Humidity, when the value is missing or not a number.
     */
    public static float extractFloatValue(JSONObject json, String key) {
        // The cast keeps NaN. Because every comparison with NaN is false, callers must test for it
        // with Float.isNaN.
        return (float) json.optDouble(key, Double.NaN);
    }
}
