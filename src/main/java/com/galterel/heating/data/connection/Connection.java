/*
 * Holds the app's current connection service, its data and the login flag as static state, and
 * replaces them through reconnectConnectionService. A login runs on a single background thread,
 * then its outcome is applied on the main thread: the fields change, ConnectionConfigService saves
 * the connection and marks it last used, and a LoginResultEvent is posted. Session refreshes use
 * the same thread, so they never overlap with a login.
 */
package com.galterel.heating.data.connection;

import android.os.Handler;
import android.os.Looper;

import com.galterel.heating.App;
import com.galterel.heating.data.config.connection.ConnectionConfigService;
import com.galterel.heating.data.config.connection.ConnectionData;
import com.galterel.heating.data.helper.NopConnectionService;
import com.galterel.heating.domain.LoginResult;
import com.galterel.heating.events.LoginResultEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The connection the app works with: its connection service, its data and whether it is logged
 * in. Logins run one after the other on a background thread; the outcome is applied and posted
 * as a {@link LoginResultEvent} on the main thread.
 */
public class Connection {

    /**
     * True when the last login of the active connection succeeded.
     */
    public static volatile boolean isLoggedIn;

    /**
     * Volatile so commands sent from any thread pick up a replaced service at once.
     */
    private static volatile ConnectionService connectionService = new NopConnectionService();
    private static volatile ConnectionData activeConnectionData;

    /**
     * One thread, so logins and session refreshes run strictly in the order they were asked for;
     * daemon so it never keeps the process alive.
     */
    private static final ExecutorService loginExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "login");
            thread.setDaemon(true);
            return thread;
        }
    });

    private Connection() {
    }

    /**
     * Never null: a {@link NopConnectionService} while there is no connection.
     */
    public static ConnectionService getConnectionService() {
        return connectionService;
    }

    /**
     * The data of the connection in use, as reconnectConnectionService sets it; null while there
     * is no connection.
     */
    public static ConnectionData getActiveConnectionData() {
        return activeConnectionData;
    }

    public static String getCurrentConnectionServerId() {
        // Read once into a local so a concurrent reconnect cannot turn it null between the check
        // and the use.
        ConnectionData data = activeConnectionData;
        return data == null ? null : data.getServerId();
    }

    public static String getCurrentConnectionName() {
        ConnectionData data = activeConnectionData;
        return data == null ? null : data.getName();
    }

    /**
     * Replaces the connection. Without data the app has no connection from now on, and no event is
     * posted. Otherwise the login runs in the background, with the credentials when both are given
     * and with the stored application token when not. A stored connection is the active one at
     * once when there is none (at the start), so the screens know its house while it logs in. The
     * outcome makes the connection the active one, except that a failed login of a connection
     * never saved (a house being added) leaves the one in use, and keeps it the last used. A
     * successful login also saves the connection and makes it the last used, and a refused token
     * of a stored connection is saved too, so it asks for the credentials next time; then the
     * LoginResultEvent is posted.
     *
     * @param unused      not used; the callers pass null
     * @param interactive true when the user asked for this login, so errors are shown in dialogs;
     *                    false for a login in the background, which shows none
     */
    public static void reconnectConnectionService(final ConnectionData data, Object unused, final String user,
                                                  final String password, final boolean interactive) {
        // Clears everything at once on the calling thread; no login runs and no event follows.
        if (data == null) {
            connectionService = new NopConnectionService();
            activeConnectionData = null;
            isLoggedIn = false;
            return;
        }
        // The service may be null; the login step below then treats the login as failed.
        final ConnectionServiceImpl service = (ConnectionServiceImpl) new ConnectionServiceProviderImpl().createConnectionService(data);
        // An id of 0 means the connection has never been saved, as while a house is being added.
        final boolean stored = data.getConnectionId() != 0;
        if (stored && activeConnectionData == null) {
            activeConnectionData = data;
        }
        loginExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final LoginResult result = service == null
                        ? LoginResult.LOGIN_RESULT_NOT_OK
                        : service.login(user, password, !interactive);
                // The outcome is applied on the main thread, so the field changes, the saves and
                // the event happen in order with other main-thread work.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        boolean ok = result == LoginResult.LOGIN_RESULT_OK;
                        // Example: adding a new house fails while house 4 is active, so house 4
                        // stays in use and is marked last used again; with no active connection
                        // the new data becomes active, not logged in.
                        if (!ok && !stored && activeConnectionData != null) {
                            ConnectionConfigService.updateLastUsedConnectionData(activeConnectionData.getConnectionId());
                        } else {
                            connectionService = service == null ? new NopConnectionService() : service;
                            activeConnectionData = data;
                            isLoggedIn = ok;
                        }
                        if (ok || (stored && result == LoginResult.LOGIN_RESULT_NEED_CREDENTIALS)) {
                            // Saved before the next step because saving gives an unsaved
                            // connection its id, which updateLastUsedConnectionData then needs.
                            ConnectionConfigService.saveConnectionData(data);
                        }
                        if (ok) {
                            ConnectionConfigService.updateLastUsedConnectionData(data.getConnectionId());
                        }
                        // Posted on every outcome, after the state and the saves are done.
                        App.eventBus.post(new LoginResultEvent(result));
                    }
                });
            }
        });
    }

    /**
     * Opens a new session for the active connection in the background, if it has a live
     * connection service.
     */
    public static void refreshSession() {
        // Snapshot, so the check and the refresh act on the same service.
        final ConnectionService service = connectionService;
        // A NopConnectionService has no session, so nothing is queued for it.
        if (service instanceof ConnectionServiceImpl) {
            loginExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ((ConnectionServiceImpl) service).refreshSession();
                }
            });
        }
    }
}
