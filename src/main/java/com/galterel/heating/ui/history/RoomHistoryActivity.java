/*
 * Sets up the window, the background and, on first creation, both fragments; loading and drawing
 * all happen in RoomHistoryFragment. The activity's own behaviour is closing on up and keeping the
 * screen in landscape.
 */
package com.galterel.heating.ui.history;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import com.galterel.heating.R;
import com.galterel.heating.ui.BaseActivity;
import com.galterel.heating.ui.helper.BackgroundGradientDrawable;
import com.shinobicontrols.charts.ChartFragment;

/**
 * The history chart of one room (intent extra "extraRoom"), shown in landscape: the chart's
 * {@link ChartFragment} under R.id.chart with the {@link RoomHistoryFragment} over it. The
 * fragment finds the chart in this activity's fragment manager and shows its progress in the
 * action bar.
 */
public class RoomHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before the action bar and the content view are set up.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_room_history);
        // The gradient goes on the container after setContentView has created it.
        findViewById(R.id.container).setBackgroundDrawable(new BackgroundGradientDrawable());

        // On recreation the fragment manager restores both fragments. The chart is added first,
        // so it is there when the history fragment looks it up.
        if (savedInstanceState == null) {
            // One transaction adds both, so they are committed together.
            getFragmentManager().beginTransaction()
                    .add(R.id.chart, new ChartFragment())
                    .add(R.id.content, new RoomHistoryFragment())
                    .commit();
        }
    }

    @Override
    protected boolean showFooter() {
        return false;
    }

    @Override
    protected int getOrientation() {
        // Sensor landscape follows the device between the two landscape directions, never
        // portrait.
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen; any other item goes to BaseActivity.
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
