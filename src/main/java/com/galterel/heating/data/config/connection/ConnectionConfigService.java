/*
 * Persists saved connections as one JSON array in a private preferences file, with a separate
 * last-used id and a counter for new ids. Every change reads the whole array, edits the list and
 * writes all of it back through store, and the methods are synchronized so these read-modify-write
 * steps don't interleave. The cloud login URL comes from a string resource that a debug choice can
 * override.
 */
package com.galterel.heating.data.config.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galterel.heating.App;
import com.galterel.heating.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the saved connections and the id of the last used one in the app's preferences, so they
 * survive a restart. The connections are stored as one JSON array. Every read returns new
 * ConnectionData objects.
 */
public class ConnectionConfigService {

    private static final String TAG = ConnectionConfigService.class.getSimpleName();

    private static final String PREFS_NAME = "connections";
    private static final String KEY_CONNECTIONS = "connections";
    private static final String KEY_LAST_USED_ID = "lastUsedId";
    private static final String KEY_NEXT_ID = "nextId";

    /**
     * The cloud URL chosen in the debug chooser, as a string resource id; 0 when none was chosen.
     */
    private static int debugCloudUrlResId = 0;

    /**
     * Never null; empty when no connection is saved.
     */
    public static synchronized List<ConnectionData> getAllConnectionData() {
        List<ConnectionData> result = new ArrayList<ConnectionData>();
        try {
            // A missing key reads as an empty array.
            JSONArray array = new JSONArray(getPrefs().getString(KEY_CONNECTIONS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                result.add(fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // When an entry cannot be read, the connections read before it are still returned and
            // later ones are left out.
            Log.e(TAG, "Could not read the saved connections", e);
        }
        return result;
    }

    /**
     * Null when no connection is marked as last used, or when it was deleted.
     */
    public static synchronized ConnectionData getLastUsedConnectionData() {
        // The default 0 matches no saved connection, since saved connections get ids from 1
        // upward.
        long lastUsedId = getPrefs().getLong(KEY_LAST_USED_ID, 0);
        for (ConnectionData data : getAllConnectionData()) {
            if (data.getConnectionId() == lastUsedId) {
                return data;
            }
        }
        return null;
    }

    /**
     * Replaces the saved connection with the same id. A connection without an id (0) is added and
     * gets a new id, which is set on the object passed in.
     */
    public static synchronized void saveConnectionData(ConnectionData connectionData) {
        SharedPreferences prefs = getPrefs();
        List<ConnectionData> all = getAllConnectionData();
        if (connectionData.getConnectionId() == 0) {
            // The counter is stored apart from the list, so ids are never reused: with ids 1 and 2
            // saved and 2 deleted, the next new connection gets 3.
            long id = prefs.getLong(KEY_NEXT_ID, 1);
            // Setting the id on the caller's object lets the caller use the new id right after
            // saving.
            connectionData.setConnectionId(id);
            prefs.edit().putLong(KEY_NEXT_ID, id + 1).apply();
            all.add(connectionData);
        } else {
            boolean replaced = false;
            // No break: every entry with the id is replaced.
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getConnectionId() == connectionData.getConnectionId()) {
                    all.set(i, connectionData);
                    replaced = true;
                }
            }
            if (!replaced) {
                // A non-zero id that no entry has is added under that id.
                all.add(connectionData);
            }
        }
        store(all);
    }

    public static synchronized void updateLastUsedConnectionData(long connectionId) {
        // The id is not checked against the saved list; an unknown id simply makes
        // getLastUsedConnectionData return null.
        getPrefs().edit().putLong(KEY_LAST_USED_ID, connectionId).apply();
    }

    public static synchronized void deleteConnectionData(long connectionId) {
        List<ConnectionData> all = getAllConnectionData();
        // Walks backwards so removing an entry does not skip the one after it.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getConnectionId() == connectionId) {
                all.remove(i);
            }
        }
        // The last-used id stays set; if it named the deleted connection,
        // getLastUsedConnectionData returns null from now on.
        store(all);
    }

    /**
     * Forgets which connection was used last. The connection itself stays saved.
     */
    public static synchronized void deleteLastUsedConnectionData() {
        getPrefs().edit().remove(KEY_LAST_USED_ID).apply();
    }

    /**
     * The cloud login URL: the one chosen with setDebugCloudLoginUrl, or else R.string.ds_server_url.
     */
    public static String getCloudUrl() {
        // 0 means no debug choice, since no string resource has id 0.
        int resId = debugCloudUrlResId != 0 ? debugCloudUrlResId : R.string.ds_server_url;
        return App.getInstance().getString(resId);
    }

    /**
     * Chooses the cloud login URL by its string resource id.
     */
    public static void setDebugCloudLoginUrl(int stringResId) {
        debugCloudUrlResId = stringResId;
    }

    private static SharedPreferences getPrefs() {
        return App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void store(List<ConnectionData> all) {
        JSONArray array = new JSONArray();
        try {
            for (ConnectionData data : all) {
                array.put(toJson(data));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Could not write the connections", e);
            // On an error nothing is written, so the preferences keep the previous list.
            return;
        }
        // One apply per change, so the array is always written as a whole.
        getPrefs().edit().putString(KEY_CONNECTIONS, array.toString()).apply();
    }

    /**
     * Null fields are left out, so they read back as null.
     */
    private static JSONObject toJson(ConnectionData data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", data.getType());
        json.put("id", data.getConnectionId());
        json.put("name", data.getName());
        json.put("user", data.getUser());
        json.put("url", data.getUrl());
        json.put("cloudUrl", data.getCloudUrl());
        json.put("applicationToken", data.getApplicationToken());
        json.put("hasValidAppToken", data.hasValidAppToken());
        json.put("serverId", data.getServerId());
        return json;
    }

    private static ConnectionData fromJson(JSONObject json) throws JSONException {
        // type and id are required; a missing one throws, and getAllConnectionData then stops
        // reading.
        ConnectionData data = new ConnectionData(json.getInt("type"));
        data.setConnectionId(json.getLong("id"));
        // Falls back to the same empty name as a new ConnectionData.
        data.setName(json.optString("name", ""));
        data.setUser(json.optString("user", null));
        data.setUrl(json.optString("url", null));
        data.setCloudUrl(json.optString("cloudUrl", null));
        data.setApplicationToken(json.optString("applicationToken", null));
        // A stored connection without the flag reads as having no valid app token.
        data.setHasValidAppToken(json.optBoolean("hasValidAppToken", false));
        data.setServerId(json.optString("serverId", null));
        return data;
    }
}
