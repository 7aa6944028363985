/*
 * Checks apartment-level cloud services against the server's data, starting from a logged-in
 * session with the login's reads drained. Each test calls a static service method and takes the
 * event it posts from Events. Return time, scene and ventilation mode calls are checked through a
 * later heating information read, and the location read is checked against fixed values.
 */
package com.galterel.heating.data.apartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galterel.heating.Events;
import com.galterel.heating.StandIn;
import com.galterel.heating.data.apartment.cloud_1_0.CallSceneService;
import com.galterel.heating.data.apartment.cloud_1_0.GetApartmentLocationInformationService;
import com.galterel.heating.data.apartment.cloud_1_0.ReturnTimeService;
import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.heating.cloud_1_1.SetVentilationModeService;
import com.galterel.heating.data.heating.cloud_2_0.GetHeatingInformationService;
import com.galterel.heating.events.ApartmentHeatingInformationChangedEvent;
import com.galterel.heating.events.LocationRetrievedEvent;
import com.galterel.heating.events.SceneCalledEvent;
import com.galterel.heating.events.SetReturnTimeEvent;
import com.galterel.heating.events.SetVentilationModeEvent;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApartmentServicesTest {

    private Events events;

    @Before
    public void setUp() {
        events = new Events();
        StandIn.start();
        StandIn.login();
        // Drains the heating read that follows login, so next only sees this test's events.
        events.settleAfterLogin();
    }

    @After
    public void tearDown() {
        events.close();
        // The connection is reset with null data before StandIn.stop removes the server and proxy.
        Connection.reconnectConnectionService(null, null, null, null, false);
        StandIn.stop();
    }

    private <T> T next(Class<T> type) {
        return events.next(type);
    }

    /**
     * Starts a fresh heating read and returns its event; settleAfterLogin left no older one
     * queued.
     */
    private ApartmentHeatingInformationChangedEvent read() {
        GetHeatingInformationService.refreshApartmentHeatingInformation();
        return next(ApartmentHeatingInformationChangedEvent.class);
    }

    @Test
    public void scenesAndReturnTimeAreSeenInTheNextRead() {
        // Whole seconds, as the return time travels.
        Date returnTime = new Date((System.currentTimeMillis() / 1000 + 4 * 3600) * 1000);
        ReturnTimeService.setReturnTime(returnTime);
        assertTrue(next(SetReturnTimeEvent.class).isSuccess());
        CallSceneService.callScene(0, 0, 72L);
        SceneCalledEvent scene = next(SceneCalledEvent.class);
        assertTrue(scene.isSuccess());
        assertEquals(72L, scene.getSceneNumber());
        SetVentilationModeService.setRoomVentilationMode(1, 17);
        next(SetVentilationModeEvent.class);

        ApartmentHeatingInformationChangedEvent event = read();
        // Away is expected true after the return time and scene 72, and false after both are
        // undone below.
        assertTrue(event.isAway());
        assertEquals(returnTime, event.getReturnTimeUTC());
        // The first room of getRooms(false) must carry mode 17, set through
        // setRoomVentilationMode(1, 17).
        assertEquals(Integer.valueOf(17), event.getRooms(false).get(0).getSelectedRoomVentilationMode());

        ReturnTimeService.setReturnTime(null);
        next(SetReturnTimeEvent.class);
        CallSceneService.callScene(0, 0, 71L);
        next(SceneCalledEvent.class);
        event = read();
        assertFalse(event.isAway());
        assertNull(event.getReturnTimeUTC());
    }

    @Test
    public void locationGivesTheDataFilesValues() {
        GetApartmentLocationInformationService.refreshApartmentLocationInformation();
        LocationRetrievedEvent event = next(LocationRetrievedEvent.class);

        assertTrue(event.isSuccess());
        // Floats are compared with a tolerance of 0.0001.
        assertEquals(47.3769f, event.getLatitude(), 0.0001f);
        assertEquals(8.5417f, event.getLongitude(), 0.0001f);
        assertEquals("CH", event.getCountryCode());
        assertEquals("8001", event.getZipCode());
        assertEquals("Europe/Zurich", event.getTimeZone().getID());
    }
}
