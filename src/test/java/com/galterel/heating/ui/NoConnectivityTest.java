/*
 * Starts logged in on the room list and removes the active network, then checks that returning to
 * the screen opens NoConnectivityActivity. It restores the network and presses back to get the
 * room list again. Finally it stops the server while the room list polls and waits for the same
 * screen to come up again.
 */
package com.galterel.heating.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galterel.heating.StandIn;
import com.galterel.heating.ui.rooms.RoomListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Without a network, or with the server out of reach, the home screen opens the no-connectivity
 * screen; back returns to the home screen, which checks again.
 */
@RunWith(RobolectricTestRunner.class)
public class NoConnectivityTest {

    private final Screens screens = new Screens();

    @After
    public void tearDown() {
        screens.closeAll();
        StandIn.stop();
    }

    @Test
    public void noNetworkOrUnreachableServerOpensNoConnectivityScreen() {
        StandInServer server = StandIn.start();
        StandIn.login();
        assertTrue(screens.launch() instanceof RoomListActivity);

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original NetworkInfo is kept for restoring; setting null makes getActiveNetworkInfo
        // report no network.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        // The home screen checks again when it comes back, so leaveAndReturn runs pause, stop,
        // restart and resume to trigger that check.
        assertTrue(screens.leaveAndReturn() instanceof NoConnectivityActivity);
        assertTrue(Screens.texts(screens.top()).startsWith("No connection\n"));

        shadowOf(manager).setActiveNetworkInfo(network);
        assertTrue(screens.back() instanceof RoomListActivity);

        // The server goes away while the home screen polls it.
        server.stop();
        // waitFor advances the main looper in 500 ms steps, so the next poll runs and fails
        // against the stopped server.
        screens.waitFor(() -> screens.top() instanceof NoConnectivityActivity);
    }
}
