package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for Google Analytics v2's Tracker: logs the events and social interactions it is given.
 */
public class Tracker {
    private static final String LOG_TAG = "Tracker";

    Tracker() {
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.d(LOG_TAG, "event " + category + "/" + action + "/" + label + "/" + value);
    }

    public void sendSocial(String network, String action, String target) {
        Log.d(LOG_TAG, "social " + network + "/" + action + "/" + target);
    }
}
