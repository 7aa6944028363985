/*
 * Shows SettingsRoomOptionsFragment for the climate state named in the intent extra and closes
 * when the home button is pressed.
 */
package com.galterel.heating.ui.settings;

import android.os.Bundle;
import android.view.MenuItem;

import com.galterel.heating.domain.ClimateState;
import com.galterel.heating.ui.BaseActivity;

public class SettingsRoomOptionsActivity extends BaseActivity {

    public static final String EXTRA_CLIMATE_STATE = "EXTRA_CLIMATE_STATE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // valueOf throws if the extra is missing or is not a ClimateState name.
        ClimateState climateState = ClimateState.valueOf(getIntent().getStringExtra(EXTRA_CLIMATE_STATE));

        if (savedInstanceState == null) {
            showPrimaryFragment(SettingsRoomOptionsFragment.newInstance(climateState));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        // The home item closes this activity instead of reaching the parent handler.
        if (menuitem.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(menuitem);
        }
    }
}
