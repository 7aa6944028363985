/*
 * Shows a static notice on the gradient background, without footer; its only behaviour is closing
 * itself when the up button is pressed.
 */
package com.galterel.heating.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.galterel.heating.R;
import com.galterel.heating.ui.helper.BackgroundGradientDrawable;

/**
 * Tells the user that the app has no connection. It watches nothing itself (a monitored screen
 * would open it again); back, or up, returns to the screen that opened it, which checks again when
 * it resumes.
 */
public class NoConnectivityActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.title_no_connectivity);
        this.setContentView(R.layout.activity_no_connectivity);
        // Set on the container after setContentView, since the view must exist before its
        // background can be replaced.
        this.findViewById(R.id.container).setBackgroundDrawable(new BackgroundGradientDrawable());
    }

    @Override
    protected boolean showFooter() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up does the same as back and finishes this screen.
            this.finish();
            return true;
        }
        // Other items go to BaseActivity's handling.
        return super.onOptionsItemSelected(item);
    }
}
