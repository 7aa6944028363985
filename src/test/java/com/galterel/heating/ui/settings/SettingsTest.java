/*
 * Robolectric tests for the settings screen, the room options (drag-and-drop order and the manual
 * mode switch) and the night setback schedule, run with StandIn logged in. saveListener on
 * App.eventBus collects the success flag of every controller-mode and night-setback save into one
 * list in arrival order. waitForSaves waits for that list to reach a running total and fails if
 * any save reported failure. The started flag lets openSettings launch the app once and later
 * reuse the room list on top. The helpers always look up views on the screen that is on top when
 * they are called.
 */
package com.galterel.heating.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galterel.heating.App;
import com.galterel.heating.R;
import com.galterel.heating.StandIn;
import com.galterel.heating.domain.ClimateState;
import com.galterel.heating.domain.ManualSettingState;
import com.galterel.heating.dto.Room;
import com.galterel.heating.events.SetControllerModeEvent;
import com.galterel.heating.events.SetNightSetbackTimeProfilesEvent;
import com.galterel.heating.ui.Screens;
import com.galterel.heating.ui.rooms.RoomListActivity;
import com.google.common.eventbus.Subscribe;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen, the room options and the night setback schedule, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Screens screens = new Screens();

    /**
     * Stays false until openSettings first launches the app; after that it expects the room list
     * to be on top again.
     */
    private boolean started;

    /**
     * Outcomes of the set commands, in arrival order.
     */
    private final List<Boolean> saved = new ArrayList<Boolean>();

    private final Object saveListener = new Object() {
        @Subscribe
        public void onEvent(SetControllerModeEvent event) {
            saved.add(event.isSuccess());
        }

        @Subscribe
        public void onEvent(SetNightSetbackTimeProfilesEvent event) {
            saved.add(event.isSuccess());
        }
    };

    @Before
    public void setUp() {
        StandIn.start();
        StandIn.login();
        // Registered after StandIn.login, so only saves posted during the test itself count.
        App.eventBus.register(saveListener);
    }

    @After
    public void tearDown() {
        // App.eventBus outlives the test instance, so without this the listener of every earlier
        // test would stay subscribed and keep filling its own list.
        App.eventBus.unregister(saveListener);
        screens.closeAll();
        StandIn.stop();
    }

    @Test
    public void settingsOpenFromRoomListAndOfferHelpWebsite() {
        Activity settings = openSettings();
        assertTrue(settings instanceof SettingsActivity);
        // The screen's text has to start with this exact sequence, which fixes the order of the
        // entries.
        assertTrue(Screens.texts(settings).startsWith("Settings\nHouses\nRoom options\nNight setback\nHelp\n"));

        settings.findViewById(R.id.settings_entry_help).performClick();
        Intent help = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https", help.getData().getScheme());
        // Only the data URI is compared with the one from openHelpWebsiteIntent, after the action
        // and the https scheme are checked.
        assertEquals(SettingsFragment.openHelpWebsiteIntent().getData(), help.getData());

        // without rooms there are no room entries
        Activity noRooms = Robolectric.buildActivity(SettingsActivity.class, SettingsActivity.getCallingIntent(settings,
                ClimateState.HEATING, false, ManualSettingState.AUTO, false)).setup().get();
        // An activity built straight from getCallingIntent with the arguments shown is expected to
        // hide both room entries.
        assertEquals(View.GONE, noRooms.findViewById(R.id.settings_entry_room_options).getVisibility());
        assertEquals(View.GONE, noRooms.findViewById(R.id.settings_entry_night_setback).getVisibility());
        noRooms.finish();
    }

    @Test
    public void roomOrderByDragAndDropShowsInRoomListAndManualModeReachesStandIn() {
        openSettings();
        openRoomOptions();
        List<String> before = roomOptionNames();
        // DragSortListView passes list positions without its header to the adapter's drop
        options().drop(0, 2);
        screens.back();
        screens.back();
        ListView rooms = (ListView) screens.top().findViewById(R.id.rooms_list);
        // The room list is read only once it has rows, since it fills in after the screen returns.
        screens.waitFor(() -> rooms.getCount() > 0);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < rooms.getCount(); i++) {
            shown.add(((Room) rooms.getItemAtPosition(i)).getRoomName());
        }
        assertEquals(before.subList(1, 3), shown.subList(0, 2));
        assertEquals(before.get(0), shown.get(2));

        // the kitchen is not in manual mode; switching it on is kept by the stand-in
        openSettings();
        openRoomOptions();
        int kitchen = roomOptionNames().indexOf("Kitchen");
        assertFalse(manualSwitch(kitchen).isChecked());
        // a row of the study, which has no manual control, taken again for the kitchen
        View study = optionRow(roomOptionNames().indexOf("Study"));
        assertFalse(study.findViewById(R.id.manual_mode_switch).isEnabled());
        // The study's row has a disabled switch and is handed back to getView as the row to reuse
        // for the kitchen. The switch must come back enabled, so reusing a row resets that state.
        View recycled = options().getView(kitchen, study, (ViewGroup) screens.top().findViewById(R.id.drag_drop_list));
        assertTrue(recycled.findViewById(R.id.manual_mode_switch).isEnabled());
        manualSwitch(kitchen).performClick();
        // The first controller-mode save must arrive and succeed before leaving the screen.
        waitForSaves(1);
        screens.back();
        screens.back();
        openSettings();
        openRoomOptions();
        // Reopening the room options reads the mode again, so a checked switch means StandIn kept
        // it.
        assertTrue(manualSwitch(roomOptionNames().indexOf("Kitchen")).isChecked());
    }

    @Test
    public void nightSetbackEditedForHeatingAndCoolingIsSavedAndReadBack() {
        openNightSetback();
        // today's row is preselected (rows start with Sunday)
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives the row index.
        // For example, Wednesday = 4 gives row 3.
        for (int i = 0; i < 7; i++) {
            assertEquals(i == today, row(i).isSelected());
        }
        assertEquals("Sun 22:00 Mon 06:30", rowText(0));
        assertEquals("Fri 23:30 Sat 08:00", rowText(5));
        // Saturday starts with no times, shown as dashes in both fields.
        assertEquals("--:-- --:--", rowText(6));

        // Monday and Saturday get 21:15 to 05:45
        select(1, 6);
        // A single start time applies to both selected rows and gives one save.
        pickTime(R.id.start_time_value, 21, 15);
        waitForSaves(1);
        // The end time brings the running total to 2; saved is never cleared during a test.
        pickTime(R.id.end_time_value, 5, 45);
        waitForSaves(2);
        openNightSetbackAgain();
        assertEquals("Sun 22:00 Mon 06:30", rowText(0));
        assertEquals("Mon 21:15 Tue 05:45", rowText(1));
        // Saturday's night runs into Sunday, so the end carries the next day's name.
        assertEquals("Sat 21:15 Sun 05:45", rowText(6));

        // cooling has its own rows; the whole week is disabled there
        screens.top().findViewById(R.id.cooling_switch_button).performClick();
        // The cooling switch shows a separate set of rows, with Sunday at 23:00 to 07:00 rather
        // than the heating times.
        assertEquals("Sun 23:00 Mon 07:00", rowText(0));
        screens.top().findViewById(R.id.schedule_left_button).performClick();
        screens.top().findViewById(R.id.schedule_right_button).performClick();
        // The left and right buttons together give one more save, 3 in all, after which the whole
        // cooling week is expected to show dashes.
        waitForSaves(3);
        openNightSetbackAgain();
        // After reopening, the schedule shows heating again with Monday's edited times.
        assertEquals("Mon 21:15 Tue 05:45", rowText(1));
        screens.top().findViewById(R.id.cooling_switch_button).performClick();
        for (int i = 0; i < 7; i++) {
            assertEquals("--:-- --:--", rowText(i));
        }
    }

    private void waitForSaves(int count) {
        // The wait is for an exact total, so an extra save would also keep it waiting.
        screens.waitFor(() -> saved.size() == count);
        assertFalse(saved.contains(false));
    }

    /**
     * Through the room list's menu; starts the app first when no screen is open.
     */
    private Activity openSettings() {
        Activity roomList = started ? screens.top() : screens.launch();
        started = true;
        assertTrue(roomList instanceof RoomListActivity);
        // The menu is used only after the room list has loaded rooms, so the settings screen gets
        // the room data.
        screens.waitFor(() -> ((ListView) roomList.findViewById(R.id.rooms_list)).getCount() > 0);
        shadowOf(roomList).clickMenuItem(R.id.action_settings);
        return screens.settle();
    }

    private void openRoomOptions() {
        screens.top().findViewById(R.id.settings_entry_room_options).performClick();
        screens.settle();
        // StandIn is expected to provide five rooms, and the options are read only once all five
        // are in the adapter.
        screens.waitFor(() -> options().getCount() == 5);
    }

    private SettingsRoomOptionsAdapter options() {
        DragSortListView list = (DragSortListView) screens.top().findViewById(R.id.drag_drop_list);
        // DragSortListView wraps the adapter it is given; getInputAdapter returns the
        // SettingsRoomOptionsAdapter the screen set.
        return (SettingsRoomOptionsAdapter) list.getInputAdapter();
    }

    private List<String> roomOptionNames() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < options().getCount(); i++) {
            // Names come from new rows built by the adapter, in adapter order.
            names.add(((TextView) optionRow(i).findViewById(R.id.room_name)).getText().toString());
        }
        return names;
    }

    private View optionRow(int position) {
        return options().getView(position, null, (ViewGroup) screens.top().findViewById(R.id.drag_drop_list));
    }

    private Switch manualSwitch(int position) {
        // Every call builds a new row, so a switch clicked here belongs to a row made by getView,
        // not to the row drawn on screen.
        return (Switch) optionRow(position).findViewById(R.id.manual_mode_switch);
    }

    private void openNightSetback() {
        openSettings().findViewById(R.id.settings_entry_night_setback).performClick();
        // The table is null until the schedule is shown, and the wait lasts until all seven day
        // rows exist.
        screens.waitFor(() -> table() != null && table().getChildCount() == 7);
    }

    /**
     * Back to the settings entries and into the schedule again, which reads it from the stand-in.
     */
    private void openNightSetbackAgain() {
        // back pops the schedule off the settings screen (Robolectric's back would finish it)
        screens.top().getFragmentManager().popBackStackImmediate();
        screens.top().findViewById(R.id.settings_entry_night_setback).performClick();
        // Row 0 of the heating week has times, so dashes there mean the schedule has not been read
        // back yet. This relies on the schedule opening on heating.
        screens.waitFor(() -> table() != null && table().getChildCount() == 7
                && !"--:-- --:--".equals(rowText(0)));
    }

    private LinearLayout table() {
        return (LinearLayout) screens.top().findViewById(R.id.start_end_table);
    }

    private View row(int position) {
        return table().getChildAt(position);
    }

    private String rowText(int position) {
        // Joins the start and end fields of a row with a space, for example "Sun 22:00 Mon 06:30".
        return ((TextView) row(position).findViewById(R.id.time_range_start)).getText() + " "
                + ((TextView) row(position).findViewById(R.id.time_range_end)).getText();
    }

    /**
     * Selects exactly the given rows.
     */
    private void select(int... positions) {
        for (int i = 0; i < 7; i++) {
            boolean wanted = false;
            for (int position : positions) {
                wanted |= position == i;
            }
            // A click toggles a row, so only rows whose state differs are clicked. For example, if
            // today is Wednesday, select(1, 6) turns on rows 1 and 6 and turns off row 3.
            if (row(i).isSelected() != wanted) {
                row(i).performClick();
            }
        }
    }

    private void pickTime(int field, int hour, int minute) {
        screens.top().findViewById(field).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The TimePicker is found inside the dialog's window, since it has no known id to look up.
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(hour);
        picker.setMinute(minute);
        // The positive button applies the picked time, which starts the save that waitForSaves
        // then counts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
    }

    /**
     * A depth-first search that returns the first view of the type in pre-order, or null if there
     * is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
