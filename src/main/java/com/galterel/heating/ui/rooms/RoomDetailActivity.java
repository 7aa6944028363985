/*
 * Subclasses choose the screen by overriding createFragment; onCreate shows that fragment only on
 * first creation, and up finishes the screen.
 */
package com.galterel.heating.ui.rooms;

import android.os.Bundle;
import android.view.MenuItem;

import com.galterel.heating.ui.BaseFragment;
import com.galterel.heating.ui.ConnectivityMonitoringActivity;

/**
 * Screen of one room. The fragment reads the room and the other extras that RoomListFragment
 * sends from this activity's intent. The default values and not-in-use screens reuse this
 * activity with their own fragment.
 */
public class RoomDetailActivity extends ConnectivityMonitoringActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            showPrimaryFragment(createFragment());
        }
    }

    /**
     * Called only on first creation; subclasses return their own fragment here.
     */
    protected BaseFragment createFragment() {
        return new RoomDetailFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up only finishes this screen; other items go to the base class.
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
