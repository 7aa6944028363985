/*
 * Sets up the app's root room screen. It turns off back navigation on every creation and, on first
 * creation only, places RoomListInfoBarFragment in the info bar container and RoomListFragment in
 * the content container through showFragments.
 */
package com.galterel.heating.ui.rooms;

import android.os.Bundle;

import com.galterel.heating.R;
import com.galterel.heating.ui.ConnectivityMonitoringActivity;

/**
 * The home screen: the info bar above the room list, and the footer from the base layout. It is
 * the root screen, so it has no up navigation. Results of screens started by the list's fragment
 * (settings) go to that fragment.
 */
public class RoomListActivity extends ConnectivityMonitoringActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including recreation, so a restored screen also has no back
        // navigation.
        this.setCanNavigateBack(false);
        // After recreation the fragment manager restores both fragments.
        if (savedInstanceState == null) {
            this.showFragments(new FragmentConfig(R.id.info_bar, new RoomListInfoBarFragment()),
                    new FragmentConfig(R.id.content, new RoomListFragment()));
        }
    }
}
