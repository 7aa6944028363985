/*
 * Reuses RoomDetailActivity's onCreate and menu handling; overriding createFragment is all it
 * takes to show the default values fragment instead.
 */
package com.galterel.heating.ui.rooms;

import com.galterel.heating.ui.BaseFragment;

/**
 * Screen of a room's default values. Started with the room in "extraRoom" and
 * RoomDetailFragment.EXTRA_APARTMENT_PASSIVE_COOLING_SUPPORTED.
 */
public class RoomDetailDefaultValuesActivity extends RoomDetailActivity {

    @Override
    protected BaseFragment createFragment() {
        return new RoomDetailDefaultValuesFragment();
    }
}
