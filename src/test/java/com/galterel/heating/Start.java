/*
 * Runs one end-to-end walk of the app as a test. It starts the server, lets Screens launch the app
 * and print each screen, and fills the welcome screen's name, email and password fields. It then
 * clicks the login button and waits until the room list has rooms and a shown left button before
 * printing it. The finally block closes every screen before StandIn.stop, so the server and proxy
 * settings are cleared even when a wait fails.
 */
package com.galterel.heating;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.galterel.heating.ui.Screens;
import com.galterel.heating.ui.rooms.RoomListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The start: runs the app under Robolectric against the stand-in server, as Android starts it
 * (App, then SplashActivity), follows the screens it opens and prints each one's title and
 * visible texts. A fresh start has no stored connection, so the app shows its welcome screen;
 * there the stand-in's account is typed in as a user would, and the run ends on the home screen
 * with the stand-in's rooms. Its name keeps it out of the normal test run; run it with
 * {@code mvn test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        StandInServer server = StandIn.start();
        System.out.println("Stand-in server on port " + server.getPort());
        Screens screens = new Screens(System.out);
        try {
            Activity welcome = screens.launch();
            System.out.println("=== typing the stand-in's account into the welcome screen, then tapping log in ===");
            ((TextView) welcome.findViewById(R.id.name)).setText("Demo house");
            ((TextView) welcome.findViewById(R.id.email)).setText("demo@example.com");
            ((TextView) welcome.findViewById(R.id.password)).setText("demo");
            welcome.findViewById(R.id.welcome_login_button).performClick();
            screens.settle();
            // All three conditions are needed: the room list can be on top before its rows and its
            // left button have arrived.
            screens.waitFor(() -> screens.top() instanceof RoomListActivity
                    && ((ListView) screens.top().findViewById(R.id.rooms_list)).getCount() > 0
                    && screens.top().findViewById(R.id.button_left).isShown());
            System.out.println("=== the home screen once its rooms and ventilation levels have arrived ===");
            screens.print(screens.top());
        } finally {
            screens.closeAll();
            StandIn.stop();
        }
    }
}
