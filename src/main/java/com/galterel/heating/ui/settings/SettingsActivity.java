/*
 * Hosts the settings screen. Callers build its intent with getCallingIntent, which stores the
 * climate state, manual setting state, room flag and active cooling flag as extras, and onCreate
 * reads them back and shows SettingsFragment with them. Enum values travel as their name() strings
 * and are rebuilt with valueOf.
 */
package com.galterel.heating.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.galterel.heating.domain.ClimateState;
import com.galterel.heating.domain.ManualSettingState;
import com.galterel.heating.ui.BaseActivity;

public class SettingsActivity extends BaseActivity {

  public static final String EXTRA_CLIMATE_STATE = "EXTRA_CLIMATE_STATE";

  public static final String EXTRA_MANUAL_SETTING_STATE = "EXTRA_MANUAL_SETTING_STATE";

  public static final String EXTRA_ACTIVE_COOLING_SUPPORTED = "EXTRA_ACTIVE_COOLING_SUPPORTED";

  public static final String EXTRA_HAS_ROOMS = "EXTRA_HAS_ROOMS";

  public static Intent getCallingIntent(Context context, ClimateState climateState, boolean hasRooms,
                                        ManualSettingState manualSettingState, boolean activeCoolingSupported) {
    Intent intent = new Intent(context, SettingsActivity.class);
    // climateState and manualSettingState must be non-null, since name() is called on them.
    intent.putExtra(EXTRA_CLIMATE_STATE, climateState.name());
    intent.putExtra(EXTRA_HAS_ROOMS, hasRooms);
    intent.putExtra(EXTRA_MANUAL_SETTING_STATE, manualSettingState.name());
    intent.putExtra(EXTRA_ACTIVE_COOLING_SUPPORTED, activeCoolingSupported);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // valueOf needs the exact name written by getCallingIntent; a missing extra is null, and
    // valueOf then throws NullPointerException.
    ClimateState climateState = ClimateState.valueOf(getIntent().getStringExtra(EXTRA_CLIMATE_STATE));
    boolean hasRooms = getIntent().getBooleanExtra(EXTRA_HAS_ROOMS, false);
    ManualSettingState manualSettingState = ManualSettingState.valueOf(getIntent().getStringExtra(EXTRA_MANUAL_SETTING_STATE));
    boolean activeCoolingSupported = getIntent().getBooleanExtra(EXTRA_ACTIVE_COOLING_SUPPORTED, false);

    // Only on first creation; after recreation the fragment manager restores the existing
    // fragment, and adding another would duplicate it.
    if (savedInstanceState == null) {
      showPrimaryFragment(SettingsFragment.newInstance(climateState, hasRooms, manualSettingState, activeCoolingSupported));
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    // The toolbar home button closes this activity; other items go to the base class.
    if (item.getItemId() == android.R.id.home) {
      finish();
      handled = true;
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

}
