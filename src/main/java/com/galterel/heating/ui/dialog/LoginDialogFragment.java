/*
 * Runs the login requested by LoginFragment and shows either a progress bar or a credentials form.
 * On first creation it reads ConnectionData and the password from the intent and starts logging in
 * at once if both user and password are present or the data holds a valid app token; otherwise it
 * shows the form. Login goes through Connection.reconnectConnectionService, and the outcome
 * arrives as a LoginResultEvent on App.eventBus, which this fragment registers with in onCreate
 * and leaves in onDestroy. user, pass, data and isLoggingIn are kept in the instance state, so a
 * recreated dialog restores either progress or the form. Success finishes the activity with
 * RESULT_OK; failure or missing credentials bring the form back.
 */
package com.galterel.heating.ui.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galterel.heating.App;
import com.galterel.heating.GAHelper;
import com.galterel.heating.R;
import com.galterel.heating.data.config.connection.ConnectionConfigService;
import com.galterel.heating.data.config.connection.ConnectionData;
import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.domain.LoginResult;
import com.galterel.heating.events.LoginResultEvent;
import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;

/**
 * A {@link Fragment} shown as an activity dialog requesting the credentials necessary for login.
 * The fragment contains the {@link EditText}s
 * containing the credentials (email, password).
 */
public class LoginDialogFragment extends Fragment {

    private static final String TAG = LoginDialogFragment.class.getSimpleName();

    private static final String EXTRA_IS_LOGGING_IN = "isLoggingIn";

    private EditText mEmailView;
    private EditText mPasswordView;

    private String user;
    private String pass;

    private ConnectionData data;

    /**
     * True from doLogin until showCredentialsForm runs; it decides whether a restored dialog shows
     * progress or the form.
     */
    private boolean isLoggingIn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.eventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_dialog_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On restore the login is not restarted: a login in progress only shows the progress bar
        // and waits for the result event.
        if (savedInstanceState != null) {
            user = savedInstanceState.getString("user");
            pass = savedInstanceState.getString("pass");
            data = (ConnectionData) savedInstanceState.getSerializable("data");
            isLoggingIn = savedInstanceState.getBoolean(EXTRA_IS_LOGGING_IN);
            initViews();
            if (isLoggingIn) {
                showProgress();
            } else {
                showCredentialsForm();
            }
        } else {

            Intent intent = getActivity().getIntent();
            pass = intent.getStringExtra("pass");
            data = (ConnectionData) intent.getSerializableExtra("data");

            // The user comes from the ConnectionData, not from the "user" extra LoginFragment also
            // sends.
            user = data.getUser();
            initViews();
            if ((!Strings.isNullOrEmpty(user) && !Strings.isNullOrEmpty(pass))
                    || (data != null && data.hasValidAppToken())) {
                doLogin();
            } else {
                showCredentialsForm();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GAHelper.sendScreenViewEvent("Credentials Dialog");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared App flag when the dialog goes away.
        App.credentialsDialogShown = false;
        App.eventBus.unregister(this);
    }

    private void initViews() {

        mEmailView = (EditText) getView().findViewById(R.id.email);
        mPasswordView = (EditText) getView().findViewById(R.id.password);
        mPasswordView.setHint(R.string.prompt_password);
        mPasswordView
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                        // Login runs both for the login action id and for IME_NULL, which the
                        // Enter key produces; returning true consumes the action.
                        if (id == R.id.login || id == EditorInfo.IME_NULL) {
                            doLogin();
                            return true;
                        }
                        return false;
                    }
                });

        getView().findViewById(R.id.sign_in_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The typed values are copied into the fields before logging in, so they
                        // are what gets sent and what is saved in the instance state.
                        user = mEmailView.getText().toString();
                        pass = mPasswordView.getText().toString();
                        doLogin();
                    }
                });
    }

    private void doLogin() {
        App.hideIME(mEmailView, mPasswordView);
        isLoggingIn = true;
        showProgress();
        // The last used connection data is deleted before reconnecting with the connection data
        // and credentials held here.
        ConnectionConfigService.deleteLastUsedConnectionData();
        Connection.reconnectConnectionService(data, null, user, pass, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("user", user);
        outState.putString("pass", pass);
        outState.putSerializable("data", data);
        outState.putBoolean(EXTRA_IS_LOGGING_IN, isLoggingIn);
    }

    /**
     * INVISIBLE rather than GONE keeps the form's space in the layout while progress shows.
     */
    private void showProgress() {
        getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.login_form).setVisibility(View.INVISIBLE);
    }

    private void showCredentialsForm() {

        // Cleared so a state saved after a failed login restores the form instead of progress.
        isLoggingIn = false;
        // connection types 1 and 3 log in with an email address, others with a user name
        if (data.getType() != 1
                && data.getType() != 3) {
            // Connection types other than 1 and 3 get the user name hint.
            mEmailView.setHint(R.string.prompt_user);
        } else {
            mEmailView.setHint(R.string.prompt_email);
        }
        // For user-name types an empty user is pre-filled with the default user name resource.
        if (data.getType() != 1
                && data.getType() != 3
                && Strings.isNullOrEmpty(user)) {
            user = getString(R.string.ds_default_user);
        }
        mEmailView.setText(user);
        // With a user already filled in, focus jumps straight to the password field.
        if (!Strings.isNullOrEmpty(user)) {
            mPasswordView.requestFocus();
        }
        getView().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.login_form).setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onEvent(final LoginResultEvent event) {
        final Activity activity = getActivity();
        // The view changes are posted to the UI thread, whichever thread posted the event.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (event.getResult()) {
                case LOGIN_RESULT_OK:
                    Log.d(TAG, "log in succeeded, closing dialog");
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    break;
                case LOGIN_RESULT_NOT_OK:
                    Log.d(TAG, "could not log in, reopening credentials");
                    showCredentialsForm();
                    break;
                case LOGIN_RESULT_NEED_CREDENTIALS:
                    Log.d(TAG, "credentials needed");
                    showCredentialsForm();
                    break;
                // Any other result cancels the dialog.
                default:
                    Log.d(TAG, "unknown result returned from login");
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                }
            }
        });
    }

}
