/*
 * Checks the two local stores without a server. ConnectionConfigService saves, reads back,
 * renames, forgets and deletes one connection. RoomListStore keeps a room order per server id and
 * applies it to fresh room lists. The size checks assume that no connection was saved before the
 * test.
 */
package com.galterel.heating.data.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galterel.heating.data.config.app.RoomListStore;
import com.galterel.heating.data.config.connection.ConnectionConfigService;
import com.galterel.heating.data.config.connection.ConnectionData;
import com.galterel.heating.dto.Room;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @Test
    public void savedConnectionReadsBackAsSaved() {
        ConnectionData data = new ConnectionData(3);
        data.setName("Home");
        data.setUser("demo@example.com");
        data.setCloudUrl(ConnectionConfigService.getCloudUrl());
        data.setUrl("http://127.0.0.1:8080/");
        data.setApplicationToken("app-token");
        data.setHasValidAppToken(true);
        data.setServerId("server-1");
        ConnectionConfigService.saveConnectionData(data);
        // Saving writes a non-zero id into the passed object itself, and the last-used update then
        // refers to that id.
        assertNotEquals(0, data.getConnectionId());
        ConnectionConfigService.updateLastUsedConnectionData(data.getConnectionId());

        ConnectionData read = ConnectionConfigService.getLastUsedConnectionData();
        // One list comparison reports every differing field at once; a type 3 connection is
        // expected to read back with isCloudLogin true.
        assertEquals(Arrays.asList(data.getConnectionId(), 3, "Home", "demo@example.com", "http://cloud.heating.example.com/",
                        "http://127.0.0.1:8080/", "app-token", true, "server-1", true),
                Arrays.<Object>asList(read.getConnectionId(), read.getType(), read.getName(), read.getUser(), read.getCloudUrl(),
                        read.getUrl(), read.getApplicationToken(), read.hasValidAppToken(), read.getServerId(), read.isCloudLogin()));

        // saving again replaces it; forgetting the last used one keeps it saved
        read.setName("Renamed");
        ConnectionConfigService.saveConnectionData(read);
        ConnectionConfigService.deleteLastUsedConnectionData();
        assertNull(ConnectionConfigService.getLastUsedConnectionData());
        assertEquals(1, ConnectionConfigService.getAllConnectionData().size());
        assertEquals("Renamed", ConnectionConfigService.getAllConnectionData().get(0).getName());

        // Deleting by id leaves the saved list empty.
        ConnectionConfigService.deleteConnectionData(data.getConnectionId());
        assertTrue(ConnectionConfigService.getAllConnectionData().isEmpty());
    }

    /**
     * Stored as the settings screen does (sortingPos set, then sorted), read back into copies,
     * which have lost sortingPos, as the room list's event rooms are.
     */
    @Test
    public void storedRoomOrderSortsLaterCopies() {
        // The positions put b first, c second and a third, so the order saved for server-1 is ids
        // 2, 3, 1.
        List<Room> rooms = new ArrayList<Room>(Arrays.asList(new Room(1, "a"), new Room(2, "b"), new Room(3, "c")));
        rooms.get(0).sortingPos = 2;
        rooms.get(1).sortingPos = 0;
        rooms.get(2).sortingPos = 1;
        Collections.sort(rooms, Room.COMPARATOR);
        RoomListStore.updateRoomSorting("server-1", rooms);

        List<Room> copies = new ArrayList<Room>();
        // Room 4 is missing from the stored order and comes first in the input, yet the expected
        // result puts it last, after the stored ids 2, 3, 1.
        for (Room room : Arrays.asList(new Room(4, "new"), new Room(1, "a"), new Room(2, "b"), new Room(3, "c"))) {
            copies.add(room.copy());
        }
        RoomListStore.sortRoomList("server-1", copies);
        assertEquals(Arrays.asList(2, 3, 1, 4), ids(copies));

        // nothing is stored for a missing server id: the rooms keep their order
        List<Room> unsorted = new ArrayList<Room>(Arrays.asList(new Room(1, "a"), new Room(2, "b"), new Room(3, "c")));
        RoomListStore.sortRoomList(null, unsorted);
        assertEquals(Arrays.asList(1, 2, 3), ids(unsorted));
    }

    /**
     * Reduces rooms to their ids, so an order mismatch prints as a short list.
     */
    private static List<Integer> ids(List<Room> rooms) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Room room : rooms) {
            ids.add(room.getRoomId());
        }
        return ids;
    }
}
