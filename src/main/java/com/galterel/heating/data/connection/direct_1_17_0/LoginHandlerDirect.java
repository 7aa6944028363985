/*
 * Signs in directly against the server. When credentials are given, it first trades them for an
 * application token, then runs the shared version, server id and session steps from LoginHandler.
 * Each failing step returns its LoginResult at once, so a step runs only after all earlier ones
 * succeeded. A stored token that the server rejects is cleared, so the next login asks for
 * credentials.
 */
package com.galterel.heating.data.connection.direct_1_17_0;

import android.util.Log;

import com.galterel.heating.R;
import com.galterel.heating.data.connection.ConnectionHandler;
import com.galterel.heating.data.connection.LoginHandler;
import com.galterel.heating.data.connection.exception.NeedsSessionRefreshException;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.domain.LoginResult;
import com.google.common.base.Strings;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login handler of connection types 0 and 2: sends user name and password straight to the server
 * at the URL of the connection, which hands out an application token for later logins.
 */
public class LoginHandlerDirect extends LoginHandler {

    private static final String TAG = LoginHandlerDirect.class.getSimpleName();

    public LoginHandlerDirect(ConnectionHandler connectionHandler) {
        super(connectionHandler);
    }

    /**
     * Same order as the cloud login: optional sign-in with the credentials, token check, version
     * check, server id update, then session refresh.
     */
    @Override
    public LoginResult login(String user, String password, boolean silent) {
        Log.d("LOGIN-TRACE", "Direct LoginHandler start logging in");

        // Both user and password must be non-empty. If either is missing, the stored token is
        // used, so a half-filled form never replaces it.
        if ((!Strings.isNullOrEmpty(user)) && (!Strings.isNullOrEmpty(password))) {
            LoginResult result = getAppToken(user, password, silent);
            if (result != LoginResult.LOGIN_RESULT_OK) {
                return result;
            }
        }

        // Without credentials and without a stored token there is nothing to sign in with, and no
        // request is sent.
        if (Strings.isNullOrEmpty(connectionData.getApplicationToken())) {
            return LoginResult.LOGIN_RESULT_NEED_CREDENTIALS;
        }

        // Short-circuits, so updateServerId runs only for a supported version. Each failing step
        // has already shown its own dialog unless silent.
        if (!checkVersion(silent) || !updateServerId(silent)) {
            return LoginResult.LOGIN_RESULT_NOT_OK;
        }

        switch (refreshSession(silent)) {
            case OK:
                return LoginResult.LOGIN_RESULT_OK;
            case INVALID_APP_TOKEN:
                // Clearing the token and its flag makes the next login, even a silent one, stop at
                // the token check with NEED_CREDENTIALS without contacting the server.
                connectionData.setApplicationToken(null);
                connectionData.setHasValidAppToken(false);
                return LoginResult.LOGIN_RESULT_NEED_CREDENTIALS;
            default:
                return LoginResult.LOGIN_RESULT_NOT_OK;
        }
    }

    /**
     * On success, stores the application token and the user in the connection data.
     */
    private LoginResult getAppToken(String user, String password, boolean silent) {
        CommandBuilder builder = new CommandBuilder("public/dss/v1_0/Session/Login")
                .addParameterEncoded("user", user)
                .addParameterEncoded("password", password);
        try {
            JSONObject o = new JSONObject(connectionHandler.sendCommandUnauthenticated(builder, true, false));
            // getInt, getJSONObject and getString throw when a key is missing, so a malformed
            // reply ends in the JSONException branch as NOT_OK.
            switch (o.getInt("ReturnCode")) {
                case 0:
                    connectionData.setApplicationToken(o.getJSONObject("Response").getString("ApplicationToken"));
                    connectionData.setUser(user);
                    // The user name becomes the connection name only when none is set yet; getName
                    // must not return null here.
                    if (connectionData.getName().isEmpty()) {
                        connectionData.setName(user);
                    }
                    return LoginResult.LOGIN_RESULT_OK;
                // Code 4 shows the could-not-verify message and returns NEED_CREDENTIALS, not
                // NOT_OK, so the caller asks for credentials again.
                case 4:
                    if (!silent) {
                        showLoginErrorDialog(R.string.login_failed_title, R.string.login_failed_could_not_verify_cloud_message);
                    }
                    return LoginResult.LOGIN_RESULT_NEED_CREDENTIALS;
                default:
                    if (!silent) {
                        showLoginErrorDialog(R.string.login_failed_title, R.string.login_failed_communication_error);
                    }
                    return LoginResult.LOGIN_RESULT_NOT_OK;
            }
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
        return LoginResult.LOGIN_RESULT_NOT_OK;
    }
}
