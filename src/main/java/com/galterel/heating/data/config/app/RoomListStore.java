/*
 * Stores and applies a user-chosen room order per server in a private preferences file.
 * updateRoomSorting writes the rooms' current sortingPos values as a JSON object, and sortRoomList
 * reads that object back to set sortingPos and sort a list.
 */
package com.galterel.heating.data.config.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.galterel.heating.App;
import com.galterel.heating.dto.Room;
import com.google.common.base.Strings;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the user's room order per server id in the app's preferences, as a JSON object from room
 * id to list position. A null server id is kept like an empty one.
 */
public class RoomListStore {

    private static final String PREFS_NAME = "room_order";

    /**
     * Sets each room's sortingPos from the stored order and sorts the list in place. Rooms
     * without a stored position go last, in their present order.
     */
    public static void sortRoomList(String serverId, List<Room> rooms) {
        JSONObject order = readOrder(serverId);
        for (Room room : rooms) {
            // A room with no stored position gets Integer.MAX_VALUE; with stored positions
            // {"5":0,"3":1} and rooms 3, 5 and 9, the order becomes 5, 3, 9.
            room.sortingPos = order.optInt(String.valueOf(room.getRoomId()), Integer.MAX_VALUE);
        }
        Collections.sort(rooms, Room.COMPARATOR);
    }

    /**
     * Stores each room's sortingPos as its position for this server.
     */
    public static void updateRoomSorting(String serverId, List<Room> rooms) {
        // The object is built fresh, so positions of rooms missing from this list are dropped from
        // the stored order.
        JSONObject order = new JSONObject();
        try {
            for (Room room : rooms) {
                order.put(String.valueOf(room.getRoomId()), room.sortingPos);
            }
        } catch (JSONException e) {
            // keys are never null
        }
        getPrefs().edit().putString(Strings.nullToEmpty(serverId), order.toString()).apply();
    }

    private static JSONObject readOrder(String serverId) {
        try {
            return new JSONObject(getPrefs().getString(Strings.nullToEmpty(serverId), "{}"));
        } catch (JSONException e) {
            // Unreadable stored text counts as no order, so every room sorts last.
            return new JSONObject();
        }
    }

    private static SharedPreferences getPrefs() {
        return App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
