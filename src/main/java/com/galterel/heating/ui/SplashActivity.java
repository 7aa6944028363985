/*
 * Shows a gradient splash screen for at least 1.5 seconds and then routes according to the stored
 * connection state. The routing runs in a static Handler that receives the activity as the
 * message's obj; onDestroy removes pending messages with what 0, so a destroyed splash is never
 * routed. With no stored connection, the room list is started and then the login screen with back
 * navigation disabled; with connections but no active one, the room list and then the connection
 * settings; otherwise the room list alone. The splash finishes itself after routing.
 */
package com.galterel.heating.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galterel.heating.R;
import com.galterel.heating.data.config.connection.ConnectionConfigService;
import com.galterel.heating.data.connection.Connection;
import com.galterel.heating.ui.helper.BackgroundGradientDrawable;
import com.galterel.heating.ui.rooms.RoomListActivity;
import com.galterel.heating.ui.settings.SettingsConnectionsActivity;

/**
 * Splash screen for the application, shown for a minimum delay
 * until it switches to the {@link RoomListActivity}.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Delay in milliseconds before the handler routes away from the splash.
     */
    private static final int MIN_SPLASHSCREEN_DELAY = 1500;


    private static final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                Activity activity = (Activity)msg.obj;

                if (ConnectionConfigService.getAllConnectionData().size() == 0) {

                    // The room list is started first so it stays beneath the login screen and is
                    // shown once login finishes.
                    activity.startActivity(new Intent(activity, RoomListActivity.class));
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra(LoginActivity.EXTRA_CAN_GO_BACK, false);
                    activity.startActivity(intent);

                } else {
                    if (Connection.getActiveConnectionData() == null) {
                        // we are not connected to a house:

                        activity.startActivity(new Intent(activity, RoomListActivity.class));

                        Intent intent = new Intent(activity, SettingsConnectionsActivity.class);
                        activity.startActivity(intent);

                    } else {

                        activity.startActivity(new Intent(activity, RoomListActivity.class));

                    }

                }

                // Finishing takes the splash off the back stack, so back from the next screen does
                // not return to it.
                activity.finish();
            }
        }
    };

    /*
     * Overridden methods from Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        findViewById(R.id.container).setBackgroundDrawable(new BackgroundGradientDrawable());

        // What 0 matches the removeMessages(0) call in onDestroy.
        Message msg = handler.obtainMessage(0);
        msg.obj = this;
        handler.sendMessageDelayed(msg, MIN_SPLASHSCREEN_DELAY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(0);
    }

}
