/*
 * Edits one saved connection: it shows the connection's user and an editable name, offers save and
 * delete in the options menu, and uses the connection name as the screen title. setConnectionData
 * has to be called before the activity is created, because onActivityCreated reads it to fill the
 * views and to decide whether this is the last-used connection. Saving and deleting both write
 * through ConnectionConfigService, post ConnectionModifiedEvent and go back; deleting the
 * last-used connection also clears that record and calls reconnectConnectionService with null
 * arguments.
 */
package com.galterel.heating.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galterel.heating.App;
import com.galterel.heating.GAHelper;
import com.galterel.heating.R;
import com.galterel.heating.data.config.connection.ConnectionConfigService;
import com.galterel.heating.data.config.connection.ConnectionData;
import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.events.ConnectionModifiedEvent;
import com.galterel.heating.ui.BaseFragment;

public class SettingsConnectionDetailFragment extends BaseFragment {

  private ConnectionData connectionData;

  /**
   * True when this connection's id equals the last-used connection's id; picks the delete warning
   * text and whether deletion also clears the last-used record.
   */
  private boolean isCurrentConnection;

  public void setConnectionData(ConnectionData connectionData) {
    this.connectionData = connectionData;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_settings_connections_detail, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
    // get last used connection data
    ConnectionData lastUsedConnectionData = ConnectionConfigService.getLastUsedConnectionData();
    // False whenever either side is null.
    isCurrentConnection = lastUsedConnectionData != null && connectionData != null
        && lastUsedConnectionData.getConnectionId() == connectionData.getConnectionId();
    if (connectionData != null) {
      TextView emailTv = (TextView) getView().findViewById(R.id.email);
      emailTv.setText(connectionData.getUser());
      EditText connectionNameEt = (EditText) getView().findViewById(R.id.name);
      connectionNameEt.setText(connectionData.getName());
    }
    updateNavigation();
  }

  @Override
  public void onResume() {
    super.onResume();
    GAHelper.sendScreenViewEvent("Connection edit");
  }

  /**
   * Reads the name field as currently typed, saved or not; needs the view to exist.
   */
  public String getConnectionName() {
    EditText connectionName = (EditText) getView().findViewById(R.id.name);
    return connectionName.getText().toString();
  }


  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.settings_connection_detail, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Delete only opens a confirmation dialog; deleteConnection runs when OK is pressed.
    if (id == R.id.action_delete) {
      if (isCurrentConnection) {
        createConfirmationDialog(R.string.title_warning, R.string.settings_connections_delete_current_connection);
      } else {
        createConfirmationDialog(R.string.title_warning, R.string.settings_connections_delete_connection);
      }
    } else if (id == R.id.action_save) {
      EditText connectionNameEt = (EditText) getView().findViewById(R.id.name);
      String connectionName = connectionNameEt.getText().toString();
      // Assumes connectionData was set; the edited name is written into it before it is saved.
      connectionData.setName(connectionName);
      ConnectionConfigService.saveConnectionData(connectionData);
      // The in-memory active connection is a separate object, so its name is updated too when the
      // ids match.
      if (Connection.getActiveConnectionData() != null
          && connectionData.getConnectionId() == Connection.getActiveConnectionData().getConnectionId()) {
        Connection.getActiveConnectionData().setName(connectionName);
      }
      App.eventBus.post(new ConnectionModifiedEvent());
      getBaseActivity().goBack();
    }
    return super.onOptionsItemSelected(item);
  }

  private void createConfirmationDialog(int titleResId, int messageResId) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(titleResId);
    builder.setMessage(messageResId);
    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        deleteConnection();
      }
    });
    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // nothing to do here
      }
    });
    builder.create().show();
  }

  private void deleteConnection() {
    // The saved entry is removed by id first; the last-used record and the live connection are
    // reset only for the current connection.
    ConnectionConfigService.deleteConnectionData(connectionData.getConnectionId());
    if (isCurrentConnection) {
      ConnectionConfigService.deleteLastUsedConnectionData();
      Connection.reconnectConnectionService(null, null, null, null, false);
    }
    App.eventBus.post(new ConnectionModifiedEvent());
    getBaseActivity().goBack();
  }

  @Override
  protected int getTitleResId() {
    // don't use title resource since we want to use the connection name as the title
    return -1;
  }

  @Override
  protected String getTitleString() {
    // use connection name here
    return connectionData == null ? getString(R.string.app_name) : connectionData.getName();
  }
}
