/*
 * Hosts the login fragment and controls what back does. When back navigation is disabled, both the
 * back key and the action bar's up button move the whole task to the background instead of leaving
 * the login screen.
 */
package com.galterel.heating.ui;

import android.os.Bundle;
import android.view.MenuItem;

public class LoginActivity extends BaseActivity {

    public static final String EXTRA_CAN_GO_BACK = "firstLogin";
    private static final String LOGIN_FRAGMENT_TAG = "loginFragment";

    private boolean canNavigateBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation; on recreation the FragmentManager restores the tagged
        // fragment, so no duplicate appears.
        if (savedInstanceState == null) {
            this.showPrimaryFragment(new LoginFragment(), LOGIN_FRAGMENT_TAG);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean handled;
        // The action bar's up button is routed through onBackPressed, so the same canNavigateBack
        // rule applies to it.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void setCanNavigateBack(boolean canNavigateBack) {
        super.setCanNavigateBack(canNavigateBack);
        // Kept as a local copy because the base class does not store the flag, and onBackPressed
        // needs it.
        this.canNavigateBack = canNavigateBack;
    }

    @Override
    public void onBackPressed() {
        if (this.canNavigateBack) {
            super.onBackPressed();
        } else {
            // moveTaskToBack(true) sends the task to the background without finishing this
            // activity.
            this.moveTaskToBack(true);
        }
    }
}
