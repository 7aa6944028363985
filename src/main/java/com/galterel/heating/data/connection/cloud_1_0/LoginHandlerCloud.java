/*
 * Logs in to a DSS through the cloud relay and maps each outcome to a LoginResult. When user and
 * password are given, getEnabledAppToken asks the cloud for a relay link and an application token,
 * and writes link, token and user into the shared connectionData; without credentials, a stored
 * token must already exist. The inherited version check, server id update and session refresh then
 * run in that order, and any failure ends the login. A token fetched in this call gets repeated
 * session refreshes, so login can block the calling thread for about twenty seconds.
 */
package com.galterel.heating.data.connection.cloud_1_0;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.galterel.heating.App;
import com.galterel.heating.R;
import com.galterel.heating.data.connection.ConnectionHandler;
import com.galterel.heating.data.connection.LoginHandler;
import com.galterel.heating.data.connection.exception.NeedsSessionRefreshException;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.data.helper.EncodingHelper;
import com.galterel.heating.data.helper.UUIDHelper;
import com.galterel.heating.domain.LoginResult;
import com.google.common.base.Strings;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHandlerCloud extends LoginHandler {

    private static final String TAG = LoginHandlerCloud.class.getSimpleName();

    public LoginHandlerCloud(ConnectionHandler connectionHandler) {
        super(connectionHandler);
    }

    @Override
    public LoginResult login(String user, String password, boolean silent) {
        Log.d("LOGIN-TRACE", "Cloud LoginHandler start logging in");

        // Set only when a token was fetched in this call; only then is an INVALID_APP_TOKEN result
        // retried, since a new token may not be accepted yet.
        boolean refetchedTokens = false;
        LoginResult result;

        if ((!Strings.isNullOrEmpty(user)) && (!Strings.isNullOrEmpty(password))) {
            Log.d("LOGIN-TRACE", "-- credentials were passed in, use them to get a new enabled application token from the cloud");
            // On success this overwrites url, application token and user in connectionData, which
            // the steps below then use.
            result = getEnabledAppToken(user, password);

            if (result != LoginResult.LOGIN_RESULT_OK) {
                Log.d("LOGIN-TRACE", "  -- could not get an enabled app token from the cloud");
                return result;
            }
            refetchedTokens = true;
        }

        // Reached with no stored token when no credentials were passed, or when an earlier
        // INVALID_APP_TOKEN result cleared it.
        if (Strings.isNullOrEmpty(connectionData.getApplicationToken())) {
            Log.d("LOGIN-TRACE", "-- we don't have an application token. we need to ask the user to give us the credentials to retrieve one");
            return LoginResult.LOGIN_RESULT_NEED_CREDENTIALS;
        }

        // Both steps receive silent and run before any session is requested; a false from either
        // gives LOGIN_RESULT_NOT_OK.
        if (!checkVersion(silent)) {
            Log.d("LOGIN-TRACE", "-- version check failed");
            return LoginResult.LOGIN_RESULT_NOT_OK;
        }

        if (!updateServerId(silent)) {
            Log.d("LOGIN-TRACE", "-- updating the server id failed");
            return LoginResult.LOGIN_RESULT_NOT_OK;
        }

        Log.d("LOGIN-TRACE", "-- we're set for getting a session token");

        LoginHandler.RefreshSessionResult refreshSessionResult = refreshSession(silent);

        if (refetchedTokens) {

            /*
             * retry 10 times every 2 seconds to get a valid session
             */
            int counter = 10;
            // counter-- is tested before it is decremented, so the body runs at most 10 times
            // (counter 10 down to 1). That means up to 20 seconds of sleep plus 10 extra refresh
            // requests. The loop also ends as soon as any result other than INVALID_APP_TOKEN
            // arrives.
            while ((counter-- > 0) && (refreshSessionResult == LoginHandler.RefreshSessionResult.INVALID_APP_TOKEN)) {
                Log.d("LOGIN-TRACE", "-- token not yet valid, waiting 2 seconds");
                try {
                    Thread.sleep(2000);
                    refreshSessionResult = refreshSession(silent);
                } catch (InterruptedException e) {
                    // NOT_OK makes the loop condition false, so an interrupt stops the retries and
                    // the login ends as LOGIN_RESULT_NOT_OK.
                    refreshSessionResult = LoginHandler.RefreshSessionResult.NOT_OK;
                    Log.d("LOGIN-TRACE", "-- waiting for a fresh session token failed");
                }
            }
        }

        switch (refreshSessionResult) {

            case OK:
                Log.d("LOGIN-TRACE", "-- refreshing the session token succeeded");
                return LoginResult.LOGIN_RESULT_OK;

            case INVALID_APP_TOKEN:
                Log.d("LOGIN-TRACE", "-- app token was not enabled, try to relogin with new credentials");
                // Clearing the token and its flag makes the next login without credentials stop at
                // the empty-token check and ask the user again.
                connectionData.setApplicationToken(null);
                connectionData.setHasValidAppToken(false);
                return LoginResult.LOGIN_RESULT_NEED_CREDENTIALS;

            default:
                Log.d("LOGIN-TRACE", "-- could not refresh the session");
                return LoginResult.LOGIN_RESULT_NOT_OK;
        }
    }

    private LoginResult getEnabledAppToken(String user, String pass) {
        // An empty user returns NOT_OK without showing any dialog.
        if (Strings.isNullOrEmpty(user)) {
            return LoginResult.LOGIN_RESULT_NOT_OK;
        }

        // the user name is sent encoded
        String username = EncodingHelper.getEncodedString(user);

        Context context = App.getInstance();

        // The user value goes through EncodingHelper and is added with addParameter, while
        // password, app label and device model are added with addParameterEncoded.
        CommandBuilder builder = new CommandBuilder("public/accessmanagement/v1_0/RemoteConnectivity/GetRelayLinkAndToken")
                .addParameter("user",         username)
                .addParameterEncoded("password", pass)
                .addParameterEncoded("appName",  context.getString(context.getApplicationInfo().labelRes))
                .addParameterEncoded("mobileName",  Build.MODEL)
                .addParameter("mobileAppUuid", UUIDHelper.getUuid());

        try {
            String result = connectionHandler.sendCommandUnauthenticated(builder, false, false);

            JSONObject o = new JSONObject(result);

            // getInt and the getters below throw JSONException when a key is missing or has the
            // wrong type, which leads to the communication-error branch.
            switch (o.getInt("ReturnCode")) {
                case 0:
                    o = o.getJSONObject("Response");
                    String url = o.getString("RelayLink");

                    // make sure the relay link ends with a slash
                    if (!url.endsWith("/")) {
                        // For example, a RelayLink of relay/abc is stored as relay/abc/, while
                        // relay/abc/ is left unchanged.
                        url = url + "/";
                    }

                    String appToken = o.getString("Token");
                    connectionData.setUrl(url);
                    connectionData.setApplicationToken(appToken);
                    connectionData.setUser(user);

                    // An existing connection name is kept; only an empty one takes the user name.
                    if (connectionData.getName().isEmpty()) {
                        connectionData.setName(user);
                    }

                    return LoginResult.LOGIN_RESULT_OK;
                case 4:
                    // Code 4 and every other non-zero code show the same dialog. Only code 4
                    // returns NEED_CREDENTIALS, so the user is asked again; the rest fail with
                    // NOT_OK.
                    showLoginErrorDialog(R.string.login_failed_title, R.string.login_failed_could_not_verify_cloud_message);
                    return LoginResult.LOGIN_RESULT_NEED_CREDENTIALS;
                default:
                    showLoginErrorDialog(R.string.login_failed_title, R.string.login_failed_could_not_verify_cloud_message);
                    return LoginResult.LOGIN_RESULT_NOT_OK;
            }
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse result", e);
            showLoginErrorDialog(R.string.login_failed_title, R.string.login_failed_communication_error);
            return LoginResult.LOGIN_RESULT_NOT_OK;
        } catch (IOException e) {
            Log.e(TAG, "Could not communicate with server", e);
            // Transport failures get the no-connection dialog, not the communication-error one
            // used for unparseable replies.
            showLoginErrorDialog(R.string.login_failed_no_connection_title, R.string.login_failed_no_connection_cloud_message);
            return LoginResult.LOGIN_RESULT_NOT_OK;
        } catch (NeedsSessionRefreshException e) {
            // Logs the exception's cause, then is handled the same way as an IO failure.
            Log.e(TAG, "Could not communicate with server", e.getCause());
            showLoginErrorDialog(R.string.login_failed_no_connection_title, R.string.login_failed_no_connection_cloud_message);
            return LoginResult.LOGIN_RESULT_NOT_OK;
        }
    }
}
