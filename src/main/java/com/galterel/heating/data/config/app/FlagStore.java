/*
 * Reads and writes named int and boolean values in one private preferences file, each call looking
 * the file up again through the App instance.
 */
package com.galterel.heating.data.config.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.galterel.heating.App;

/**
 * Small app-wide values (counters, done flags), kept in the app's preferences.
 */
public class FlagStore {

    private static final String PREFS_NAME = "flags";

    public static int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public static void setInt(String key, int value) {
        // apply writes to disk in the background, but a getInt right after already sees the new
        // value.
        getPrefs().edit().putInt(key, value).apply();
    }

    public static boolean getBool(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static void setBool(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences getPrefs() {
        return App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
