/*
 * Watches connectivity for its subclasses. It opens NoConnectivityActivity when no network is
 * active on resume or when a NoConnectivityEvent arrives, and opens the connection settings once
 * when a login result asks for credentials. It also shows a dialog for each
 * ShowLoginErrorDialogEvent. Both the activity and its inner monitor are registered on
 * App.eventBus in onResume and unregistered in onPause. showingAlert is reset on each resume, so
 * at most one NoConnectivityActivity is launched per resumed period.
 */
package com.galterel.heating.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.galterel.heating.App;
import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.data.helper.NopConnectionService;
import com.galterel.heating.domain.LoginResult;
import com.galterel.heating.events.LoginResultEvent;
import com.galterel.heating.events.NoConnectivityEvent;
import com.galterel.heating.events.ShowLoginErrorDialogEvent;
import com.galterel.heating.ui.helper.DialogHelper;
import com.galterel.heating.ui.settings.SettingsConnectionsActivity;
import com.google.common.eventbus.Subscribe;

public abstract class ConnectivityMonitoringActivity extends BaseActivity {
    
    
    private static final String TAG = ConnectivityMonitoringActivity.class.getSimpleName();
    private ConnectivityManager connectivityManager;
    /**
     * Written from event handlers that may run on another thread as well as from onResume;
     * volatile makes each write visible across them.
     */
    private volatile boolean showingAlert;
    
    /**
     * A separate subscriber object, registered only while resumed, like the activity itself for
     * its ShowLoginErrorDialogEvent handler.
     */
    private final Object monitor = new Object() {
        @Subscribe
        public void onEvent(final NoConnectivityEvent e) {
            ConnectivityMonitoringActivity.this.showAlert();
        }
        
        @Subscribe
        public void onEvent(LoginResultEvent event){
        	// App.credentialsDialogShown is global and not reset here, so the settings screen is
        	// opened at most once until other code clears the flag.
        	if (!App.credentialsDialogShown && event.getResult() == LoginResult.LOGIN_RESULT_NEED_CREDENTIALS){

				App.credentialsDialogShown = true;
				Intent reloginIntent = new Intent(ConnectivityMonitoringActivity.this, SettingsConnectionsActivity.class);
				reloginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				reloginIntent.putExtra(SettingsConnectionsActivity.EXTRA_NEED_CREDENTIALS, true);
				startActivity(reloginIntent);
			}
        }
    };

	@Subscribe
	public synchronized void onEvent(ShowLoginErrorDialogEvent event){
		DialogHelper.showInformationDialog(this,
				event.getTitle(),
				event.getMessage(),
				event.getShowButton());
	}

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    
    @Override
    protected void onPause() {
        // Unregistering before super.onPause mirrors registration after super.onResume, so
        // handlers never fire while the activity is paused.
        App.eventBus.unregister(this.monitor);
        App.eventBus.unregister(this);
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Reset so that, after returning from NoConnectivityActivity, a fresh loss of network can
        // show it again.
        this.showingAlert = false;
        
        App.eventBus.register(this.monitor);
        App.eventBus.register(this);
        
        final NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
        // While the NopConnectionService is active, the network check is skipped entirely.
        final boolean dummyConnectionServiceActive = Connection.getConnectionService() instanceof NopConnectionService;
        // getActiveNetworkInfo returns null when no network is active, which counts as no
        // connectivity.
        final boolean connectivityAvailable = networkInfo == null ? false : networkInfo.isConnected();

        if (!dummyConnectionServiceActive && !connectivityAvailable) {
            // Initial check based on ConnectivityManager. Further checks are based
            // on events received from the ConnectionService.
            this.showAlert();
        }
    }
    
    private void showAlert() {
        // Later events collapse into the first launch. The launch is posted to the UI thread
        // because bus events may arrive on a background thread.
        if(!this.showingAlert) {
            this.showingAlert = true;
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Starting NoConnectivtiyActivity");
                    final Intent intent = new Intent(ConnectivityMonitoringActivity.this, NoConnectivityActivity.class);
                    ConnectivityMonitoringActivity.this.startActivity(intent);
                }
            });
        }
    }
}
