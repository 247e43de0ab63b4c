package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Google Analytics v2's EasyTracker: a singleton that logs activity starts and stops and hands out
 * one Tracker; nothing is sent anywhere.
 */
public class EasyTracker {
    private static final String LOG_TAG = "EasyTracker";
    private static final EasyTracker sInstance = new EasyTracker();
    private static final Tracker sTracker = new Tracker();

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        return sInstance;
    }

    public static Tracker getTracker() {
        return sTracker;
    }

    public void activityStart(Activity activity) {
        Log.d(LOG_TAG, "activityStart " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.d(LOG_TAG, "activityStop " + activity.getClass().getSimpleName());
    }
}
