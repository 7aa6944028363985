/*
 * Tests the room screens by logging into StandIn, launching the home screen and tapping a room row
 * by name. Each test then acts on widgets and checks texts until the screens show what StandIn
 * answers. Most changes are checked twice: once as the screen updates after a poll, and again
 * after reopening the screen. The checks wait through Screens.waitFor because the screens update
 * from answers that arrive later. The schedule test counts successful saves by registering this
 * test on App.eventBus for SetNotUsedTimeProfilesEvent.
 */
package com.galterel.heating.ui.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galterel.heating.App;
import com.galterel.heating.R;
import com.galterel.heating.StandIn;
import com.galterel.heating.events.SetNotUsedTimeProfilesEvent;
import com.galterel.heating.ui.Screens;
import com.galterel.heating.ui.helper.JogView;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The room screens, opened from the home screen's list, against the stand-in: the room detail
 * with its jog, toggles and ventilation switches, the default values and the not-in-use schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomScreensTest {

    private final Screens screens = new Screens();

    /**
     * Counts successful not-in-use schedule saves seen by onEvent. JUnit runs each test on a new
     * instance, so the count starts at 0.
     */
    private int schedulesSaved;

    @Before
    public void setUp() {
        // StandIn is only started here. Each test logs in through openRoom, and
        // passiveCoolingTurnsOnAndOff restarts it with CoolingEnabled first.
        StandIn.start();
    }

    @After
    public void tearDown() {
        screens.closeAll();
        StandIn.stop();
    }

    @Test
    public void roomOpensFromListAndJogSetsTarget() {
        Activity detail = openRoom("Living room");
        assertTrue(detail instanceof RoomDetailActivity);
        assertEquals("Living room", detail.getTitle());
        // big_temp_value holds the target that the jog changes below.
        assertEquals("21.0 °C", text(detail, R.id.big_temp_value));
        assertEquals("21.3 °C", text(detail, R.id.small_temp_value));
        assertEquals("Comfort", text(detail, R.id.operation_mode_value));

        // Three o'clock is 0.8 of the ring (3 + 32 * 0.8 = 28.6 °C), twelve o'clock 0.5 (19.0 °C).
        JogView jog = (JogView) detail.findViewById(R.id.jog);
        float cx = jog.getWidth() / 2F;
        // A touch at the right edge and half the height is three o'clock. The value already
        // updates on the down event.
        touch(jog, MotionEvent.ACTION_DOWN, jog.getWidth(), jog.getHeight() / 2F);
        assertEquals("28.6 °C", text(detail, R.id.big_temp_value));
        // Moving to the top centre and lifting there sets twelve o'clock, and the value is checked
        // only after the up event.
        touch(jog, MotionEvent.ACTION_MOVE, cx, 0);
        touch(jog, MotionEvent.ACTION_UP, cx, 0);
        assertEquals("19.0 °C", text(detail, R.id.big_temp_value));

        // The stand-in holds it: the list shows it after its poll, and so does the room again.
        screens.back();
        screens.waitFor(() -> Screens.rows(rooms()).get(0).startsWith("Living room Comfort Target 19.0 °C"));
        // Reopening reads the room afresh, so the target must come from StandIn and not from the
        // earlier screen.
        detail = open("Living room");
        assertEquals("19.0 °C", text(detail, R.id.big_temp_value));
    }

    @Test
    public void roomSwitchesToNotInUseAndBack() {
        Activity detail = openRoom("Living room");
        Switch notUsed = (Switch) detail.findViewById(R.id.not_used_toggle);
        notUsed.performClick();
        // The toggle stays disabled while the change is pending.
        assertFalse(notUsed.isEnabled());
        // the toggle is free again with the first poll that shows the room not in use
        screens.waitFor(() -> text(detail, R.id.operation_mode_value).equals("Not in use"));
        assertTrue(notUsed.isEnabled());
        assertTrue(notUsed.isChecked());

        notUsed.performClick();
        // The wait needs both an enabled toggle and Comfort, so a poll that still shows Not in use
        // does not end it.
        screens.waitFor(() -> notUsed.isEnabled() && text(detail, R.id.operation_mode_value).equals("Comfort"));
        assertFalse(notUsed.isChecked());
    }

    @Test
    public void passiveCoolingTurnsOnAndOff() {
        // Restarted with CoolingEnabled so that the cooling toggle is shown; Bedroom starts with
        // cooling off.
        StandIn.restart("CoolingEnabled", true);
        Activity detail = openRoom("Bedroom");
        Switch cooling = (Switch) detail.findViewById(R.id.passive_cooling_toggle);
        assertTrue(cooling.isShown());
        assertEquals("Cooling off", text(detail, R.id.operation_mode_value));
        cooling.performClick();
        screens.waitFor(() -> cooling.isEnabled() && text(detail, R.id.operation_mode_value).equals("Passive cooling"));
        assertTrue(cooling.isChecked());

        cooling.performClick();
        screens.waitFor(() -> cooling.isEnabled() && text(detail, R.id.operation_mode_value).equals("Cooling off"));
        assertFalse(cooling.isChecked());
    }

    @Test
    public void roomVentilationAndAirRecirculationLevelsAreSet() {
        Activity detail = openRoom("Living room");
        View ventilation = detail.findViewById(R.id.ventilation_mode_switch);
        View recirculation = detail.findViewById(R.id.air_recirculation_mode_switch);
        // The levels come with the ventilation poll, which may answer after the room.
        screens.waitFor(() -> selected(ventilation, "Level 1") && selected(recirculation, "Level 2"));

        // Buttons are found by their shown text. Each switch has its own ventilation_spinner, and
        // the wait below ends when both are GONE.
        button(ventilation, "Level 3").performClick();
        button(recirculation, "Off").performClick();
        screens.waitFor(() -> ventilation.findViewById(R.id.ventilation_spinner).getVisibility() == View.GONE
                && recirculation.findViewById(R.id.ventilation_spinner).getVisibility() == View.GONE);
        // The new level is selected and the old one is not, so each switch shows a single choice.
        assertTrue(button(ventilation, "Level 3").isSelected() && !button(ventilation, "Level 1").isSelected());
        assertTrue(button(recirculation, "Off").isSelected() && !button(recirculation, "Level 2").isSelected());
    }

    @Test
    public void defaultTemperatureAndCoolingThresholdAreSetAndShown() {
        Activity detail = openRoom("Bedroom");
        shadowOf(detail).clickMenuItem(R.id.action_default_values);
        Activity values = screens.settle();
        assertTrue(values instanceof RoomDetailDefaultValuesActivity);
        LinearLayout rows = (LinearLayout) values.findViewById(R.id.default_values_list);
        // Each mode is listed with its default value, and the cooling threshold comes seventh, at
        // index 6.
        assertEquals(Arrays.asList("Off 8.0 °C", "Comfort 21.0 °C", "Eco 19.5 °C", "Not in use 16.0 °C",
                "Night 18.0 °C", "Holiday 16.0 °C", "Passive cooling threshold 24.0 °C"), rows(rows));

        // Index 1 is Comfort and index 6 the threshold. pick chooses by displayed text, so each
        // value must be one of the picker's displayed values.
        rows.getChildAt(1).performClick();
        pick("22.5 °C");
        rows.getChildAt(6).performClick();
        pick("26.0 °C");
        // The rows change only when the room is read back from the stand-in.
        screens.waitFor(() -> rows(rows).get(1).equals("Comfort 22.5 °C")
                && rows(rows).get(6).equals("Passive cooling threshold 26.0 °C"));
    }

    @Test
    public void notInUseScheduleIsSavedAndReadBack() {
        // Registers onEvent so that schedulesSaved counts each successful save until the
        // unregister at the end.
        App.eventBus.register(this);
        Activity detail = openRoom("Kitchen");
        LinearLayout table = openSchedule(detail);
        // Monday to Friday run from 08:00 to 17:00, and --:-- marks a day without times.
        assertEquals(Arrays.asList("Mon 08:00 17:00", "Tue 08:00 17:00", "Wed 08:00 17:00", "Thu 08:00 17:00",
                "Fri 08:00 17:00", "Sat --:-- --:--", "Sun --:-- --:--"), rows(table));

        // Saturday gets a start (its end follows at 23:59) and then an end; Monday is disabled.
        selectOnly(table, 5);
        // Each time that is set is saved on its own, so the count rises by one per step.
        setTime(R.id.start_time_value, 9, 15);
        assertEquals("Sat 09:15 23:59", rows(table).get(5));
        screens.waitFor(() -> schedulesSaved == 1);
        setTime(R.id.end_time_value, 12, 45);
        screens.waitFor(() -> schedulesSaved == 2);
        // schedule_right_button acts on the selected row, Monday here, which then shows no times.
        selectOnly(table, 0);
        screens.top().findViewById(R.id.schedule_right_button).performClick();
        screens.waitFor(() -> schedulesSaved == 3);
        List<String> edited = Arrays.asList("Mon --:-- --:--", "Tue 08:00 17:00", "Wed 08:00 17:00",
                "Thu 08:00 17:00", "Fri 08:00 17:00", "Sat 09:15 12:45", "Sun --:-- --:--");
        assertEquals(edited, rows(table));

        // After going back, the schedule is opened again from the detail screen and must read back
        // the same rows.
        screens.back();
        assertEquals(edited, rows(openSchedule(screens.top())));
        App.eventBus.unregister(this);
    }

    @Subscribe
    public void onEvent(SetNotUsedTimeProfilesEvent event) {
        // Only successful saves count, so a failed save keeps the waits on schedulesSaved from
        // ending.
        if (event.isSuccess()) {
            schedulesSaved++;
        }
    }

    /** Logs in, opens the home screen and taps the room. */
    private Activity openRoom(String name) {
        StandIn.login();
        screens.launch();
        screens.waitFor(() -> rooms().getCount() > 0);
        return open(name);
    }

    /** Taps the room in the home screen's list. */
    private Activity open(String name) {
        // Rows are matched by the name followed by a space. Every matching row is clicked, and
        // settle returns whatever screen ends up on top.
        List<String> rows = Screens.rows(rooms());
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(name + " ")) {
                shadowOf(rooms()).performItemClick(i);
            }
        }
        return screens.settle();
    }

    private ListView rooms() {
        // Looked up on the current top screen at each call, so it follows whichever home screen is
        // showing.
        return (ListView) screens.top().findViewById(R.id.rooms_list);
    }

    private LinearLayout openSchedule(Activity detail) {
        shadowOf(detail).clickMenuItem(R.id.action_schedule_usage);
        Activity schedule = screens.settle();
        assertTrue(schedule instanceof RoomDetailNotInUseActivity);
        LinearLayout table = (LinearLayout) schedule.findViewById(R.id.start_end_table);
        // Waits for seven rows, one per weekday, before the table is read.
        screens.waitFor(() -> table.getChildCount() == 7);
        return table;
    }

    /** Taps rows until only the one at the index is selected; each tap rebuilds the rows. */
    private static void selectOnly(LinearLayout table, int index) {
        // Rows are fetched again on each pass rather than held, and a row is tapped only when its
        // selection state is wrong.
        for (int i = 0; i < table.getChildCount(); i++) {
            if (table.getChildAt(i).isSelected() != (i == index)) {
                table.getChildAt(i).performClick();
            }
        }
    }

    private void setTime(int field, int hour, int minute) {
        // Clicking the time field opens a dialog. The first TimePicker in its view tree is set and
        // then confirmed.
        screens.top().findViewById(field).performClick();
        AlertDialog dialog = (AlertDialog) Screens.dialog();
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirm click before the caller
        // checks the rows.
        ShadowLooper.idleMainLooper();
    }

    /** Picks the value in the open number dialog and confirms it. */
    private static void pick(String value) {
        AlertDialog dialog = (AlertDialog) Screens.dialog();
        NumberPicker picker = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        // The picker's value is the index of the text among its displayed values, so value must
        // match one of them exactly, for example "22.5 °C".
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(value));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds a single-pointer event at the given point, with down time and event time both now
        // and no meta state. It is recycled once it has been handled.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // The event goes straight to onTouchEvent rather than through touch dispatch.
        view.onTouchEvent(event);
        event.recycle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Each row's texts on one line. */
    private static List<String> rows(LinearLayout table) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            StringBuilder line = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                // Children are joined with single spaces, and every child is cast to TextView.
                line.append(j == 0 ? "" : " ").append(((TextView) row.getChildAt(j)).getText());
            }
            rows.add(line.toString());
        }
        return rows;
    }

    /** Whether the switch shows a button with the text and it is selected. */
    private static boolean selected(View segmentedControl, String text) {
        TextView button = shownButton(segmentedControl, text);
        // Returns false rather than throwing when no shown button has the text, so it can be
        // polled inside a wait.
        return button != null && button.isSelected();
    }

    /** The shown button of a switch with the text. */
    private static TextView button(View segmentedControl, String text) {
        TextView button = shownButton(segmentedControl, text);
        if (button == null) {
            // The error names the missing text, where a null return would fail later without it.
            throw new AssertionError("no button " + text);
        }
        return button;
    }

    private static TextView shownButton(View segmentedControl, String text) {
        for (TextView view : findAll(segmentedControl, TextView.class)) {
            // Only shown views count, so hidden buttons with the same text are skipped. The first
            // match in tree order wins.
            if (view.isShown() && view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Returns the first match in depth-first order and throws if there is none.
        return findAll(root, type).get(0);
    }

    private static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // The root is checked before its children, giving pre-order. A match and any matching
        // descendants both end up in the list.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
