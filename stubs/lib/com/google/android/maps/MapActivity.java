package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Google Maps v1 add-on's MapActivity: a plain activity that may hold a MapView.
 */
public abstract class MapActivity extends Activity {

    /** Whether the map shows route information. */
    protected abstract boolean isRouteDisplayed();
}
