/*
 * Requests weather from WeatherService by coordinates and by country and postcode against the
 * StandIn server. It reads the WeatherUpdatedEvent that each request posts on App.eventBus.
 * Replies come back asynchronously, so a bus subscriber queues the events and next() waits for and
 * takes the oldest one. Each check therefore matches the request made just before it.
 */
package com.galterel.heating.data.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galterel.heating.App;
import com.galterel.heating.StandIn;
import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.weather.openweathermap_2_5.WeatherService;
import com.galterel.heating.events.WeatherUpdatedEvent;
import com.google.common.eventbus.Subscribe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {

    /**
     * A copy-on-write list, because the bus may add events from a reply thread while the test
     * thread polls and removes them.
     */
    private final List<WeatherUpdatedEvent> events = new CopyOnWriteArrayList<>();
    private final Object listener = new Object() {
        @Subscribe
        public void onEvent(WeatherUpdatedEvent event) {
            events.add(event);
        }
    };

    @Before
    public void setUp() {
        StandIn.start();
        StandIn.login();
        App.eventBus.register(listener);
    }

    @After
    public void tearDown() {
        App.eventBus.unregister(listener);
        // The connection is reset with nulls before the server stops, so the next test does not
        // start on this test's login.
        Connection.reconnectConnectionService(null, null, null, null, false);
        StandIn.stop();
    }

    private WeatherUpdatedEvent next() {
        // Blocks until at least one event has arrived; remove(0) takes the oldest, so events are
        // consumed in request order.
        StandIn.waitFor(() -> !events.isEmpty());
        return events.remove(0);
    }

    private static boolean isDaytime(WeatherUpdatedEvent event) {
        long now = System.currentTimeMillis();
        // Day means now lies strictly between sunrise and sunset, all three compared as epoch
        // milliseconds.
        return now > event.getSunrise() && now < event.getSunset();
    }

    @Test
    public void weatherByCoordinatesAndByZipTellsDayFromNight() {
        WeatherService.refreshWeatherInfo(47.3769f, 8.5417f);
        WeatherUpdatedEvent day = next();
        assertTrue(day.isSuccess());
        assertEquals("Zurich", day.getCityName());
        assertEquals(801, day.getWeatherCode());
        assertEquals(6.5f, day.getTemperature(), 0.001f);
        assertTrue(isDaytime(day));

        WeatherService.refreshWeatherInfo("CH", "8001");
        WeatherUpdatedEvent night = next();
        assertEquals("Zurich City", night.getCityName());
        // A sunrise later than now marks the night case, so the postcode reply must carry a
        // sunrise ahead of the current time.
        assertTrue(night.getSunrise() > System.currentTimeMillis());
    }
}
