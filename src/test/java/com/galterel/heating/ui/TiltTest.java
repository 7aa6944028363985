/*
 * Checks the home screen's tilt feature from end to end. It leaves and returns to the screen nine
 * times after launch, and a dialog whose text starts with "Tip" may appear only on the third and
 * tenth visits. It then feeds two accelerometer readings and expects the first room's history
 * screen on top. The accelerometer is registered with the shadow sensor manager before StandIn
 * starts and the screen launches.
 */
package com.galterel.heating.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;

import com.galterel.heating.R;
import com.galterel.heating.StandIn;
import com.galterel.heating.dto.Room;
import com.galterel.heating.ui.history.RoomHistoryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Tilting the device on the home screen opens the first room's history; until the user has done
 * so, a hint tells of it on the third and tenth visit.
 */
@RunWith(RobolectricTestRunner.class)
public class TiltTest {

    private final Screens screens = new Screens();

    @After
    public void tearDown() {
        // Screens are closed before StandIn stops, the reverse of the order they were started in.
        screens.closeAll();
        StandIn.stop();
    }

    @Test
    public void hintShowsOnThirdAndTenthVisitAndTiltOpensFirstRoomsHistory() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        StandIn.start();
        StandIn.login();
        screens.launch();
        // The launch counts as visit one, so the loop covers visits two to ten. Each hint is
        // dismissed before the next return, where no dialog may be open.
        for (int visit = 2; visit <= 10; visit++) {
            screens.leaveAndReturn();
            if (visit == 3 || visit == 10) {
                assertTrue(Screens.texts(Screens.dialog()).startsWith("Tip\n"));
                Screens.dialog().dismiss();
            } else {
                assertNull("visit " + visit, Screens.dialog());
            }
        }

        ListView rooms = (ListView) screens.top().findViewById(R.id.rooms_list);
        // Waits for the list to fill so that a first room exists for the tilt to open.
        screens.waitFor(() -> rooms.getCount() > 0);
        // upright, then turned sideways
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 9.8f, 0f}).build());
        // Gravity moves from the y axis to the x axis between the two readings. Settle then lets
        // the screen change finish before the top screen is read.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0f, 0f}).build());
        screens.settle();
        assertTrue(screens.top() instanceof RoomHistoryActivity);
        // The opened screen carries the room as the serializable extra "extraRoom", and "Living
        // room" is the first row of the list.
        assertEquals("Living room", ((Room) screens.top().getIntent().getSerializableExtra("extraRoom")).getRoomName());
    }
}
