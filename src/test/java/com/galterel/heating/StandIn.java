/*
 * Drives StandInServer for Robolectric tests. start builds it from the data file on a free port
 * and sets http.proxyHost and http.proxyPort so the app's HTTP reaches it; login signs in its
 * account and blocks until a LoginResultEvent arrives; stop undoes the proxy, the server and
 * static leftovers. The server lives in one static field, so start must come before restart or
 * login, and stop must end each test. waitFor is the shared wait loop, and it idles the main
 * looper between checks so callbacks posted to the main thread run.
 */
package com.galterel.heating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.galterel.heating.data.BoostablePollingHandler;
import com.galterel.heating.data.config.connection.ConnectionConfigService;
import com.galterel.heating.data.config.connection.ConnectionData;
import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.heating.cloud_1_1.GetTemperatureInformationService;
import com.galterel.heating.data.heating.cloud_2_0.GetHeatingInformationService;
import com.galterel.heating.data.ventilation.cloud_1_1.GetVentilationFailureInformationService;
import com.galterel.heating.data.ventilation.cloud_1_1.GetVentilationInformationService;
import com.galterel.heating.data.ventilation.cloud_1_1.GetVentilationModeService;
import com.galterel.heating.domain.LoginResult;
import com.galterel.heating.events.LoginResultEvent;
import com.google.common.eventbus.Subscribe;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * Test helper around the stand-in server: starts it on a free port and points the JVM's HTTP proxy
 * at it, so the app's own URLs reach it, and signs in its account as the login dialog does.
 */
public final class StandIn {

    private static final String DATA_FILE = "stubs/data/apartment.json";

    /**
     * stop finds the static BoostablePollingHandler fields of these classes by reflection and
     * halts them.
     */
    private static final Class<?>[] POLLED_SERVICES = {GetHeatingInformationService.class,
            GetTemperatureInformationService.class, GetVentilationInformationService.class,
            GetVentilationModeService.class, GetVentilationFailureInformationService.class};

    /**
     * Null before start and after stop; a second stop finds it null and skips the server, so tests
     * may call stop twice.
     */
    private static StandInServer server;

    private StandIn() {
    }

    /**
     * Starts the stand-in on a free port and makes it the JVM's HTTP proxy. Addresses on
     * 127.0.0.1, such as the relay link it hands out, are still reached directly.
     */
    public static StandInServer start() {
        server = new StandInServer(DATA_FILE);
        // Port 0 lets the OS choose the port, and getPort then reports the one taken.
        server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /**
     * Starts a new stand-in on the same port with the same data but for the apartment values given
     * as name, value pairs: it knows none of the tokens handed out before.
     */
    public static void restart(Object... apartmentValues) {
        // The port is read before stop so the new server binds the same one and the proxy
        // properties stay valid.
        int port = server.getPort();
        server.stop();
        server = new StandInServer(dataFile(apartmentValues));
        server.start(port);
    }

    /**
     * The stand-in's data file, as read.
     */
    public static JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
    }

    private static String dataFile(Object... apartmentValues) {
        if (apartmentValues.length == 0) {
            return DATA_FILE;
        }
        try {
            JSONObject data = data();
            // Arguments are read in pairs: an even index is a key cast to String, the next index
            // its value. An odd count throws ArrayIndexOutOfBoundsException, which the catch turns
            // into an AssertionError.
            for (int i = 0; i < apartmentValues.length; i += 2) {
                data.getJSONObject("apartment").put((String) apartmentValues[i], apartmentValues[i + 1]);
            }
            // The server takes a file path, so the changed data is written to a temp file that is
            // deleted when the JVM exits.
            Path file = Files.createTempFile("apartment", ".json");
            file.toFile().deleteOnExit();
            Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
            return file.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Also ends what a test leaves behind in static state that Robolectric keeps from one test
     * to the next: the pollers with their boosts (a screen paused before a login result may still
     * poll, and a boost runs on the wall clock, far longer than the tests' looper time) and this
     * test's App on the bus, so that the next test's App is the only one listening.
     */
    public static void stop() {
        for (Class<?> service : POLLED_SERVICES) {
            // Each handler is read from a static field with get(null); both regular polling and a
            // running boost are stopped.
            for (Field field : service.getDeclaredFields()) {
                if (BoostablePollingHandler.class.isAssignableFrom(field.getType())) {
                    try {
                        field.setAccessible(true);
                        BoostablePollingHandler handler = (BoostablePollingHandler) field.get(null);
                        handler.stopPolling();
                        handler.stopPollingBoost(true);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        try {
            // Guava's EventBus throws IllegalArgumentException when unregistering an object that
            // is not registered, hence the catch.
            App.eventBus.unregister(App.getInstance());
        } catch (IllegalArgumentException notRegistered) {
            // App.onCreate did not run in this test.
        }
        if (server != null) {
            server.stop();
            server = null;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Signs in the stand-in account with a new cloud-only connection, through
     * Connection.reconnectConnectionService, and waits for LoginResultEvent OK.
     */
    public static void login() {
        // A one-element array lets the anonymous listener store the result from inside its method.
        final LoginResult[] result = new LoginResult[1];
        Object listener = new Object() {
            @Subscribe
            public void onEvent(LoginResultEvent event) {
                result[0] = event.getResult();
            }
        };
        App.eventBus.register(listener);
        try {
            JSONObject account = data().getJSONObject("account");
            ConnectionData data = new ConnectionData(3);
            data.setCloudUrl(ConnectionConfigService.getCloudUrl());
            data.setUser(account.getString("user"));
            Connection.reconnectConnectionService(data, null, account.getString("user"),
                    account.getString("password"), true);
            waitFor(() -> result[0] != null);
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            // Unregistered in finally, so a failed or timed-out login leaves no listener on the
            // static bus.
            App.eventBus.unregister(listener);
        }
        // Checked after the finally, so a login that ends with a result other than OK fails here
        // and shows both values.
        assertEquals(LoginResult.LOGIN_RESULT_OK, result[0]);
    }

    /**
     * Idles the main looper until the condition holds; fails after 30 s, which only a slow machine needs.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is checked only after the condition, so a condition that becomes true on
        // the last pass still succeeds.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 30 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
