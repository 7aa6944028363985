/*
 * Exercises the room history chart. setUp logs into StandIn, launches the home screen and taps the
 * first room, so every test starts on the room detail screen held in detail. The tests move the
 * chart's x axis and click series buttons and menu items. They then wait until the chart's first
 * series or the action bar readout matches values computed separately through standIn. standIn
 * asks HeatingCommands, over StandIn's data, for the same measurement history. points and readOut
 * turn chart and readout state into string lists so that expected values compare directly.
 */
package com.galterel.heating.ui.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.galterel.heating.App;
import com.galterel.heating.R;
import com.galterel.heating.StandIn;
import com.galterel.heating.events.OrientationChangeEvent;
import com.galterel.heating.ui.Screens;
import com.galterel.heating.ui.helper.NumberFormatter;
import com.galterel.heating.ui.rooms.RoomDetailActivity;
import com.shinobicontrols.charts.ChartFragment;
import com.shinobicontrols.charts.Data;
import com.shinobicontrols.charts.DataPoint;
import com.shinobicontrols.charts.DateRange;
import com.shinobicontrols.charts.DateTimeAxis;
import com.shinobicontrols.charts.MultiValueDataPoint;
import com.shinobicontrols.charts.ShinobiChart;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HeatingCommands;

/**
 * The history screen of a room, opened from the room screen, against the stand-in's measurement
 * history; the chart is read through its stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomHistoryTest {

    /**
     * One hour in milliseconds. Because HOUR is a long, products such as 24 * HOUR stay in long
     * arithmetic.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private final Screens screens = new Screens();
    /**
     * The room detail screen opened in setUp; openFromMenu and tiltOpensAndTiltingBackCloses start
     * from it.
     */
    private Activity detail;

    @Before
    public void setUp() {
        StandIn.start();
        StandIn.login();
        screens.launch();
        ListView rooms = (ListView) screens.top().findViewById(R.id.rooms_list);
        screens.waitFor(() -> rooms.getCount() > 0);
        // Clicks row 0 with a freshly built row view, so the first room in the list is the one
        // opened.
        rooms.performItemClick(rooms.getAdapter().getView(0, null, rooms), 0, 0);
        detail = screens.settle();
        assertTrue(detail instanceof RoomDetailActivity);
    }

    @After
    public void tearDown() {
        screens.closeAll();
        StandIn.stop();
    }

    @Test
    public void openFromMenuShowsInsideTemperatureOfVisibleDay() throws Exception {
        Activity history = openFromMenu();
        assertEquals("Living room", history.getTitle().toString());
        DateRange visible = (DateRange) xAxis(history).getCurrentDisplayedRange();
        // The history opens on exactly one day: 24 * 3,600,000 = 86,400,000 ms between the range
        // ends.
        assertEquals(24 * HOUR, visible.getMaximum().getTime() - visible.getMinimum().getTime());
        long dayStart = visible.getMinimum().getTime();

        // The past half of the visible day, point by point, is the stand-in's five-minute average.
        Map<Long, double[]> expected = standIn(1, dayStart + 12 * HOUR, "FiveMinutes").get("inside");
        List<String> wanted = new ArrayList<String>();
        // Walks the five-minute marks strictly after dayStart up to noon of the visible day. With
        // dayStart = 1,000,000 ms, 1,000,000 / 300,000 = 3, so the first mark is 4 * 300,000 =
        // 1,200,000. A dayStart of 900,000, already on a mark, also starts at 1,200,000.
        for (long t = (dayStart / (5 * 60000) + 1) * 5 * 60000; t < dayStart + 12 * HOUR; t += 5 * 60000) {
            // The value is cast to float so its text matches the Float y values that points
            // prints.
            wanted.add(t + "=" + (float) expected.get(t)[0]);
        }
        // The whole list must equal wanted, so a missing, extra or differing point keeps the wait
        // going.
        screens.waitFor(() -> points(history, dayStart, dayStart + 12 * HOUR).equals(wanted));
        // Loading goes on until a visible width before the visible day is held too.
        screens.waitFor(() -> !points(history, 0, dayStart - 24 * HOUR + 5 * 60000).isEmpty());
    }

    @Test
    public void tiltOpensAndTiltingBackCloses() {
        // Posting OrientationChangeEvent on App.eventBus stands in for a tilt without sensor
        // input. The first post opens the history from the detail screen and the second returns to
        // the detail screen.
        App.eventBus.post(new OrientationChangeEvent());
        Activity history = screens.settle();
        assertTrue(history instanceof RoomHistoryActivity);

        App.eventBus.post(new OrientationChangeEvent());
        assertTrue(screens.settle() instanceof RoomDetailActivity);
    }

    @Test
    public void seriesSwitchOnAndOffAndTheNeedleReadsThem() throws Exception {
        Activity history = openFromMenu();
        // Yesterday noon, in the stand-in apartment's time zone, under the needle in the middle.
        ZoneId tz = ZoneId.of("Europe/Zurich");
        // Yesterday's local noon in epoch milliseconds. The visible range is then centred on it so
        // the middle needle sits at noon, and standIn is asked for the values at that exact time.
        long noon = LocalDate.now(tz).minusDays(1).atTime(12, 0).atZone(tz).toInstant().toEpochMilli();
        xAxis(history).requestCurrentDisplayedRange(new Date(noon - 12 * HOUR), new Date(noon + 12 * HOUR), false, false);
        Map<String, Map<Long, double[]>> values = standIn(1, noon, "FiveMinutes");
        // At first only the inside temperature shows, so the readout is one value formatted
        // through R.string.celsius.
        String in = celsius(history, values.get("inside").get(noon)[0]);
        screens.waitFor(() -> readOut(history).equals(Collections.singletonList(in)));

        click(history, R.id.buttonOutsideTemp);
        // readOut sorts its values, so the expected pair goes through sorted as well.
        assertEquals(sorted(in, celsius(history, values.get("outside").get(noon)[0])), readOut(history));
        // The second click switches the outside series off again before the operation mode is
        // switched on.
        click(history, R.id.buttonOutsideTemp);
        click(history, R.id.buttonOperationMode);
        assertEquals(sorted(in, "Comfort"), readOut(history));
        // After the last mode change the needle reads the mode still in force.
        long recent = System.currentTimeMillis() - 60000;
        // The expected mode follows from the local hour a minute ago: Comfort from 6 up to but not
        // including 22, Night otherwise. For example, 21:59 gives Comfort and 22:00 gives Night.
        int hour = Instant.ofEpochMilli(recent).atZone(tz).getHour();
        String current = hour >= 6 && hour < 22 ? "Comfort" : "Night";
        xAxis(history).requestCurrentDisplayedRange(new Date(recent - 12 * HOUR), new Date(recent + 12 * HOUR), false, false);
        // The check uses contains rather than equals because the inside temperature is read out
        // beside the mode.
        screens.waitFor(() -> readOut(history).contains(current));
        // The range is put back on yesterday's noon so the CO2 and humidity values below are read
        // at noon.
        xAxis(history).requestCurrentDisplayedRange(new Date(noon - 12 * HOUR), new Date(noon + 12 * HOUR), false, false);

        // CO2 and humidity take the place of the temperatures.
        click(history, R.id.buttonCO2);
        // The CO2 number passes through formatCelsius and then into R.string.ppm, matching how the
        // screen formats it.
        String co2 = history.getString(R.string.ppm, NumberFormatter.formatCelsius((float) values.get("co2").get(noon)[0]));
        assertEquals(Collections.singletonList(co2), readOut(history));
        click(history, R.id.buttonHumidity);
        // Humidity is switched on first, then CO2 off, which leaves humidity as the only value
        // read.
        click(history, R.id.buttonCO2);
        String humidity = history.getString(R.string.percent, NumberFormatter.formatCelsius((float) values.get("humidity").get(noon)[0]));
        assertEquals(Collections.singletonList(humidity), readOut(history));
    }

    @Test
    public void otherRoomIsChosenFromTheMenu() throws Exception {
        Activity history = openFromMenu();
        // The rooms sit in the submenu of action_select_room, which is filled later; hence the
        // wait for the Kitchen item.
        SubMenu rooms = shadowOf(history).getOptionsMenu().findItem(R.id.action_select_room).getSubMenu();
        screens.waitFor(() -> item(rooms, "Kitchen") != null);
        // The item is handed straight to the activity's menu handling for the options panel.
        history.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(rooms, "Kitchen"));
        assertEquals("Kitchen", history.getTitle().toString());

        DateRange visible = (DateRange) xAxis(history).getCurrentDisplayedRange();
        // Takes the first five-minute mark after the visible start. Zone 2 is asked for at that
        // time, and points(t, t + 1) picks out exactly that one timestamp.
        long t = (visible.getMinimum().getTime() / (5 * 60000) + 1) * 5 * 60000;
        String wanted = t + "=" + (float) standIn(2, t, "FiveMinutes").get("inside").get(t)[0];
        screens.waitFor(() -> points(history, t, t + 1).equals(Collections.singletonList(wanted)));
    }

    @Test
    public void movingBackLoadsOlderDataAtTheRangesGranularity() throws Exception {
        Activity history = openFromMenu();
        // All range requests below are relative to this moment.
        long now = System.currentTimeMillis();

        // Three days a week back: hourly averages.
        long from = (now - 10 * 24 * HOUR) / HOUR * HOUR;
        // from is floored to a whole hour ten days back, so 7,250,000 ms, for example, becomes
        // 7,200,000 and matches an hourly timestamp. The range spans 72 hours.
        xAxis(history).requestCurrentDisplayedRange(new Date(from), new Date(from + 72 * HOUR), false, false);
        Map<Long, double[]> hourly = standIn(1, from, "Hour").get("inside");
        String wanted = from + "=" + (float) hourly.get(from)[0] + ", " + (from + HOUR) + "="
                + (float) hourly.get(from + HOUR)[0];
        // A List's toString joins entries with ", " inside brackets, so the two hourly points are
        // compared as one string.
        screens.waitFor(() -> points(history, from, from + 2 * HOUR).toString().equals("[" + wanted + "]"));

        // Thirty days: daily minimum to maximum bands.
        xAxis(history).requestCurrentDisplayedRange(new Date(now - 32 * 24 * HOUR), new Date(now - 2 * 24 * HOUR), false, false);
        // day is floored to a multiple of 86,400,000 ms, a UTC midnight, twenty days back and
        // inside the thirty-day range set just above.
        long day = (now - 20 * 24 * HOUR) / (24 * HOUR) * (24 * HOUR);
        double[] daily = standIn(1, day, "Day").get("inside").get(day);
        // A daily point is a band, min..max, taken from indices 1 and 2 of standIn's {avg, min,
        // max}.
        String band = day + "=" + (float) daily[1] + ".." + (float) daily[2];
        screens.waitFor(() -> points(history, day, day + 1).equals(Collections.singletonList(band)));
    }

    private Activity openFromMenu() {
        // Opens the history through the detail screen's action_show_graphs item. It returns only
        // once the chart shows at least one point, so callers start with loaded data.
        shadowOf(detail).clickMenuItem(R.id.action_show_graphs);
        Activity history = screens.settle();
        assertTrue(history instanceof RoomHistoryActivity);
        screens.waitFor(() -> !points(history, 0, Long.MAX_VALUE).isEmpty());
        return history;
    }

    private static ShinobiChart chart(Activity history) {
        // The chart lives in the ChartFragment with id chart. Its x axis is a DateTimeAxis, so
        // ranges are given as Dates.
        return ((ChartFragment) history.getFragmentManager().findFragmentById(R.id.chart)).getShinobiChart();
    }

    private static DateTimeAxis xAxis(Activity history) {
        return (DateTimeAxis) chart(history).getXAxis();
    }

    /**
     * The points from..until of the one series shown, as "time=value" or "time=low..high".
     */
    @SuppressWarnings("unchecked")
    private static List<String> points(Activity history, long from, long until) {
        List<String> out = new ArrayList<String>();
        // Before any series is added, the result is an empty list rather than a failure on get(0).
        if (chart(history).getSeries().isEmpty()) {
            return out;
        }
        // Only series 0 is read, and only the points its adapter hands out for display.
        for (Data<?, ?> d : chart(history).getSeries().get(0).getDataAdapter().getDataPointsForDisplay()) {
            long t = ((Date) d.getX()).getTime();
            // The window is half-open: from is included and until is not.
            if (t >= from && t < until) {
                // A DataPoint gives a single Float y. Anything else is cast to MultiValueDataPoint
                // and printed as low..high.
                out.add(t + "=" + (d instanceof DataPoint ? ((DataPoint<Date, Float>) d).getY()
                        : ((MultiValueDataPoint<Date, Float>) d).getLow() + ".."
                        + ((MultiValueDataPoint<Date, Float>) d).getHigh()));
            }
        }
        return out;
    }

    /**
     * The values under the needle, sorted, without the time.
     */
    private static List<String> readOut(Activity history) {
        List<String> texts = new ArrayList<String>();
        // The readout texts are the TextViews of the action bar's custom view, collected depth
        // first in layout order.
        collect(history.getActionBar().getCustomView(), texts);
        // The first text is the time and is dropped. The subList is a view onto texts and is
        // sorted in place, and an empty list is returned as it is.
        List<String> values = texts.isEmpty() ? texts : texts.subList(1, texts.size());
        Collections.sort(values);
        return values;
    }

    /**
     * A depth-first walk that adds the text of every TextView. The children of a TextView are not
     * visited, and views that are neither TextViews nor ViewGroups add nothing.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static List<String> sorted(String... values) {
        // Sorts the expected values the way readOut sorts the shown ones, so the display order
        // does not matter.
        List<String> list = new ArrayList<String>(java.util.Arrays.asList(values));
        Collections.sort(list);
        return list;
    }

    private static String celsius(Activity history, double value) {
        // Formats through formatCelsius and R.string.celsius so expected and shown texts match
        // character for character.
        return history.getString(R.string.celsius, NumberFormatter.formatCelsius((float) value));
    }

    private static void click(Activity history, int buttonId) {
        history.findViewById(buttonId).performClick();
    }

    private static MenuItem item(SubMenu menu, String title) {
        // A linear search by title. It returns null while the item is absent, which the callers'
        // waits rely on.
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /**
     * The stand-in's history of a zone around a time, by series ("inside", "outside", "co2",
     * "humidity"): time to {avg, min, max}.
     */
    private static Map<String, Map<Long, double[]>> standIn(int zoneId, long time, String interval) throws Exception {
        // The request names the zone, the time as an ISO-8601 instant, both directions around it
        // and an interval such as FiveMinutes, Hour or Day.
        Map<String, String> params = new HashMap<String, String>();
        params.put("zoneId", String.valueOf(zoneId));
        params.put("date", Instant.ofEpochMilli(time).toString());
        params.put("direction", "Both");
        params.put("interval", interval);
        // The answer is read for the first zone only, through Response, ZoneList and
        // ZoneMeasurementList.
        JSONArray series = new JSONObject(new HeatingCommands(StandIn.data()).handle(
                "public/dss/v1_1/DSSHeating/GetMeasurementHistory", params, null))
                .getJSONObject("Response").getJSONArray("ZoneList").getJSONObject(0)
                .getJSONArray("ZoneMeasurementList");
        // Each series is keyed by MeasurementType * 100 + MeasurementSource. A pair that has no
        // name in this table is stored under a null key.
        Map<Integer, String> names = new HashMap<Integer, String>();
        names.put(109, "inside");
        names.put(110, "outside");
        names.put(221, "co2");
        names.put(313, "humidity");
        Map<String, Map<Long, double[]>> out = new HashMap<String, Map<Long, double[]>>();
        for (int i = 0; i < series.length(); i++) {
            JSONObject s = series.getJSONObject(i);
            Map<Long, double[]> values = new HashMap<Long, double[]>();
            out.put(names.get(s.getInt("MeasurementType") * 100 + s.getInt("MeasurementSource")), values);
            JSONArray times = s.getJSONArray("MeasurementTime");
            for (int k = 0; k < times.length(); k++) {
                // The three value arrays run in step with MeasurementTime, so entry k gives {avg,
                // min, max} at the k-th time.
                values.put(Instant.parse(times.getString(k)).toEpochMilli(), new double[]{
                        s.getJSONArray("MeasurementValueAvg").getDouble(k),
                        s.getJSONArray("MeasurementValueMin").getDouble(k),
                        s.getJSONArray("MeasurementValueMax").getDouble(k)});
            }
        }
        return out;
    }
}
