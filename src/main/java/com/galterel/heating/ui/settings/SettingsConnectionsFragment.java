/*
 * Shows the stored connections and lets the user switch between them or add one. The list is
 * rebuilt from ConnectionConfigService on every resume and whenever a ConnectionModifiedEvent or
 * LoginResultEvent arrives. A tapped row either reconnects with its app token through Connection
 * or opens LoginDialogActivity with the connection. When the screen is started with
 * EXTRA_NEED_CREDENTIALS, the dialog opens on first creation and onResume finishes the screen once
 * Connection.isLoggedIn is true. A login result that asks for credentials also opens the dialog,
 * guarded by App.credentialsDialogShown.
 */
package com.galterel.heating.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galterel.heating.App;
import com.galterel.heating.GAHelper;
import com.galterel.heating.R;
import com.galterel.heating.data.config.connection.ConnectionConfigService;
import com.galterel.heating.data.config.connection.ConnectionData;
import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.domain.LoginResult;
import com.galterel.heating.events.ConnectionModifiedEvent;
import com.galterel.heating.events.LoginResultEvent;
import com.galterel.heating.ui.BaseFragment;
import com.galterel.heating.ui.LoginActivity;
import com.galterel.heating.ui.dialog.LoginDialogActivity;
import com.google.common.eventbus.Subscribe;

/**
 * Lists the stored connections. A tap makes one the active connection, the menu adds one through
 * the login screen. Started with EXTRA_NEED_CREDENTIALS, it opens the login dialog for the active
 * connection, and closes once that has logged in.
 */
public class SettingsConnectionsFragment extends BaseFragment {

  /**
   * Its adapter is replaced, not updated, on each reload.
   */
  private ListView list;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_settings_connections, container, false);
    list = (ListView) view.findViewById(R.id.connections_list);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
        connect((ConnectionData) parent.getItemAtPosition(position), row);
      }
    });
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
    // Only on first creation, so a recreated screen does not open the dialog again.
    ConnectionData activeConnectionData = Connection.getActiveConnectionData();
    if (savedInstanceState == null && activeConnectionData != null
        && getActivity().getIntent().getBooleanExtra(SettingsConnectionsActivity.EXTRA_NEED_CREDENTIALS, false)) {
      showLoginDialog(activeConnectionData);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Opened to ask for the credentials: once they are right, back to the screen that asked.
    if (Connection.isLoggedIn && getActivity().getIntent().getBooleanExtra(SettingsConnectionsActivity.EXTRA_NEED_CREDENTIALS, false)) {
      getActivity().finish();
      return;
    }
    // Also picks up what changed while the login or detail screens were on top, since events
    // reach this fragment only while it is resumed.
    reload();
    GAHelper.sendScreenViewEvent("Connections");
  }

  /**
   * Any modified connection rebuilds the list.
   */
  @Subscribe
  public void onEvent(ConnectionModifiedEvent event) {
    reloadOnUiThread();
  }

  /**
   * The reload replaces the row's progress indicator with the new state.
   * App.credentialsDialogShown is set before the dialog opens and this handler never clears it, so
   * it opens the dialog at most once while that flag stays set.
   */
  @Subscribe
  public void onEvent(LoginResultEvent event) {
    reloadOnUiThread();
    ConnectionData activeConnectionData = Connection.getActiveConnectionData();
    if (!App.credentialsDialogShown && activeConnectionData != null
        && event.getResult() == LoginResult.LOGIN_RESULT_NEED_CREDENTIALS) {
      App.credentialsDialogShown = true;
      showLoginDialog(activeConnectionData);
    }
  }

  /**
   * A connection with a valid app token logs in without credentials; any other asks for them in
   * the login dialog, as does one whose token the server refuses. The row shows progress until
   * the login result reloads the list.
   */
  private void connect(ConnectionData connectionData, View row) {
    if (connectionData.hasValidAppToken()) {
      row.findViewById(R.id.checkmark).setVisibility(View.INVISIBLE);
      row.findViewById(R.id.progress).setVisibility(View.VISIBLE);
      Connection.reconnectConnectionService(connectionData, null, null, null, true);
    } else {
      showLoginDialog(connectionData);
    }
  }

  private void showLoginDialog(ConnectionData connectionData) {
    Intent intent = new Intent(getActivity(), LoginDialogActivity.class);
    // The connection goes under the key "data", which must match the key LoginDialogActivity
    // reads.
    intent.putExtra("data", connectionData);
    startActivity(intent);
  }

  private void reload() {
    // Reads every stored connection and builds a new adapter each time, so the list always matches
    // storage instead of patching rows.
    list.setAdapter(new SettingsConnectionsAdapter(getBaseActivity(), ConnectionConfigService.getAllConnectionData()));
  }

  /**
   * Events may arrive off the main thread.
   */
  private void reloadOnUiThread() {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        reload();
      }
    });
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.settings_connections, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // A new connection is added through the full login screen and appears when onResume reloads
    // the list.
    if (item.getItemId() == R.id.action_add_connection) {
      startActivity(new Intent(getActivity(), LoginActivity.class));
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected int getTitleResId() {
    return R.string.settings_connections_title;
  }
}
