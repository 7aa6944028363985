package com.galterel.heating.data.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galterel.heating.App;
import com.galterel.heating.events.NoConnectivityEvent;

/**
 * handles all platform specific connectionChanges
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    /**
     * Only a lost connection is reported, as the NoConnectivityEvent the UI waits for; regaining
     * one posts no event. The system service is taken from the application instance, not from the
     * context passed in.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager cm =
                (ConnectivityManager)App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Having no active network at all counts as disconnected.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        if (!isConnected) {
            App.eventBus.post(new NoConnectivityEvent());
        }
    }

    /**
     * Indicates in which direction the connectivity changed (ON/OFF)
     */
    public static enum ConnectivityState {
        UP, DOWN;
    }

    /**
     * post this event to trigger UI reactions on when connection change happened
     */
    public static class ConnectivityChangedEvent {

        private final ConnectivityState state;

        public ConnectivityChangedEvent(ConnectivityState state) {
            this.state = state;
        }

        public ConnectivityState getState() {
            return state;
        }
    }

}
