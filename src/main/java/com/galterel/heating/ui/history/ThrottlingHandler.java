/*
 * Each handled message schedules the next poll, so the polls form one chain of delayed messages
 * that runs until stop removes them or a poll finds throttling over and does not reschedule.
 */
package com.galterel.heating.ui.history;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galterel.heating.data.heating.cloud_1_1.GetMeasurementHistoryService;
import com.galterel.heating.domain.Direction;

/**
 * While the fragment throttles loading because its data reaches close to now, this polls the
 * newest history forward every {@link RoomHistoryFragment#THROTTELED_POLLING_INTERVAL}.
 * The fragment posts message 0 when throttling starts and removes it when throttling ends; the
 * first poll follows one interval later.
 */
class ThrottlingHandler extends Handler {

    /** arg1 of the messages that poll; the fragment's message has 0. */
    private static final int POLL = 1;

    /**
     * Swapped by start and cleared by stop, like LoadingHandler's.
     */
    private RoomHistoryFragment fragment;

    ThrottlingHandler(Looper looper, RoomHistoryFragment fragment) {
        super(looper);
        this.fragment = fragment;
    }

    void start(RoomHistoryFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Ends polling and drops the fragment.
     */
    void stop() {
        removeMessages(0);
        fragment = null;
    }

    @Override
    public void handleMessage(Message msg) {
        RoomHistoryFragment fragment = this.fragment;
        if (fragment == null) {
            return;
        }
        // The fragment's own message, arg1 0, only starts the chain and sends no request.
        if (msg.arg1 == POLL) {
            // Throttling may have ended while this message waited.
            if (!fragment.throttleLoading) {
                return;
            }
            // Asks for history forward from the newest item held, at the granularity currently
            // shown.
            GetMeasurementHistoryService.refreshMeasurementHistory(fragment.room.getRoomId(),
                    fragment.latestItemDate(), Direction.FORWARD, fragment.currentGranularity);
        }
        // Both kinds share what 0, so the one removeMessages(0) in stop ends the chain whatever is
        // pending.
        sendMessageDelayed(obtainMessage(0, POLL, 0), RoomHistoryFragment.THROTTELED_POLLING_INTERVAL);
    }
}
