/*
 * Covers the app's start and the login from the welcome screen against the StandIn server. The
 * cases are a first start through login to the room list, a start with a stored house whose login
 * is still unanswered, and a wrong or empty password leading to the login dialog activity. logIn
 * fills the welcome form, taps the button and settles, so assertions read screens.top() rather
 * than an activity held from before the action.
 */
package com.galterel.heating.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galterel.heating.App;
import com.galterel.heating.R;
import com.galterel.heating.StandIn;
import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.ui.dialog.LoginDialogActivity;
import com.galterel.heating.ui.rooms.RoomListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The start and the login from the welcome screen, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Screens screens = new Screens();
    private StandInServer server;

    @Before
    public void setUp() {
        // No login here: each test decides itself whether a house is stored.
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        screens.closeAll();
        StandIn.stop();
    }

    @Test
    public void firstStartLogsInFromWelcomeScreenAndNextStartOpensRoomList() {
        Activity welcome = screens.launch();
        assertTrue(welcome instanceof LoginActivity);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_title).getVisibility());

        logIn(welcome, "demo");
        // Waiting for rows as well as for the activity type, since the list fills only after the
        // room data arrives.
        screens.waitFor(() -> screens.top() instanceof RoomListActivity && rooms().getCount() > 0);
        assertEquals("Demo house", screens.top().getTitle());
        assertTrue(Screens.texts(screens.top()).contains("Living room Comfort Target 21.0 °C"));

        // the connection is stored: the next start goes straight to the room list
        screens.closeAll();
        screens.launch();
        // Waits for all five rooms, not just the first one to arrive.
        screens.waitFor(() -> screens.top() instanceof RoomListActivity && rooms().getCount() == 5);
    }

    @Test
    public void storedHouseOpensRoomListWhileItsLoginStillRuns() {
        StandIn.login();
        // a new start, with the server answering only after the splash has gone
        Connection.reconnectConnectionService(null, null, null, null, false);
        // hold keeps replies back until release, so the launch assertion runs while the login is
        // unanswered. The room list must open anyway and fill once replies flow.
        server.hold();
        App.getInstance().onCreate();
        assertTrue(screens.launch() instanceof RoomListActivity);
        server.release();
        screens.waitFor(() -> rooms().getCount() == 5);
    }

    @Test
    public void wrongPasswordShowsErrorAndFormAgainAndEmptyPasswordShowsForm() {
        logIn(screens.launch(), "wrong");
        // A failed login shows an error dialog over the login dialog activity, which takes the
        // form over from the welcome screen.
        screens.waitFor(() -> Screens.dialog() != null);
        Dialog error = Screens.dialog();
        assertTrue(Screens.texts(error).startsWith("Login failed\n"));
        Activity dialog = screens.top();
        assertTrue(dialog instanceof LoginDialogActivity);
        screens.waitFor(() -> dialog.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
        // The form is expected to carry the email typed on the welcome screen.
        assertEquals("demo@example.com", ((TextView) dialog.findViewById(R.id.email)).getText().toString());
        error.dismiss();
        // The error is dismissed and back leaves the login dialog activity, so screens.top() is
        // the welcome screen again for the next logIn.
        screens.back();

        // an empty password opens the form at once, without logging in
        logIn(screens.top(), "");
        assertTrue(screens.top() instanceof LoginDialogActivity);
        assertEquals(View.VISIBLE, screens.top().findViewById(R.id.login_form).getVisibility());
        // No error dialog appears, which shows that no login attempt failed.
        assertNull(Screens.dialog());
    }

    private void logIn(Activity welcome, String password) {
        ((TextView) welcome.findViewById(R.id.name)).setText("Demo house");
        ((TextView) welcome.findViewById(R.id.email)).setText("demo@example.com");
        ((TextView) welcome.findViewById(R.id.password)).setText(password);
        // The name typed above becomes the room list's title after login; settle opens whatever
        // the button started.
        welcome.findViewById(R.id.welcome_login_button).performClick();
        screens.settle();
    }

    private ListView rooms() {
        return (ListView) screens.top().findViewById(R.id.rooms_list);
    }
}
