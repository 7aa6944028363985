/*
 * Builds the settings menu from the arguments that newInstance packs, and reports back whether the
 * active connection changed while settings were open. newInstance stores the climate and
 * manual-setting states by name, and onCreateView turns them back into enums that go to the room
 * options screen and the night setback fragment. onCreate records the active connection id, and
 * each onResume compares it with the current one and sets RESULT_OK on the activity when they
 * differ.
 */
package com.galterel.heating.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galterel.heating.App;
import com.galterel.heating.GAHelper;
import com.galterel.heating.R;
import com.galterel.heating.data.config.connection.ConnectionData;
import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.domain.ClimateState;
import com.galterel.heating.domain.ManualSettingState;
import com.galterel.heating.ui.BaseFragment;

/**
 * The settings menu: connections, room options, night setback schedule and the help website. The
 * two room entries are shown only where there are rooms.
 */
public class SettingsFragment extends BaseFragment {

  /**
   * Stands for "no active connection" when connection ids are compared.
   */
  private static final long NO_CONNECTION = -1;

  /**
   * Read in onCreate and not saved, so after a recreation it holds the id that was active at that
   * moment, not the one from when settings were first opened.
   */
  private long connectionIdOnOpen;

  /**
   * Both enums are stored by name(), so they must not be null.
   */
  public static SettingsFragment newInstance(ClimateState climateState, boolean hasRooms,
                                             ManualSettingState manualSettingState, boolean activeCoolingSupported) {
    SettingsFragment fragment = new SettingsFragment();
    Bundle args = new Bundle();
    args.putString(SettingsActivity.EXTRA_CLIMATE_STATE, climateState.name());
    args.putBoolean(SettingsActivity.EXTRA_HAS_ROOMS, hasRooms);
    args.putString(SettingsActivity.EXTRA_MANUAL_SETTING_STATE, manualSettingState.name());
    args.putBoolean(SettingsActivity.EXTRA_ACTIVE_COOLING_SUPPORTED, activeCoolingSupported);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Opens the help website in a browser. Needs App.getInstance() to read the address.
   */
  public static Intent openHelpWebsiteIntent() {
    return new Intent(Intent.ACTION_VIEW, Uri.parse(App.getInstance().getString(R.string.settings_help_website_url)));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    connectionIdOnOpen = getActiveConnectionId();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_settings, container, false);
    Bundle args = getArguments();
    // valueOf throws if the stored name is missing or unknown, so the arguments must come from
    // newInstance.
    final ClimateState climateState = ClimateState.valueOf(args.getString(SettingsActivity.EXTRA_CLIMATE_STATE));
    final ManualSettingState manualSettingState =
        ManualSettingState.valueOf(args.getString(SettingsActivity.EXTRA_MANUAL_SETTING_STATE));
    final boolean activeCoolingSupported = args.getBoolean(SettingsActivity.EXTRA_ACTIVE_COOLING_SUPPORTED);

    view.findViewById(R.id.settings_entry_connections).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(getActivity(), SettingsConnectionsActivity.class));
      }
    });

    View roomOptionsEntry = view.findViewById(R.id.settings_entry_room_options);
    View nightSetbackEntry = view.findViewById(R.id.settings_entry_night_setback);
    // Without rooms, both entries are hidden and get no listeners.
    if (args.getBoolean(SettingsActivity.EXTRA_HAS_ROOMS)) {
      roomOptionsEntry.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(getActivity(), SettingsRoomOptionsActivity.class);
          intent.putExtra(SettingsRoomOptionsActivity.EXTRA_CLIMATE_STATE, climateState.name());
          startActivity(intent);
        }
      });
      nightSetbackEntry.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Night setback opens as a fragment inside this activity, while the other entries start
          // activities.
          getBaseActivity().showSecondaryFragment(
              SettingsNightSetbackFragment.newInstance(climateState, manualSettingState, activeCoolingSupported), true);
        }
      });
    } else {
      roomOptionsEntry.setVisibility(View.GONE);
      nightSetbackEntry.setVisibility(View.GONE);
    }

    view.findViewById(R.id.settings_entry_help).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(openHelpWebsiteIntent());
      }
    });
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Back from the connections screen: the room list clears its rooms on RESULT_OK, because they
    // belong to the connection that was active when settings were opened.
    if (getActiveConnectionId() != connectionIdOnOpen) {
      // Nothing here resets the result. Example: settings open with id 3 and the user switches to
      // 5, so this resume sets RESULT_OK; switching back to 3 makes the ids equal again, but the
      // result stays RESULT_OK.
      getActivity().setResult(Activity.RESULT_OK);
    }
    GAHelper.sendScreenViewEvent("Settings");
  }

  private static long getActiveConnectionId() {
    ConnectionData activeConnectionData = Connection.getActiveConnectionData();
    // A missing active connection maps to NO_CONNECTION so the ids can be compared as plain longs.
    return activeConnectionData == null ? NO_CONNECTION : activeConnectionData.getConnectionId();
  }

  @Override
  protected int getTitleResId() {
    return R.string.settings_title;
  }
}
