package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics HitBuilders (com.google.android.gms.analytics.HitBuilders):
 * builders of the parameter maps that {@link Tracker#send(Map)} takes.
 */
public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> params = new HashMap<String, String>();

        public EventBuilder(String category, String action) {
            // The keys are plain names here, unlike the library, whose builders use
            // measurement-protocol keys such as &t, &ec and &ea.
            params.put("hitType", "event");
            params.put("category", category);
            params.put("action", action);
        }

        public EventBuilder setLabel(String label) {
            params.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("hitType", "screenview");
            return params;
        }
    }
}
