/*
 * Tests the heating services against the server's data after a logged-in setup whose login reads
 * are drained. It covers heating information and room detail polling, set commands read back
 * through room details, the night setback and not-in-use schedules, and measurement history. Each
 * call is a static service method whose outcome arrives as an event, taken in order by
 * Events.next; readRoom pairs a temperature refresh with its RoomDetailsEvent. tearDown stops both
 * pollers before it drops the connection and the server.
 */
package com.galterel.heating.data.heating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galterel.heating.Events;
import com.galterel.heating.StandIn;
import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.heating.cloud_1_1.ControllerModeService;
import com.galterel.heating.data.heating.cloud_1_1.GetMeasurementHistoryService;
import com.galterel.heating.data.heating.cloud_1_1.GetTemperatureInformationService;
import com.galterel.heating.data.heating.cloud_1_1.NightSetbackScheduleService;
import com.galterel.heating.data.heating.cloud_1_1.NotUsedScheduleCallback;
import com.galterel.heating.data.heating.cloud_1_1.OperationModeService;
import com.galterel.heating.data.heating.cloud_1_1.SetTemperatureService;
import com.galterel.heating.data.heating.cloud_2_0.GetHeatingInformationService;
import com.galterel.heating.data.helper.EncodingHelper;
import com.galterel.heating.domain.Direction;
import com.galterel.heating.domain.GraphType;
import com.galterel.heating.domain.HeatingControllerMode;
import com.galterel.heating.domain.HeatingOperationMode;
import com.galterel.heating.domain.Interval;
import com.galterel.heating.dto.HistoryItem;
import com.galterel.heating.dto.Room;
import com.galterel.heating.dto.ScheduleDay;
import com.galterel.heating.events.ApartmentHeatingInformationChangedEvent;
import com.galterel.heating.events.MeasurementHistoryReceivedEvent;
import com.galterel.heating.events.NightSetbackChangedEvent;
import com.galterel.heating.events.NotUsedChangedEvent;
import com.galterel.heating.events.RoomDetailsEvent;
import com.galterel.heating.events.SetControllerModeEvent;
import com.galterel.heating.events.SetNightSetbackTimeProfilesEvent;
import com.galterel.heating.events.SetOperationModeEvent;
import com.galterel.heating.events.SetTemperatureEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeatingServicesTest {

    private Events events;

    @Before
    public void setUp() {
        events = new Events();
        StandIn.start();
        StandIn.login();
        events.settleAfterLogin();
    }

    @After
    public void tearDown() {
        events.close();
        GetHeatingInformationService.stopPolling();
        GetTemperatureInformationService.stopPolling();
        Connection.reconnectConnectionService(null, null, null, null, false);
        StandIn.stop();
    }

    private <T> T next(Class<T> type) {
        return events.next(type);
    }

    /**
     * Names come in list order, so one assertion checks both which rooms there are and their
     * order.
     */
    private static List<String> names(List<Room> rooms) {
        List<String> names = new ArrayList<>();
        for (Room room : rooms) {
            names.add(room.getRoomName());
        }
        return names;
    }

    /**
     * The zone id is a room id here; zone 3 gives Bedroom in the first test.
     */
    private Room readRoom(int zoneId) {
        GetTemperatureInformationService.refreshTemperatureInformation(zoneId);
        RoomDetailsEvent event = next(RoomDetailsEvent.class);
        assertTrue(event.isSuccess());
        return event.getRoom();
    }

    @Test
    public void heatingInformationGivesTheRoomsOfTheDataFile() {
        // Stopping before starting is harmless, as the room list and detail screens do it.
        GetHeatingInformationService.stopPolling();
        GetTemperatureInformationService.stopPolling();
        GetHeatingInformationService.startPolling();
        ApartmentHeatingInformationChangedEvent event = next(ApartmentHeatingInformationChangedEvent.class);

        assertTrue(event.isSuccess());
        // getRooms(false) lists the five rooms, while getRooms(true) puts an outdoor entry with id
        // 0 first.
        assertEquals(List.of("Living room", "Kitchen", "Bedroom", "Bathroom", "Study"), names(event.getRooms(false)));
        Room outdoor = event.getRooms(true).get(0);
        assertEquals(0, outdoor.getRoomId());
        assertEquals(6.5f, outdoor.getCurrentTemp().getValue(), 0.001f);
        assertEquals(HeatingOperationMode.COMFORT, event.getApartmentStandardMode());
        assertTrue(event.isCentralHeatingSupportsActiveCooling());
        assertTrue(event.isApartmentHasVentilationDevices());
        // Index 3 is Bathroom in the list above, and its target must be a control value of 40.
        Room bathroom = event.getRooms(false).get(3);
        assertTrue(bathroom.getTargetTemp().isControlValue());
        assertEquals(40f, bathroom.getTargetTemp().getValue(), 0.001f);

        GetTemperatureInformationService.startPolling(3);
        // The first RoomDetailsEvent after polling starts must be for zone 3.
        assertEquals("Bedroom", next(RoomDetailsEvent.class).getRoom().getRoomName());
    }

    @Test
    public void setCommandsAreSeenInTheNextRead() {
        // Only zone 0 is set to ECO, yet rooms 1 and 2 are later expected in ECO, so the test
        // relies on zone 0 reaching every room.
        OperationModeService.setOperationMode(0, HeatingOperationMode.ECO);
        assertTrue(next(SetOperationModeEvent.class).isSuccess());
        SetTemperatureService.setTargetTemperature(3, 22.5f, false);
        assertTrue(next(SetTemperatureEvent.class).isSuccess());
        OperationModeService.setOperationMode(2, HeatingOperationMode.NOT_USED);
        next(SetOperationModeEvent.class);

        // The kitchen Room read here is kept for both controller mode calls below.
        Room kitchen = readRoom(2);
        assertEquals(HeatingOperationMode.NOT_USED, kitchen.getOperationMode());
        assertEquals(HeatingOperationMode.ECO, readRoom(1).getOperationMode());
        assertEquals(22.5f, readRoom(3).getTargetTemp().getValue(), 0.001f);

        // Switching manual mode on passes false, as the manual mode switch does.
        ControllerModeService.setManualControllerMode(kitchen, false);
        assertTrue(next(SetControllerModeEvent.class).isSuccess());
        assertEquals(HeatingControllerMode.MANUAL, readRoom(2).getControllerMode());
        // true switches the room back, and PID is expected on the next read.
        ControllerModeService.setManualControllerMode(kitchen, true);
        next(SetControllerModeEvent.class);
        assertEquals(HeatingControllerMode.PID, readRoom(2).getControllerMode());

        // Putting the kitchen back in use is expected to give ECO, the mode set through zone 0.
        OperationModeService.setOperationMode(2, HeatingOperationMode.USED);
        next(SetOperationModeEvent.class);
        assertEquals(HeatingOperationMode.ECO, readRoom(2).getOperationMode());
    }

    @Test
    public void nightSetbackRowsFollowTheLabelsAndAChangedRowIsReadBack() throws Exception {
        NightSetbackScheduleService.refreshNightSetbackSchedule();
        List<ScheduleDay> rows = next(NightSetbackChangedEvent.class).getSchedule();

        // Fourteen rows: the first seven are the night rows that are sent back below, and row 7,
        // the first of the rest, has COOLING_NIGHT.
        assertEquals(14, rows.size());
        List<ScheduleDay> night = rows.subList(0, 7);
        // Row 0 is Sunday night; its end lies on Monday morning.
        assertEquals("22:00", EncodingHelper.formatTimeString(night.get(0).start.time));
        assertEquals("06:30", EncodingHelper.formatTimeString(night.get(0).end.time));
        // Row 5 is Friday night when row 0 is Sunday.
        assertEquals("23:30", EncodingHelper.formatTimeString(night.get(5).start.time));
        assertEquals(HeatingOperationMode.COOLING_NIGHT, rows.get(7).heatingOperationMode);
        // Saturday has no profiles, so its row is a disabled placeholder.
        ScheduleDay saturday = night.get(6);
        assertTrue(saturday.start.disabled && saturday.end.disabled);

        // Both ends of the Saturday placeholder are enabled and edited in place on their Date
        // objects, and only the seven night rows are sent.
        saturday.start.disabled = false;
        saturday.start.time.setTime(EncodingHelper.parseTimeString("21:15").getTime());
        saturday.end.disabled = false;
        saturday.end.recurrence = 0;
        saturday.end.time.setTime(EncodingHelper.parseTimeString("09:00").getTime());
        NightSetbackScheduleService.setNightSetbackSchedule(night);
        assertTrue(next(SetNightSetbackTimeProfilesEvent.class).isSuccess());

        NightSetbackScheduleService.refreshNightSetbackSchedule();
        rows = next(NightSetbackChangedEvent.class).getSchedule();
        assertEquals(14, rows.size());
        // Read back, row 6 (Saturday) is enabled and keeps both new times.
        assertFalse(rows.get(6).start.disabled);
        assertEquals("21:15", EncodingHelper.formatTimeString(rows.get(6).start.time));
        assertEquals("09:00", EncodingHelper.formatTimeString(rows.get(6).end.time));
    }

    @Test
    public void notInUseWeekTakesADayWithOnlyACoolingStart() throws Exception {
        // One Saturday start at 09:00 for zone 2 with no end, passed straight to the callback as a
        // server reply, so no request is made.
        JSONObject start = new JSONObject().put("Id", "kitchen-sa").put("ZoneId", 2).put("HeatingOperationMode", 12)
                .put("MetaData", "").put("Disabled", false).put("Recurrence", "SA").put("Time", "09:00")
                .put("ResettingMode", false);
        new NotUsedScheduleCallback(new Room(2, "Kitchen")).onResult(new JSONObject().put("ReturnCode", 0)
                .put("Response", new JSONObject().put("TimeProfileList", new JSONArray().put(start))));

        NotUsedChangedEvent event = next(NotUsedChangedEvent.class);
        assertTrue(event.isSuccess());
        // Saturday's missing end is filled in the start's cooling mode
        assertEquals(HeatingOperationMode.COOLING_NOT_USED, event.getSchedule().get(5).end.heatingOperationMode);
    }

    @Test
    public void historyGivesItemsOfEachKind() {
        Date now = new Date();
        // Zone 1 backwards by one-hour steps from now: every item must lie before now, and every
        // GraphType must appear at least once.
        GetMeasurementHistoryService.refreshMeasurementHistory(1, now, Direction.BACKWARD, Interval.ONE_HOUR);
        MeasurementHistoryReceivedEvent event = next(MeasurementHistoryReceivedEvent.class);

        assertEquals(Interval.ONE_HOUR, event.getMeasurementGranularity());
        Set<GraphType> kinds = EnumSet.noneOf(GraphType.class);
        for (HistoryItem item : event.getMeasurements().get(1)) {
            kinds.add(item.getGraphType());
            assertTrue(item.measurementTime.before(now));
        }
        assertEquals(EnumSet.allOf(GraphType.class), kinds);

        // Zone 99 with BOTH and ONE_DAY is expected to give an unsuccessful event.
        GetMeasurementHistoryService.refreshMeasurementHistory(99, now, Direction.BOTH, Interval.ONE_DAY);
        assertFalse(next(MeasurementHistoryReceivedEvent.class).isSuccess());
    }
}
