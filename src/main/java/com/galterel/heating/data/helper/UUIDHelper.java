/*
 * Returns the installation id kept under "uuid" in the private "uuid" preferences file. A random
 * id is created and stored on the first call, and later calls return the stored id.
 */
package com.galterel.heating.data.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.galterel.heating.App;

import java.util.UUID;

/**
 * The id of this installation, made once and kept in the app's preferences.
 */
public class UUIDHelper {

    private static final String PREFS_NAME = "uuid";
    private static final String KEY_UUID = "uuid";

    /**
     * Synchronized so that two first calls cannot each create and return a different id.
     */
    public static synchronized String getUuid() {
        SharedPreferences prefs = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the value, so the next call reads it.
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
