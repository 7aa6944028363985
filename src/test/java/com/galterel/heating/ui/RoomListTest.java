/*
 * Checks the home screen against the StandIn server: the room rows, and switching the apartment to
 * eco, with a spinner while the request runs. It also covers eco under a cooling-only setup made
 * by StandIn.restart, the ventilation level buttons, and the footer's warning and heating
 * indicators. setUp starts, logs in, launches and waits for rows, so each test begins on a filled
 * list. Rows are read through Screens.rows, which rebuilds each row from the adapter.
 */
package com.galterel.heating.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galterel.heating.R;
import com.galterel.heating.StandIn;
import com.galterel.heating.ui.rooms.RoomListActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home screen's list, apartment mode, ventilation level and footer, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomListTest {

    private final Screens screens = new Screens();
    private Activity home;

    @Before
    public void setUp() {
        StandIn.start();
        StandIn.login();
        home = screens.launch();
        assertTrue(home instanceof RoomListActivity);
        // Every test needs room data, so setUp waits until the adapter has rows.
        screens.waitFor(() -> rooms().getCount() > 0);
    }

    @After
    public void tearDown() {
        screens.closeAll();
        StandIn.stop();
    }

    @Test
    public void listShowsRoomsAndEcoSetsApartmentModeAfterPoll() {
        // The ventilation marks come with the ventilation poll, which may answer after the rooms.
        screens.waitFor(() -> Screens.rows(rooms()).get(0).contains("Ventilated"));
        // Each row is its visible texts joined by spaces, so a hidden part such as the kitchen's
        // ventilation mark or the study's humidity leaves nothing in the string.
        assertEquals(Arrays.asList(
                "Living room Comfort Target 21.0 °C Humidity 46 % Ventilated 21.3 °C",
                "Kitchen Comfort Target 21.0 °C Humidity 55 % 20.6 °C",
                "Bedroom Comfort Target 21.0 °C Humidity 50 % Ventilated 19.4 °C",
                "Bathroom Comfort Target 40 % Humidity 64 % 22.8 °C",
                "Study Comfort Target 0 % 20.1 °C"), Screens.rows(rooms()));
        View comfort = home.findViewById(R.id.left);
        View eco = home.findViewById(R.id.right);
        assertTrue(comfort.isSelected());

        eco.performClick();
        // The eco view is selected as soon as it is clicked, before the reply, and the spinner
        // shows while the request runs.
        assertTrue(eco.isSelected());
        assertEquals(View.VISIBLE, home.findViewById(R.id.spinner).getVisibility());
        screens.waitFor(() -> home.findViewById(R.id.spinner).getVisibility() == View.GONE);
        assertTrue(eco.isSelected() && !comfort.isSelected());
        // Once the request has ended the rows reload: the living room's target moves from 21.0 °C
        // to 19.5 °C.
        assertEquals("Living room Eco Target 19.5 °C Humidity 46 % Ventilated 21.3 °C", Screens.rows(rooms()).get(0));
    }

    @Test
    public void ecoWhileCoolingSetsTheCoolingEco() {
        // This test needs other apartment settings, so the screens from setUp are closed before
        // StandIn restarts with heating off, cooling on and ApartmentStandardMode 10. A fresh
        // login and launch follow.
        screens.closeAll();
        StandIn.restart("HeatingEnabled", false, "CoolingEnabled", true, "ApartmentStandardMode", 10);
        StandIn.login();
        home = screens.launch();
        View eco = home.findViewById(R.id.right);
        // isShown is true only when the view and all its parents are visible, so this waits for
        // the mode bar to be offered.
        screens.waitFor(() -> eco.isShown());

        eco.performClick();
        // the living room cools: cooling eco gives it that mode's 26.0 °C
        screens.waitFor(() -> Screens.rows(rooms()).get(0).startsWith("Living room Eco Target 26.0 °C"));
    }

    @Test
    public void ventilationLevelIsSetAndShown() {
        // The second button holds level 1 and the third holds level 2, as the label check below
        // confirms for level 2.
        TextView level1 = (TextView) home.findViewById(R.id.button_second);
        TextView level2 = (TextView) home.findViewById(R.id.button_third);
        // Level 1 starts out selected from the server's data, so the click on level 2 is a real
        // change.
        screens.waitFor(() -> level1.isShown() && level1.isSelected());
        assertEquals("Level 2", level2.getText().toString());

        level2.performClick();
        View spinner = home.findViewById(R.id.ventilation_spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The spinner disappearing marks the end of the request; only then does the selection move
        // to level 2.
        screens.waitFor(() -> spinner.getVisibility() == View.GONE);
        assertTrue(level2.isSelected() && !level1.isSelected());
    }

    @Test
    public void footerShowsVentilationWarningWithItsDialogAndHeatingIndicator() {
        View warning = home.findViewById(R.id.ic_warning);
        screens.waitFor(() -> warning.getVisibility() == View.VISIBLE);
        // The heating indicator is visible and the cooling indicator gone, matching the default
        // heating-only data.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ic_heating).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ic_cooling).getVisibility());

        warning.performClick();
        assertTrue(Screens.texts(Screens.dialog()).startsWith("Ventilation service\n"));
    }

    private ListView rooms() {
        return (ListView) screens.top().findViewById(R.id.rooms_list);
    }
}
