/*
 * Exercises the info bar on the room list screen against the StandIn server. It covers the weather
 * and city texts, the presence toggle in the presence dialog, a rejected presence change, and
 * planning, adjusting and cancelling a heating restart with the date and time picker. Each test
 * starts the server, logs in and launches the app through Screens, which keeps the activity stack.
 * presence() opens the dialog once the bar offers it, and text() and icon() read views of the
 * current home activity. Replies arrive asynchronously, so every check after an action goes
 * through screens.waitFor.
 */
package com.galterel.heating.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galterel.heating.R;
import com.galterel.heating.StandIn;
import com.galterel.heating.ui.helper.DateTimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * The info bar above the room list and its presence dialog, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoBarTest {

    private final Screens screens = new Screens();
    private StandInServer server;
    private Activity home;

    @Before
    public void setUp() {
        // The server is kept so that failedLeaveHomeShowsHint can read its port.
        server = StandIn.start();
        StandIn.login();
        home = screens.launch();
    }

    @After
    public void tearDown() {
        screens.closeAll();
        StandIn.stop();
    }

    /**
     * The apartment's outdoor temperature and weather win over the weather service's; the city
     * comes from the weather service, since Robolectric's geocoder finds none.
     */
    @Test
    public void infoBarShowsPresenceOutdoorTemperatureWeatherAndCity() {
        // Waiting for the city lets the weather reply arrive; the other views are then read once
        // without waiting.
        screens.waitFor(() -> text(R.id.weather_location).equals("Zurich"));
        assertEquals("6.5 °C", text(R.id.weather_temp));
        assertEquals(R.drawable.weather_few_clouds, icon(R.id.weather_icon));
        assertEquals(R.drawable.home, icon(R.id.leave_home_icon));
        // The home icon with an empty label is the at-home state;
        // planAdjustAndCancelHeatingRestart shows the away label.
        assertEquals("", text(R.id.leave_home_label));
    }

    @Test
    public void leaveHomeAndComeHome() {
        presence(R.string.call_leave);
        // turned while open: the system makes the dialog anew from its arguments
        home = screens.recreate();
        Screens.dialog().findViewById(R.id.presence_toggle_button).performClick();
        // Waiting for the dialog to be gone as well lets the next presence() call open a new
        // dialog instead of finding this one.
        screens.waitFor(() -> icon(R.id.leave_home_icon) == R.drawable.not_home && Screens.dialog() == null);

        presence(R.string.call_come).findViewById(R.id.presence_toggle_button).performClick();
        screens.waitFor(() -> icon(R.id.leave_home_icon) == R.drawable.home);
    }

    /**
     * A server that no longer knows the app's session (a fresh one on the same port) turns the
     * leave scene down: the presence dialog shows a hint.
     */
    @Test
    public void failedLeaveHomeShowsHint() {
        Dialog presence = presence(R.string.call_leave);
        // The port is read before StandIn.stop, so the fresh server listens at the address the app
        // already uses.
        int port = server.getPort();
        StandIn.stop();
        StandInServer fresh = new StandInServer("stubs/data/apartment.json");
        fresh.start(port);
        try {
            presence.findViewById(R.id.presence_toggle_button).performClick();
            // without letting time pass, so the dialog's closing animation does not end first
            StandIn.waitFor(() -> Screens.dialog() != null && Screens.dialog() != presence);
            // texts(Dialog) puts a newline after each visible text, so the expected string is the
            // title, the message and the button label.
            assertEquals("Note\nYour presence could not be changed.\nClose\n", Screens.texts(Screens.dialog()));
        } finally {
            // The fresh server was not started through StandIn, so it is stopped here.
            fresh.stop();
        }
    }

    /**
     * Planning from home also leaves home; the bar shows the planned time in the apartment's time
     * zone.
     */
    @Test
    public void planAdjustAndCancelHeatingRestart() {
        // -1 keeps the hour the picker proposes. The first call is made at home, so its toggle
        // reads the leave text, and the second is made while away, so it reads the come text.
        String planned = pickRestart(R.string.call_leave, -1);
        screens.waitFor(() -> text(R.id.leave_home_date).equals(planned));
        assertEquals(R.drawable.not_home, icon(R.id.leave_home_icon));
        assertEquals("Away, heating resumes", text(R.id.leave_home_label));

        String adjusted = pickRestart(R.string.call_come, 7);
        screens.waitFor(() -> text(R.id.leave_home_date).equals(adjusted));

        // Cancelling the plan clears the date but leaves the user away, so the icon stays
        // not_home.
        presence(R.string.call_come).findViewById(R.id.action_abort_planned_restart).performClick();
        screens.waitFor(() -> text(R.id.leave_home_date).isEmpty());
        assertEquals(R.drawable.not_home, icon(R.id.leave_home_icon));
    }

    /**
     * Opens the presence dialog, taps the restart button, sets the hour (unless -1) and confirms;
     * returns the picked time as the info bar shows it.
     */
    private String pickRestart(int toggleText, int hour) {
        Dialog presence = presence(toggleText);
        presence.findViewById(R.id.action_plan_restart).performClick();
        AlertDialog pickerDialog = ShadowAlertDialog.getLatestAlertDialog();
        // The picker lies somewhere in the dialog's view tree, so find searches it depth first
        // from the decor view.
        DateTimePicker picker = find((ViewGroup) pickerDialog.getWindow().getDecorView(), DateTimePicker.class);
        if (hour >= 0) {
            find(picker, TimePicker.class).setCurrentHour(hour);
        }
        // The expected text is built in Europe/Zurich rather than the JVM's default zone, because
        // the bar shows the time in the apartment's zone.
        SimpleDateFormat format = new SimpleDateFormat("d.M.yy HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("Europe/Zurich"));
        // The time is read after the hour is set and before confirming, so it carries the hour the
        // user chose.
        String picked = format.format(new Date(picker.getTimeInMillis()));
        pickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets whatever the confirm started come up before the presence dialog's state is
        // checked.
        screens.settle();
        // Adjusting leaves the presence dialog open: the user closes it.
        if (presence.isShowing()) {
            presence.cancel();
        }
        return picked;
    }

    /**
     * Taps the presence field of the info bar, once the bar offers it, and returns the dialog,
     * whose toggle is checked to read {@code toggleText}.
     */
    private Dialog presence(int toggleText) {
        View leaveHome = home.findViewById(R.id.leave_home);
        // Waiting for the field to be visible and for no dialog to be showing ensures that the tap
        // opens a new dialog, which dialog() then returns.
        screens.waitFor(() -> leaveHome.getVisibility() == View.VISIBLE && Screens.dialog() == null);
        leaveHome.performClick();
        screens.settle();
        Dialog dialog = Screens.dialog();
        // Checking the toggle's text confirms the dialog is in the expected presence state before
        // the caller acts on it.
        assertEquals(home.getString(toggleText),
                ((TextView) dialog.findViewById(R.id.presence_toggle_button)).getText().toString());
        return dialog;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Robolectric's drawable shadow records the resource id it was loaded from, so icons are
        // compared against R.drawable ids.
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static <T> T find(ViewGroup group, Class<T> type) {
        // Depth first, the first match wins and a matching group is not searched further; returns
        // null when no descendant matches.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
