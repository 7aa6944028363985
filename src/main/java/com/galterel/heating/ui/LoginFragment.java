/*
 * Collects a name, email and password and hands them to LoginDialogActivity, which does the actual
 * login; when that activity returns RESULT_OK, the hosting activity is finished with RESULT_OK as
 * well. If no connection data is stored yet, the layout switches to a welcome screen with its own
 * login button and the action bar is hidden. Login can start from the welcome button, from the
 * keyboard Done action on the password field or from the sign-in menu item, and all three go
 * through initLogin. A test-enabler flag adds a spinner that picks the cloud login URL. initLogin
 * relies on the text view fields, which onCreateView assigns.
 */
package com.galterel.heating.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galterel.heating.App;
import com.galterel.heating.GAHelper;
import com.galterel.heating.R;
import com.galterel.heating.data.config.connection.ConnectionConfigService;
import com.galterel.heating.data.config.connection.ConnectionData;
import com.galterel.heating.domain.LoginResult;
import com.galterel.heating.events.LoginResultEvent;
import com.galterel.heating.ui.dialog.LoginDialogActivity;
import com.galterel.heating.ui.settings.SettingsFragment;
import com.galterel.testenabler.TestEnablerHelper;
import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;

public class LoginFragment extends BaseFragment {

    /**
     * Name of the test-enabler flag that, when set, makes onActivityCreated add the debug cloud
     * URL chooser.
     */
    public static final String DEBUG_FLAG = "debugFlag";
    /**
     * The login dialog request code.
     */
    private static final int REQUEST_LOG_IN = 1;

    /**
     * Assigned in onCreateView and read by initLogin and by the help menu action.
     */
    private TextView nameTextView;
    private TextView emailTextView;
    private TextView passTextView;

    /**
     * Only a successful login result navigates back; every other result is ignored here.
     */
    @Subscribe
    public void onEvent(LoginResultEvent event) {
        if (event.getResult() == LoginResult.LOGIN_RESULT_OK) {
            getBaseActivity().goBack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Defaults to true when the starting intent lacks the extra; SplashActivity passes false
        // when no connection exists, so the first login cannot be backed out of.
        boolean canGoBack = getActivity().getIntent().getBooleanExtra(LoginActivity.EXTRA_CAN_GO_BACK, true);
        getBaseActivity().setCanNavigateBack(canGoBack);
        GAHelper.sendScreenViewEvent("Login");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        nameTextView = (TextView)view.findViewById(R.id.name);
        emailTextView = (TextView)view.findViewById(R.id.email);
        passTextView = (TextView)view.findViewById(R.id.password);

        // An empty connection list means the app has never logged in, so the welcome variant of
        // the screen is shown.
        if (ConnectionConfigService.getAllConnectionData().isEmpty()) {
            setupWelcomeScreen(view);
        }
        return view;
    }

    private void setupWelcomeScreen(View view) {
        getActivity().getActionBar().hide();
        view.findViewById(R.id.welcome_title).setVisibility(View.VISIBLE);
        View loginButton = view.findViewById(R.id.welcome_login_button);
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLogin();
            }
        });


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        TextView passwordTv = (TextView) getView().findViewById(R.id.password);
        passwordTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    initLogin();
                    break;
                default:
                    break;
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after login starts.
                return false;
            }
        });

        if (TestEnablerHelper.getFlagState(DEBUG_FLAG)) {
            setupDebugCloudChooser();
        }
    }

    /*package*/void initLogin() {

        String name = nameTextView.getText().toString();
        String email = emailTextView.getText().toString();
        String pass = passTextView.getText().toString();
        // The password is cleared from the screen right after being read, so from here on it
        // travels only in the intent.
        passTextView.setText(getString(R.string.empty));

        // Type 3 is one of the types LoginDialogFragment treats as email login, so its form
        // prompts for an email address.
        ConnectionData data = new ConnectionData(3);
        if (Strings.isNullOrEmpty(name)) {
            data.setName(email);
        } else {
            data.setName(name);
        }
        data.setCloudUrl(ConnectionConfigService.getCloudUrl());
        data.setUser(email);

        // LoginDialogFragment reads the "data" and "pass" extras and takes the user from data,
        // which was set to the email above.
        Intent intent = new Intent(getActivity(), LoginDialogActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("user", email);
        intent.putExtra("pass", pass);
        startActivityForResult(intent, REQUEST_LOG_IN);
    }

    private void setupDebugCloudChooser() {
        LinearLayout inputList = (LinearLayout) getView().findViewById(R.id.input_list);
        View container = getActivity().getLayoutInflater().inflate(R.layout.debug_cloud_url_chooser, inputList, false);
        Spinner chooser = (Spinner) container.findViewById(R.id.cloud_url_chooser);
        chooser.setBackgroundResource(R.drawable.input_background);
        chooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the spinner position to the string resource at the same index of
                // debug_cloud_urls, falling back to ds_server_url when there is none; the
                // TypedArray is recycled as soon as the id is read.
                TypedArray stringIds = getResources().obtainTypedArray(R.array.debug_cloud_urls);
                int resourceId = stringIds.getResourceId(position, R.string.ds_server_url);
                stringIds.recycle();
                ConnectionConfigService.setDebugCloudLoginUrl(resourceId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ConnectionConfigService.setDebugCloudLoginUrl(R.string.ds_server_url);
            }
        });
        // The chooser is appended after the existing inputs.
        inputList.addView(container);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the login dialog closes this screen; a canceled dialog
        // leaves the user here to try again.
        if (requestCode == REQUEST_LOG_IN && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_login;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Both menus are inflated into the same menu, so sign-in and intro items appear together.
        inflater.inflate(R.menu.login, menu);
        inflater.inflate(R.menu.intro, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_sign_in) {
            initLogin();
        } else if (id == R.id.action_intro) {

            // The keyboard is hidden before leaving for the help website.
            App.hideIME(nameTextView,emailTextView,passTextView);

            Intent openHelpWebsiteIntent = SettingsFragment.openHelpWebsiteIntent();
            startActivity(openHelpWebsiteIntent);
        }

        // The superclass result is returned even when an item was handled above.
        return super.onOptionsItemSelected(item);
    }

}
