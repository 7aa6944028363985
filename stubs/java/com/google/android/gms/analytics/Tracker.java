package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Analytics Tracker (com.google.android.gms.analytics.Tracker): hits are
 * logged and kept in memory, nothing is sent. While the app is opted out, hits are dropped.
 */
public class Tracker {

    private static final String TAG = "Tracker";

    private final GoogleAnalytics analytics;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private String screenName;

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    /**
     * Carried by every later hit.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        if (analytics.getAppOptOut()) {
            return;
        }
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null) {
            // The library adds the screen name under the &cd key; here it goes under screenName.
            hit.put("screenName", screenName);
        }
        hits.add(hit);
        Log.i(TAG, "hit " + hit);
    }
}
