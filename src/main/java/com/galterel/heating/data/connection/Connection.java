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

    private static volatile ConnectionService connectionService = new NopConnectionService();
    private static volatile ConnectionData activeConnectionData;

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
     * The data of the connection of the last login, whatever its outcome; null while there is no
     * connection.
     */
    public static ConnectionData getActiveConnectionData() {
        return activeConnectionData;
    }

    public static String getCurrentConnectionServerId() {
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
     * and with the stored application token when not. Its outcome makes the connection the active
     * one; a successful login also saves the connection and makes it the last used, before the
     * LoginResultEvent is posted.
     *
     * @param unused      not used; the callers pass null
     * @param interactive true when the user asked for this login, so errors are shown in dialogs;
     *                    false for a login in the background, which shows none
     */
    public static void reconnectConnectionService(final ConnectionData data, Object unused, final String user,
                                                  final String password, final boolean interactive) {
        if (data == null) {
            connectionService = new NopConnectionService();
            activeConnectionData = null;
            isLoggedIn = false;
            return;
        }
        final ConnectionServiceImpl service = (ConnectionServiceImpl) new ConnectionServiceProviderImpl().createConnectionService(data);
        loginExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final LoginResult result = service == null
                        ? LoginResult.LOGIN_RESULT_NOT_OK
                        : service.login(user, password, !interactive);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        connectionService = service == null ? new NopConnectionService() : service;
                        activeConnectionData = data;
                        isLoggedIn = result == LoginResult.LOGIN_RESULT_OK;
                        if (isLoggedIn) {
                            ConnectionConfigService.saveConnectionData(data);
                            ConnectionConfigService.updateLastUsedConnectionData(data.getConnectionId());
                        }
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
        final ConnectionService service = connectionService;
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
