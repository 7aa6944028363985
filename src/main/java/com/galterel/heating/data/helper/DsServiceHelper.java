/*
 * Null-free wrappers over the org.json opt methods. Callers can loop and read without checks, and
 * a missing list simply counts as zero entries, as the schedule and heating callbacks rely on.
 */
package com.galterel.heating.data.helper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON reads that never throw: a missing or mistyped value gives an empty array or object, or the
 * default.
 */
public class DsServiceHelper {

    public static JSONArray getJSONArray(JSONObject object, String key) {
        JSONArray array = object.optJSONArray(key);
        return array != null ? array : new JSONArray();
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        // An index out of range, or an element that is not an object, gives an empty object. Reads
        // on that object then return their defaults.
        JSONObject object = array.optJSONObject(index);
        return object != null ? object : new JSONObject();
    }

    public static int getInt(JSONObject object, String key, int defaultValue) {
        return object.optInt(key, defaultValue);
    }
}
