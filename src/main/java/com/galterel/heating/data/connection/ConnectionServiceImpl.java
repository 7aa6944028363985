/*
 * Runs each command on a shared cached thread pool: a Request wraps one ConnectionHandler call,
 * execute sends it, and on a 401 inside a session it calls refreshSession through the LoginHandler
 * and sends once more. The reply is parsed as a JSONObject and handed to the callback on the main
 * thread; a parse error, a session that cannot be renewed and an unreachable server each become
 * onFailure with their own code, and the last also posts a NoConnectivityEvent. Both handlers must
 * be injected before the first command or login.
 */
package com.galterel.heating.data.connection;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galterel.heating.App;
import com.galterel.heating.data.connection.exception.NeedsSessionRefreshException;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.data.helper.JSONCallback;
import com.galterel.heating.domain.LoginResult;
import com.galterel.heating.events.NoConnectivityEvent;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The connection service of a live connection. Commands are sent on background threads through
 * the connection handler; each callback gets the whole reply on the main thread. A command the
 * server refuses for an expired session is sent once more after the login handler has opened a
 * new session. When the server cannot be reached, a {@link NoConnectivityEvent} is posted.
 */
class ConnectionServiceImpl implements ConnectionService {

    private static final String TAG = ConnectionServiceImpl.class.getSimpleName();

    /**
     * onFailure code: the server could not be reached.
     */
    private static final int ERROR_NO_CONNECTIVITY = 1;
    /**
     * onFailure code: the reply is no JSON object.
     */
    private static final int ERROR_INVALID_REPLY = 2;
    /**
     * onFailure code: no session could be opened for the command.
     */
    private static final int ERROR_SESSION = 3;

    /**
     * A cached pool gives each pending command its own daemon thread, so commands from all
     * instances run in parallel and none waits for another.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "connection");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ConnectionHandler connectionHandler;
    private LoginHandler loginHandler;

    void injectConnectionHandler(ConnectionHandler connectionHandler) {
        this.connectionHandler = connectionHandler;
    }

    void injectLoginHandler(LoginHandler loginHandler) {
        this.loginHandler = loginHandler;
    }

    /**
     * Signs in through the login handler. Blocks.
     */
    LoginResult login(String user, String password, boolean silent) {
        return loginHandler.login(user, password, silent);
    }

    /**
     * Opens a new session through the login handler. Blocks. When the server refuses the
     * application token of the connection in use, it logs in again without credentials, which
     * ends in a LoginResultEvent with LOGIN_RESULT_NEED_CREDENTIALS, so the screens ask for them.
     */
    LoginHandler.RefreshSessionResult refreshSession() {
        // Runs on the caller's thread; from execute that is the command's worker thread, which
        // waits for it.
        LoginHandler.RefreshSessionResult result = loginHandler.refreshSession(true);
        // Only the service still in use starts the new login, so a replaced service does not take
        // over the app's connection.
        if (result == LoginHandler.RefreshSessionResult.INVALID_APP_TOKEN && Connection.getConnectionService() == this) {
            Connection.reconnectConnectionService(connectionHandler.getConnectionData(), null, null, null, false);
        }
        return result;
    }

    @Override
    public void sendAndParseCloudGetCommand(CommandBuilder command, JSONCallback callback) {
        sendInSession(command, false, null, callback);
    }

    @Override
    public void sendAndParseCloudPostCommand(CommandBuilder command, JSONCallback callback) {
        sendInSession(command, true, null, callback);
    }

    @Override
    public void sendAndParseCloudPostCommandWithBody(CommandBuilder command, String body, JSONCallback callback) {
        sendInSession(command, true, body, callback);
    }

    @Override
    public void sendRawCommand(final String url, Object unused, final JSONCallback callback, boolean raw) {
        // Raw requests run outside the session, so a 401 is not retried and ends as ERROR_SESSION.
        execute(new Request() {
            @Override
            public String send() throws IOException, NeedsSessionRefreshException {
                return connectionHandler.sendRawCommand(url);
            }
        }, false, callback);
    }

    private void sendInSession(final CommandBuilder command, final boolean post, final String body, JSONCallback callback) {
        execute(new Request() {
            @Override
            public String send() throws IOException, NeedsSessionRefreshException {
                return connectionHandler.sendCommand(command, post, body);
            }
        }, true, callback);
    }

    private void execute(final Request request, final boolean inSession, final JSONCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String reply;
                    try {
                        reply = request.send();
                    } catch (NeedsSessionRefreshException e) {
                        // A second attempt comes only when the refresh reports OK; otherwise the
                        // 401 is passed on and becomes ERROR_SESSION.
                        if (!inSession || refreshSession() != LoginHandler.RefreshSessionResult.OK) {
                            throw e;
                        }
                        Log.d(TAG, "session refreshed, sending again");
                        // Sent once more only; a second 401 propagates to the handler below, so
                        // there is no retry loop.
                        reply = request.send();
                    }
                    // Throws JSONException when the body is not one JSON object, such as an array
                    // or an HTML page.
                    final JSONObject result = new JSONObject(reply);
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                } catch (JSONException e) {
                    fail(callback, ERROR_INVALID_REPLY, e.getMessage());
                } catch (NeedsSessionRefreshException e) {
                    fail(callback, ERROR_SESSION, "the server does not accept the session");
                } catch (IOException e) {
                    // The event is posted to the main thread before the failure callback, and
                    // main-thread posts run in order, so listeners see the event first.
                    Log.w(TAG, "server not reachable", e);
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            App.eventBus.post(new NoConnectivityEvent());
                        }
                    });
                    fail(callback, ERROR_NO_CONNECTIVITY, e.getMessage());
                }
            }
        });
    }

    private static void fail(final JSONCallback callback, final int code, final String message) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(code, message);
            }
        });
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * One HTTP exchange; it can be sent again.
     */
    private interface Request {
        /**
         * Must be safe to call twice, since a refused command is sent again.
         */
        String send() throws IOException, NeedsSessionRefreshException;
    }
}
