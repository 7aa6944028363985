/*
 * Shows the editor for one saved connection as its own screen, handing the ConnectionData from the
 * launching intent to SettingsConnectionDetailFragment.
 */
package com.galterel.heating.ui.settings;

import android.os.Bundle;
import android.view.MenuItem;

import com.galterel.heating.data.config.connection.ConnectionData;
import com.galterel.heating.ui.BaseActivity;

public class SettingsConnectionDetailActivity extends BaseActivity {

  /**
   * Package-private key; SettingsConnectionsAdapter puts a Serializable ConnectionData under it.
   */
  static final String EXTRA_CONNECTION_DATA = "extraConnectionData";

  private static final String DETAIL_FRAGMENT_TAG = "connectionDetailFragment";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fragment is created and given its data only on first creation.
    if (savedInstanceState == null) {
      SettingsConnectionDetailFragment connectionDetailFragment = new SettingsConnectionDetailFragment();
      ConnectionData connectionData = (ConnectionData) getIntent().getSerializableExtra(EXTRA_CONNECTION_DATA);
      connectionDetailFragment.setConnectionData(connectionData);
      showPrimaryFragment(connectionDetailFragment, DETAIL_FRAGMENT_TAG);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    if (item.getItemId() == android.R.id.home) {
      finish();
      handled = true;
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

}
