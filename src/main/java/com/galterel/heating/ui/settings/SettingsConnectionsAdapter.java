/*
 * Supplies one row per saved connection to a list. Each row shows the connection name, a checkmark
 * when its server id matches the active connection's and the user is logged in, and an edit
 * button. The edit button opens SettingsConnectionDetailFragment beside the list in landscape,
 * otherwise SettingsConnectionDetailActivity with the ConnectionData as an extra.
 */
package com.galterel.heating.ui.settings;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galterel.heating.R;
import com.galterel.heating.data.config.connection.ConnectionData;
import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.ui.BaseActivity;

import java.util.List;

final class SettingsConnectionsAdapter extends BaseAdapter {

  private List<ConnectionData> entries;

  private final BaseActivity context;

  public SettingsConnectionsAdapter(BaseActivity context, List<ConnectionData> entries) {
    this.context = context;
    this.entries = entries;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // Recycled rows are rebound; a new one is inflated only when none is passed in.
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      convertView = inflater.inflate(R.layout.fragment_settings_connections_item, parent, false);
    }

    ConnectionData connectionData = entries.get(position);

    TextView connectionNameTv = (TextView) convertView.findViewById(R.id.title);
    connectionNameTv.setText(connectionData.getName());

    View checkmark = convertView.findViewById(R.id.checkmark);
    View progress = convertView.findViewById(R.id.progress);

    ConnectionData activeConnectionData = Connection.getActiveConnectionData();
    // Rows are matched to the active connection by server id, not connection id.
    if (activeConnectionData != null && activeConnectionData.getServerId().equals(connectionData.getServerId())) {
      if (Connection.isLoggedIn) {
        checkmark.setVisibility(View.VISIBLE);
        progress.setVisibility(View.INVISIBLE);
      }
    } else {
      checkmark.setVisibility(View.INVISIBLE);
      progress.setVisibility(View.INVISIBLE);
    }

    View editButton = convertView.findViewById(R.id.edit_button);
    editButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (context.isLandscape()) {
          SettingsConnectionDetailFragment detailFragment = new SettingsConnectionDetailFragment();
          // The entry is read at click time, so it reflects the list as it is then at that
          // position.
          detailFragment.setConnectionData(entries.get(position));
          context.showSecondaryFragment(detailFragment, true);
        } else {
          Intent intent = new Intent(context.getApplicationContext(), SettingsConnectionDetailActivity.class);
          // ConnectionData has to be Serializable for this to work.
          intent.putExtra(SettingsConnectionDetailActivity.EXTRA_CONNECTION_DATA, entries.get(position));
          context.startActivity(intent);
        }
      }
    });

    return convertView;
  }

  @Override
  public long getItemId(int position) {
    // The position serves as the id, so ids change when the list order changes.
    return position;
  }

  @Override
  public ConnectionData getItem(int position) {
    return entries.get(position);
  }

  @Override
  public int getCount() {
    return entries.size();
  }

}
