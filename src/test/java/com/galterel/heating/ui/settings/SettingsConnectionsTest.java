/*
 * Robolectric tests that drive the connections list, the connection detail, the welcome screen's
 * cloud chooser and the login dialog through one Screens object, with StandIn started before each
 * test. The tests read connection state straight from the static Connection and
 * ConnectionConfigService rather than from the screens. The helpers at the end always look up the
 * list on whatever screen is on top when they are called. So each test first has to bring the
 * connections screen to the top, usually through openConnections, before it uses list, tap or
 * edit.
 */
package com.galterel.heating.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galterel.heating.App;
import com.galterel.heating.R;
import com.galterel.heating.StandIn;
import com.galterel.heating.data.config.connection.ConnectionConfigService;
import com.galterel.heating.data.config.connection.ConnectionData;
import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.helper.NopConnectionService;
import com.galterel.heating.ui.LoginActivity;
import com.galterel.heating.ui.Screens;
import com.galterel.heating.ui.dialog.LoginDialogActivity;
import com.galterel.heating.ui.rooms.RoomListActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The connections screen and the connection detail, the debug cloud chooser of the login screen,
 * and the login asked for when the session needs credentials, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsConnectionsTest {

    /**
     * A fresh Screens comes with every test, because JUnit makes a new instance of the class for
     * each test method.
     */
    private final Screens screens = new Screens();

    @Before
    public void setUp() {
        StandIn.start();
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so one test's open screens and StandIn state do not
        // carry into the next test.
        screens.closeAll();
        StandIn.stop();
    }

    @Test
    public void connectionsAreListedAddedThroughLoginAndSwitched() {
        StandIn.login();
        Activity settings = openConnections();
        // A single StandIn.login gives exactly one stored connection, so the list starts with one
        // row.
        assertEquals(1, list().getCount());

        shadowOf(screens.top()).clickMenuItem(R.id.action_add_connection);
        // settle returns the screen now on top; here that is the login screen opened by the add
        // action.
        Activity login = screens.settle();
        assertTrue(login instanceof LoginActivity);
        ((TextView) login.findViewById(R.id.name)).setText("Holiday home");
        ((TextView) login.findViewById(R.id.email)).setText("demo@example.com");
        ((TextView) login.findViewById(R.id.password)).setText("demo");
        shadowOf(login).clickMenuItem(R.id.action_sign_in);
        // Signing in does not finish within the click, so the test waits for the connections
        // screen to come back with a second row instead of asserting at once.
        screens.waitFor(() -> screens.top() instanceof SettingsConnectionsActivity && list().getCount() == 2);
        // The connection added through the login becomes the active one under the name typed
        // above.
        assertEquals("Holiday home", Connection.getActiveConnectionData().getName());
        // the settings screen tells the room list that the connection changed
        screens.back();
        // The result is read on the settings screen captured when it was opened. That screen is
        // still open, since the next step clicks its connections entry again.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // a tap on the first one logs in with its stored token
        settings.findViewById(R.id.settings_entry_connections).performClick();
        screens.settle();
        tap(0);
        screens.waitFor(() -> Connection.isLoggedIn && "demo@example.com".equals(Connection.getCurrentConnectionName()));
        // Logging in through a row also records that connection as the last used one.
        assertEquals("demo@example.com", ConnectionConfigService.getLastUsedConnectionData().getName());

        // one without a valid token asks for the credentials
        ConnectionData holidayHome = ConnectionConfigService.getAllConnectionData().get(1);
        // Index 1 in the store is the Holiday home connection added earlier, the same one shown in
        // row 1 of the list.
        holidayHome.setHasValidAppToken(false);
        // The change is saved to the store so that the screen reached after leaveAndReturn sees
        // the cleared token.
        ConnectionConfigService.saveConnectionData(holidayHome);
        screens.leaveAndReturn();
        tap(1);
        Activity dialog = screens.settle();
        assertTrue(dialog instanceof LoginDialogActivity);
        // A visible login form means the dialog asks for credentials instead of logging in
        // silently.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    public void deletingTheCurrentConnectionLeavesNoneAndRenameIsStored() {
        StandIn.login();
        // After two logins there are two stored connections, and the second one is current. That
        // is why deleting row 1 shows the warning for the current connection.
        StandIn.login();
        openConnections();
        // The ListView is fetched once and its count is checked after both deletions. The test
        // therefore expects the connections screen to stay the same instance and to refresh its
        // rows in place.
        ListView list = list();

        edit(1);
        shadowOf(screens.top()).clickMenuItem(R.id.action_delete);
        confirm(R.string.settings_connections_delete_current_connection);
        assertEquals(1, list.getCount());
        // Deleting the current connection leaves no active connection and no last-used one.
        // Connection then falls back to a NopConnectionService.
        assertNull(Connection.getActiveConnectionData());
        assertNull(ConnectionConfigService.getLastUsedConnectionData());
        assertTrue(Connection.getConnectionService() instanceof NopConnectionService);

        edit(0);
        ((TextView) screens.top().findViewById(R.id.name)).setText("Cottage");
        shadowOf(screens.top()).clickMenuItem(R.id.action_save);
        screens.settle();
        // After saving, the detail screen is gone and the list on top shows the new name.
        assertTrue(Screens.texts(screens.top()).contains("Cottage"));
        // read again from the store, as the app does when it starts
        assertEquals("Cottage", ConnectionConfigService.getAllConnectionData().get(0).getName());

        edit(0);
        shadowOf(screens.top()).clickMenuItem(R.id.action_delete);
        // The remaining connection is no longer current, so the plain delete warning appears
        // instead of the one for the current connection.
        confirm(R.string.settings_connections_delete_connection);
        assertEquals(0, list.getCount());
    }

    @Test
    public void debugCloudChooserChangesTheLoginUrl() {
        // the app starts again with the test enabler installed
        PackageInfo testEnabler = new PackageInfo();
        testEnabler.packageName = "com.galterel.testenabler";
        // TestEnablerHelper reports flags as set only if a package of this name is installed at
        // the moment of its check. So the package is installed before onCreate runs again.
        shadowOf(App.getInstance().getPackageManager()).installPackage(testEnabler);
        App.getInstance().onCreate();
        try {
            Activity welcome = screens.launch();
            Spinner chooser = (Spinner) welcome.findViewById(R.id.cloud_url_chooser);
            // Position 1 of the chooser is expected to select the test server URL from
            // R.string.ds_server_url_test.
            chooser.setSelection(1);
            screens.settle();
            String testUrl = App.getInstance().getString(R.string.ds_server_url_test);
            assertEquals(testUrl, ConnectionConfigService.getCloudUrl());

            ((TextView) welcome.findViewById(R.id.email)).setText("demo@example.com");
            ((TextView) welcome.findViewById(R.id.password)).setText("demo");
            welcome.findViewById(R.id.welcome_login_button).performClick();
            // peek, unlike getNextStartedActivity, leaves the started intent queued for the login
            // flow that the wait below follows.
            Intent loginDialog = shadowOf(welcome).peekNextStartedActivity();
            // The login dialog receives the connection as a Serializable extra under "data",
            // already carrying the chosen URL.
            assertEquals(testUrl, ((ConnectionData) loginDialog.getSerializableExtra("data")).getCloudUrl());
            screens.waitFor(() -> screens.top() instanceof RoomListActivity);
            assertEquals(testUrl, ConnectionConfigService.getLastUsedConnectionData().getCloudUrl());
        } finally {
            // Runs even when an assertion fails, so the URL choice held by the static
            // ConnectionConfigService does not leak into later tests.
            ConnectionConfigService.setDebugCloudLoginUrl(0);
        }
    }

    @Test
    public void givingUpAnAddedHouseKeepsTheHouseInUse() {
        StandIn.login();
        openConnections();
        shadowOf(screens.top()).clickMenuItem(R.id.action_add_connection);
        Activity login = screens.settle();
        ((TextView) login.findViewById(R.id.email)).setText("demo@example.com");
        ((TextView) login.findViewById(R.id.password)).setText("wrong");
        shadowOf(login).clickMenuItem(R.id.action_sign_in);
        Activity dialog = screens.settle();
        // The login form shows again once the wrong password is refused; only then is the dialog
        // dismissed.
        screens.waitFor(() -> dialog.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
        Screens.dialog().dismiss();
        screens.back();
        // The two backs leave the dialog's screen and the login screen, returning to the
        // connections list.
        screens.back();

        // Only the original house remains, still marked with the check, so the failed addition
        // stored nothing.
        assertEquals(Arrays.asList("demo@example.com ✓ Edit"), Screens.rows(list()));
        screens.back();
        Activity home = screens.back();
        assertTrue(home instanceof RoomListActivity);
        View eco = home.findViewById(R.id.right);
        // The view with id right is clicked only after it is shown on the room list.
        screens.waitFor(() -> eco.isShown());
        eco.performClick();
        // Eco for the living room shows that the original connection still reaches StandIn.
        screens.waitFor(() -> Screens.texts(home).contains("Living room Eco"));
    }

    @Test
    public void refusedTokenOnTheRoomListAsksForThePassword() {
        StandIn.login();
        Activity home = screens.launch();
        screens.waitFor(() -> Screens.texts(home).contains("Living room Comfort"));
        StandIn.restart();
        // After StandIn.restart, this click is expected to bring up the login dialog instead of
        // changing the room.
        home.findViewById(R.id.right).performClick();

        screens.waitFor(() -> screens.top() instanceof LoginDialogActivity);
        Activity dialog = screens.top();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.login_form).getVisibility());
        // The dialog fills in the email of the current connection, so only the password has to be
        // typed.
        assertEquals("demo@example.com", ((TextView) dialog.findViewById(R.id.email)).getText().toString());
        ((TextView) dialog.findViewById(R.id.password)).setText("demo");
        dialog.findViewById(R.id.sign_in_button).performClick();
        // Signing in returns to the same room list instance, and the retried click then succeeds.
        screens.waitFor(() -> screens.top() == home && Connection.isLoggedIn);
        home.findViewById(R.id.right).performClick();
        screens.waitFor(() -> Screens.texts(home).contains("Living room Eco"));
    }

    /**
     * Starts the app, opens the settings from the room list and the connections from there;
     * returns the settings screen.
     */
    private Activity openConnections() {
        Activity roomList = screens.launch();
        assertTrue(roomList instanceof RoomListActivity);
        shadowOf(roomList).clickMenuItem(R.id.action_settings);
        Activity settings = screens.settle();
        settings.findViewById(R.id.settings_entry_connections).performClick();
        assertTrue(screens.settle() instanceof SettingsConnectionsActivity);
        // Returns the settings screen, not the connections screen, so a test can check the
        // settings screen's result or reopen connections from it.
        return settings;
    }

    private ListView list() {
        // This fails if the top screen has no connections_list, so the connections screen must be
        // on top.
        return (ListView) screens.top().findViewById(R.id.connections_list);
    }

    private View row(int position) {
        // getView with a null convertView builds a new row from the adapter; it is not the row
        // drawn in the list.
        return list().getAdapter().getView(position, null, list());
    }

    private void tap(int position) {
        // The position is also passed as the row id to the list's item click listener.
        list().performItemClick(row(position), position, position);
    }

    private void edit(int position) {
        // The edit button sits inside the row built by the adapter, so clicking it runs the
        // adapter's own handler.
        row(position).findViewById(R.id.edit_button).performClick();
        assertTrue(screens.settle() instanceof SettingsConnectionDetailActivity);
    }

    /**
     * Checks the warning shown before deleting and confirms it.
     */
    private void confirm(int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The warning's text must match the given string resource exactly before the positive
        // button confirms the delete.
        assertEquals(App.getInstance().getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
    }
}
