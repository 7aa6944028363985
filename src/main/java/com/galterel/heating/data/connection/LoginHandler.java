/*
 * Holds the sign-in steps that every connection type shares. Each step sends an unauthenticated
 * command through the connection handler, parses the reply as JSON, and reports failure as null or
 * false. LoginHandlerDirect runs checkVersion, updateServerId and refreshSession in that order
 * after it has an application token. connectionData is the handler's own object, so the server id,
 * token and validity flag written here are visible to it at once. Error dialogs go to the event
 * bus through the main looper. The silent flag suppresses the dialogs but never the log lines.
 */
package com.galterel.heating.data.connection;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galterel.heating.App;
import com.galterel.heating.R;
import com.galterel.heating.data.config.connection.ConnectionData;
import com.galterel.heating.data.connection.exception.NeedsSessionRefreshException;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.domain.LoginResult;
import com.galterel.heating.events.ShowLoginErrorDialogEvent;
import com.google.common.base.Strings;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in to the server of one connection. Subclasses implement the sign-in of their connection
 * type; the steps shared by all types (version check, server id, session) are here. Every step
 * blocks, so login must not run on the main thread. A silent step shows no error dialog.
 */
public abstract class LoginHandler {

    /**
     * Used for the Log.e lines only; step traces use the separate "LOGIN-TRACE" tag.
     */
    private static final String TAG = LoginHandler.class.getSimpleName();

    /**
     * The same object as the connection data of the connection handler.
     */
    protected final ConnectionData connectionData;
    /**
     * Sends every login step and receives the session token when a session is opened.
     */
    protected final ConnectionHandler connectionHandler;

    protected LoginHandler(ConnectionHandler connectionHandler) {
        this.connectionHandler = connectionHandler;
        // Read once at construction, so this field keeps the object the handler returned at that
        // moment.
        this.connectionData = connectionHandler.getConnectionData();
    }

    /**
     * Signs in with the given credentials, or with the stored application token when they are
     * empty, and opens a session.
     */
    public abstract LoginResult login(String user, String password, boolean silent);

    /**
     * Fetches the server version and tells whether it is supported.
     */
    protected boolean checkVersion(boolean silent) {
        // getLoginStepResponse has already logged the failure and shown any dialog, so a null here
        // only turns into false.
        JSONObject response = getLoginStepResponse(new CommandBuilder("public/dss/v1_0/DSSApartment/GetDSSVersion"), silent);
        if (response == null) {
            return false;
        }
        // A missing Version becomes an empty string instead of null and goes to supportsVersion
        // like any other value.
        String version = response.optString("Version");
        // The set of accepted versions is decided by the provider's supportsVersion, not here; a
        // new provider instance is created for each check.
        if (new ConnectionServiceProviderImpl().supportsVersion(version)) {
            return true;
        }
        Log.d("LOGIN-TRACE", "-- server version " + version + " is not supported");
        if (!silent) {
            showLoginErrorDialog(R.string.login_failed_title, R.string.login_failed_communication_error);
        }
        return false;
    }

    /**
     * Fetches the id of the server and stores it in the connection data.
     */
    protected boolean updateServerId(boolean silent) {
        JSONObject response = getLoginStepResponse(new CommandBuilder("public/dss/v1_0/DSSApartment/GetServerId"), silent);
        if (response == null) {
            return false;
        }
        // A missing ServerId is stored as an empty string, and the step still counts as success.
        connectionData.setServerId(response.optString("ServerId"));
        return true;
    }

