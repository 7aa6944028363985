package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics): one instance
 * for the app, which makes {@link Tracker}s and keeps the app-wide opt-out. Nothing is sent.
 */
public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private volatile boolean appOptOut;

    /**
     * The context may be null; there is one instance for the app.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The tracker configuration resource is not read: hits are kept in memory only.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(this);
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }
}
