/*
 * Adds the login fragment once and, for its whole lifetime from onCreate to onDestroy, listens on
 * App.eventBus for login error requests, turning each into an information dialog over itself.
 */
package com.galterel.heating.ui.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.galterel.heating.App;
import com.galterel.heating.R;
import com.galterel.heating.events.ShowLoginErrorDialogEvent;
import com.galterel.heating.ui.helper.DialogHelper;
import com.google.common.eventbus.Subscribe;

/**
 * Hosts {@link LoginDialogFragment}; the manifest gives it a dialog theme. The intent carries the
 * fragment's extras ("data", "user", "pass"), and the result tells the starter whether the login
 * succeeded. While it exists, login errors are shown over it, since the login runs from here.
 */
public class LoginDialogActivity extends Activity {

    private final Object loginErrorMonitor = new Object() {
        @Subscribe
        public void onEvent(final ShowLoginErrorDialogEvent event) {
            // May run on the posting thread; DialogHelper moves the work to the UI thread and
            // drops it if this activity is finishing.
            DialogHelper.showInformationDialog(LoginDialogActivity.this, event.getTitle(), event.getMessage(),
                    event.getShowButton());
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_login);
        setContentView(R.layout.activity_login_dialog);
        // After recreation the fragment restores itself, and must not start a second login.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.login_dialog_content, new LoginDialogFragment())
                    .commit();
        }
        App.eventBus.register(loginErrorMonitor);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no later event can show a dialog over a
        // destroyed activity.
        App.eventBus.unregister(loginErrorMonitor);
        super.onDestroy();
    }
}
