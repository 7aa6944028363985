/*
 * Hosts the list of saved connections and, while not logged in, keeps the back key from leaving
 * it.
 */
package com.galterel.heating.ui.settings;

import android.os.Bundle;
import android.view.MenuItem;

import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.ui.BaseActivity;

public class SettingsConnectionsActivity extends BaseActivity {

  public static final String EXTRA_NEED_CREDENTIALS = "com.galterel.needCredentials";

  private static final String SETTINGS_CONNECTIONS_FRAGMENT_TAG = "connectionsFragment";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The list fragment is added only on first creation; after recreation it is restored by tag.
    if (savedInstanceState == null) {
      showPrimaryFragment(new SettingsConnectionsFragment(), SETTINGS_CONNECTIONS_FRAGMENT_TAG);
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

  @Override
  public void onBackPressed() {
    // When not logged in, back moves the whole task to the background instead of finishing this
    // activity.
    if (Connection.isLoggedIn) {
      super.onBackPressed();
    } else {
      moveTaskToBack(true);
    }
  }
}
