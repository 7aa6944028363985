/*
 * Tests Connection's login and command paths against the server. setUp starts the server and
 * registers one listener that records LoginResultEvent, ShowLoginErrorDialogEvent and
 * NoConnectivityEvent in a list, and tests wait on that list with waitForEvent. The cases cover a
 * good cloud login, a wrong password, a direct login by URL, a server stopped after login and
 * expired sessions. Commands go through sendAndParseCloudGetCommand with a Reply callback whose
 * volatile fields the test thread polls.
 */
package com.galterel.heating.data.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galterel.heating.App;
import com.galterel.heating.R;
import com.galterel.heating.StandIn;
import com.galterel.heating.data.config.connection.ConnectionConfigService;
import com.galterel.heating.data.config.connection.ConnectionData;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.data.helper.JSONCallback;
import com.galterel.heating.domain.LoginResult;
import com.galterel.heating.events.LoginResultEvent;
import com.galterel.heating.events.NoConnectivityEvent;
import com.galterel.heating.events.ShowLoginErrorDialogEvent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.common.eventbus.Subscribe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final Object listener = new Object() {
        @Subscribe
        public void onEvent(LoginResultEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onEvent(ShowLoginErrorDialogEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onEvent(NoConnectivityEvent event) {
            events.add(event);
        }
    };
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // Registered after the server starts and before any test call, so no login event is
        // missed.
        App.eventBus.register(listener);
    }

    @After
    public void tearDown() {
        App.eventBus.unregister(listener);
        Connection.reconnectConnectionService(null, null, null, null, false);
        StandIn.stop();
    }

    @Test
    public void goodCloudLoginSavesTheConnectionAndTurnsAnalyticsOn() {
        StandIn.login();

        ConnectionData active = Connection.getActiveConnectionData();
        assertTrue(Connection.isLoggedIn);
        assertNotEquals(0, active.getConnectionId());
        assertEquals(1, ConnectionConfigService.getAllConnectionData().size());
        assertEquals(active.getConnectionId(), ConnectionConfigService.getLastUsedConnectionData().getConnectionId());
        assertNotNull(Connection.getCurrentConnectionServerId());
        assertTrue(active.hasValidAppToken());
        // A cloud login is expected to leave the analytics opt-out off; the direct login test
        // expects it on.
        assertFalse(GoogleAnalytics.getInstance(App.getInstance()).getAppOptOut());
    }

    @Test
    public void wrongPasswordNeedsCredentialsAndShowsTheError() {
        ConnectionData data = new ConnectionData(3);
        data.setCloudUrl(ConnectionConfigService.getCloudUrl());
        // Only the cloud URL, the user and a wrong password are given, so the result must be
        // NEED_CREDENTIALS and nothing may be saved.
        Connection.reconnectConnectionService(data, null, "demo@example.com", "wrong", true);

        LoginResultEvent result = waitForEvent(LoginResultEvent.class);
        assertEquals(LoginResult.LOGIN_RESULT_NEED_CREDENTIALS, result.getResult());
        assertEquals(R.string.login_failed_title, waitForEvent(ShowLoginErrorDialogEvent.class).getTitle());
        assertFalse(Connection.isLoggedIn);
        assertTrue(ConnectionConfigService.getAllConnectionData().isEmpty());

        // The connection without a server address fails its commands instead of crashing.
        Reply reply = new Reply();
        Connection.getConnectionService().sendAndParseCloudGetCommand(heatingInformation(), reply);
        // Fails after 30 s if no failure code arrives.
        StandIn.waitFor(() -> reply.failureCode != null);
    }

    @Test
    public void directLoginSucceedsAndLeavesAnalyticsOff() {
        ConnectionData data = new ConnectionData(0);
        data.setUrl("http://127.0.0.1:" + server.getPort() + "/");
        Connection.reconnectConnectionService(data, null, "demo@example.com", "demo", true);

        assertEquals(LoginResult.LOGIN_RESULT_OK, waitForEvent(LoginResultEvent.class).getResult());
        assertEquals(data.getConnectionId(), ConnectionConfigService.getLastUsedConnectionData().getConnectionId());
        assertTrue(GoogleAnalytics.getInstance(App.getInstance()).getAppOptOut());
    }

    @Test
    public void unreachableServerPostsNoConnectivityAndFails() {
        StandIn.login();
        // With the server gone, the next command cannot connect; tearDown's second StandIn.stop
        // then finds the server field null.
        StandIn.stop();
        Reply reply = new Reply();

        Connection.getConnectionService().sendAndParseCloudGetCommand(heatingInformation(), reply);

        waitForEvent(NoConnectivityEvent.class);
        StandIn.waitFor(() -> reply.failureCode != null);
        assertNull(reply.result);
    }

    @Test
    public void expiredSessionIsRefreshedAndTheCommandRetried() throws Exception {
        StandIn.login();
        // The command's first try meets invalidated sessions, and the test expects it to end in
        // ReturnCode 0 with no failure code.
        server.expireSessions();
        Reply reply = new Reply();

        Connection.getConnectionService().sendAndParseCloudGetCommand(heatingInformation(), reply);

        // Waits for either outcome and then asserts which one came, so a failure shows its code
        // rather than a timeout.
        StandIn.waitFor(() -> reply.result != null || reply.failureCode != null);
        assertNull(reply.failureCode);
        assertEquals(0, reply.result.getInt("ReturnCode"));
    }

    private static CommandBuilder heatingInformation() {
        return new CommandBuilder("public/dss/v2_0/DSSHeating/GetHeatingInformation").addUser().addEmptyApartment();
    }

    private <T> T waitForEvent(final Class<T> type) {
        StandIn.waitFor(() -> events.stream().anyMatch(type::isInstance));
        // Unlike Events.next, the match is not removed, so the same event can be fetched again.
        return type.cast(events.stream().filter(type::isInstance).findFirst().get());
    }

    /**
     * Volatile fields let the test thread see values that the callback sets on another thread.
     */
    private static class Reply extends JSONCallback {
        volatile JSONObject result;
        volatile Integer failureCode;

        @Override
        public Void onResult(JSONObject result) {
            this.result = result;
            return null;
        }

        @Override
        public void onFailure(int code, String message) {
            failureCode = code;
        }
    }
}
