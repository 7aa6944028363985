/*
 * start attaches a fragment and stop detaches it; handleMessage does the data work on this
 * handler's looper and leaves only the chart refresh and further loading to the UI thread.
 */
package com.galterel.heating.ui.history;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galterel.heating.dto.HistoryItem;
import com.galterel.heating.events.MeasurementHistoryReceivedEvent;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Takes each received measurement history (message 0, the {@link MeasurementHistoryReceivedEvent}
 * in obj) off the bus thread: the room's items go into the fragment's data, the refreshing state
 * ends, and the chart is refreshed on the UI thread. Then loading goes on until the visible range
 * is covered, or until two histories in a row brought nothing new (as before the first
 * measurement). A history of another granularity than the fragment's current one is dropped,
 * since a full reload at the new granularity is on its way.
 */
class LoadingHandler extends Handler {

    /**
     * Replaced by start and cleared by stop; read once per message into a local, so a stop during
     * handling does not null it halfway.
     */
    private RoomHistoryFragment fragment;
    /** Whether the last history handled brought no new items. */
    private boolean nothingNew;

    LoadingHandler(Looper looper, RoomHistoryFragment fragment) {
        super(looper);
        this.fragment = fragment;
    }

    void start(RoomHistoryFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Drops the pending history and the fragment; later messages are ignored.
     */
    void stop() {
        removeMessages(0);
        fragment = null;
    }

    @Override
    public void handleMessage(Message msg) {
        final RoomHistoryFragment fragment = this.fragment;
        if (fragment == null) {
            return;
        }
        MeasurementHistoryReceivedEvent event = (MeasurementHistoryReceivedEvent) msg.obj;
        if (event.getMeasurementGranularity() != fragment.currentGranularity) {
            Log.d(RoomHistoryFragment.TAG, "Dropping history at " + event.getMeasurementGranularity());
            return;
        }
        List<HistoryItem> items = event.getMeasurements().get(fragment.room.getRoomId());
        // insertData removes from the list the items it already holds.
        final List<HistoryItem> newItems = items == null ? Lists.<HistoryItem>newArrayList()
                : Lists.newArrayList(items);
        fragment.insertData(newItems);
        fragment.setRefreshing(false);
        // One history without new items still loads on once: the visible range may have moved
        // while it was loading, and the fragment does not load on a range change while refreshing.
        final boolean loadOn = !newItems.isEmpty() || !nothingNew;
        nothingNew = newItems.isEmpty();

        Activity activity = fragment.getActivity();
        if (activity != null) {
            // The chart and further loading touch views, so they run on the UI thread; with no
            // activity the fragment is detached and nothing is refreshed.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A paused fragment keeps its data but neither redraws nor starts more loads.
                    if (fragment.isResumed()) {
                        fragment.refreshChart();
                        if (loadOn) {
                            fragment.loadDataIfNeccesary(false);
                        }
                    }
                }
            });
        }
    }
}