    /**
     * Opens a new session with the application token of the connection. On success the token is
     * marked valid and the connection handler gets the session token. Without a token there is
     * nothing to ask the server.
     */
    public RefreshSessionResult refreshSession(boolean silent) {
        // No request is sent, and hasValidAppToken is left unchanged.
        if (Strings.isNullOrEmpty(connectionData.getApplicationToken())) {
            return RefreshSessionResult.INVALID_APP_TOKEN;
        }
        CommandBuilder builder = new CommandBuilder("public/dss/v1_0/Session/LoginApplication")
                .addParameterEncoded("applicationToken", connectionData.getApplicationToken());
        // Uses sendLoginStep rather than getLoginStepResponse because the return code must be read
        // first: code 4 maps to INVALID_APP_TOKEN without the generic communication dialog, and no
        // non-zero code shows a dialog in this method.
        JSONObject o = sendLoginStep(builder, silent);
        if (o == null) {
            return RefreshSessionResult.NOT_OK;
        }
        // A missing ReturnCode reads as -1 and falls to NOT_OK. Example: a reply with ReturnCode 4
        // yields INVALID_APP_TOKEN, and ReturnCode 0 without a Response yields NOT_OK and stores
        // nothing.
        switch (o.optInt("ReturnCode", -1)) {
            case 0:
                JSONObject response = o.optJSONObject("Response");
                if (response == null) {
                    return RefreshSessionResult.NOT_OK;
                }
                // The session token and the validity flag are set only together, when the code is
                // 0 and a Response is present.
                connectionHandler.setSessionToken(response.optString("SessionToken"));
                connectionData.setHasValidAppToken(true);
                return RefreshSessionResult.OK;
            case 4:
                return RefreshSessionResult.INVALID_APP_TOKEN;
            default:
                return RefreshSessionResult.NOT_OK;
        }
    }

    /**
     * Asks the screen in front to show an error dialog with a button; the arguments are string
     * resource ids.
     */
    protected void showLoginErrorDialog(int titleStringRes, int messageStringRes) {
        final ShowLoginErrorDialogEvent event = new ShowLoginErrorDialogEvent(titleStringRes, messageStringRes, true);
        // The event is built on the calling login thread but posted on the main looper, so
        // subscribers run on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                App.eventBus.post(event);
            }
        });
    }

    /**
     * Sends an unauthenticated step to the server URL and returns the Response object of a
     * successful reply, or null.
     */
    private JSONObject getLoginStepResponse(CommandBuilder builder, boolean silent) {
        JSONObject o = sendLoginStep(builder, silent);
        if (o == null) {
            return null;
        }
        JSONObject response = o.optJSONObject("Response");
        // A non-zero or missing code and a missing Response both count as failure. The server's
        // ReturnMessage reaches only the log.
        if (o.optInt("ReturnCode", -1) != 0 || response == null) {
            Log.d("LOGIN-TRACE", "-- " + builder.getPath() + " failed: " + o.optString("ReturnMessage"));
            if (!silent) {
                showLoginErrorDialog(R.string.login_failed_title, R.string.login_failed_communication_error);
            }
            return null;
        }
        return response;
    }

    /**
     * Sends an unauthenticated step to the server URL and returns the whole reply, or null when
     * the server cannot be reached or the reply is no JSON object.
     */
    private JSONObject sendLoginStep(CommandBuilder builder, boolean silent) {
        try {
            // A reply that is not a JSON object throws JSONException and leads to the
            // communication error dialog.
            return new JSONObject(connectionHandler.sendCommandUnauthenticated(builder, true, false));
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse result", e);
            if (!silent) {
                showLoginErrorDialog(R.string.login_failed_title, R.string.login_failed_communication_error);
            }
        } catch (IOException | NeedsSessionRefreshException e) {
            Log.e(TAG, "Could not communicate with server", e);
            if (!silent) {
                showLoginErrorDialog(R.string.login_failed_no_connection_title, R.string.login_failed_no_connection_cloud_message);
            }
        }
        // Reached only after a caught exception; both catch branches end here with null.
        return null;
    }

    /**
     * Outcome of opening a session.
     */
    public enum RefreshSessionResult {
        /**
         * A session is open.
         */
        OK,
        /**
         * The server does not accept the application token (not enabled yet, or revoked).
         */
        INVALID_APP_TOKEN,
        /**
         * The session could not be opened for another reason.
         */
        NOT_OK
    }
}
