/*
 * Gives the room detail screen its not-in-use schedule content by returning a new
 * RoomDetailNotInUseFragment from createFragment.
 */
package com.galterel.heating.ui.rooms;

import com.galterel.heating.ui.BaseFragment;

/**
 * Screen of a room's weekly not-in-use schedule. Started with the room in "extraRoom".
 */
public class RoomDetailNotInUseActivity extends RoomDetailActivity {

    @Override
    protected BaseFragment createFragment() {
        return new RoomDetailNotInUseFragment();
    }
}
