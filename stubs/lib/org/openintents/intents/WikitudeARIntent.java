package org.openintents.intents;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Wikitude AR browser API's WikitudeARIntent: builds the intent that opens the separately
 * installed Wikitude browser with a list of POIs.
 */
public class WikitudeARIntent {
    public static final String ACTION = "wikitudeapi.mixedreality";

    private final String mKey;
    private final String mDeveloperName;
    private final List<WikitudePOI> mPois = new ArrayList<WikitudePOI>();

    /** The application and its name are not needed to open the browser. */
    public WikitudeARIntent(Application application, String applicationName, String key, String developerName) {
        mKey = key;
        mDeveloperName = developerName;
    }

    public void addPOIs(List<WikitudePOI> pois) {
        mPois.addAll(pois);
    }

    /** Opens the browser; throws ActivityNotFoundException when no AR browser is installed. */
    public void startIntent(Activity activity) throws ActivityNotFoundException {
        int count = mPois.size();
        String[] names = new String[count];
        String[] descriptions = new String[count];
        String[] links = new String[count];
        String[] detailActions = new String[count];
        double[] latitudes = new double[count];
        double[] longitudes = new double[count];
        double[] altitudes = new double[count];
        for (int i = 0; i < count; i++) {
            WikitudePOI poi = mPois.get(i);
            names[i] = poi.mName;
            descriptions[i] = poi.mDescription;
            links[i] = poi.mLink;
            detailActions[i] = poi.mDetailAction;
            latitudes[i] = poi.mLatitude;
            longitudes[i] = poi.mLongitude;
            altitudes[i] = poi.mAltitude;
        }
        Intent intent = new Intent(ACTION);
        intent.putExtra("wikitudeapi.key", mKey);
        intent.putExtra("wikitudeapi.developer", mDeveloperName);
        intent.putExtra("wikitudeapi.poi.count", count);
        intent.putExtra("wikitudeapi.poi.names", names);
        intent.putExtra("wikitudeapi.poi.descriptions", descriptions);
        intent.putExtra("wikitudeapi.poi.links", links);
        intent.putExtra("wikitudeapi.poi.detailactions", detailActions);
        intent.putExtra("wikitudeapi.poi.latitudes", latitudes);
        intent.putExtra("wikitudeapi.poi.longitudes", longitudes);
        intent.putExtra("wikitudeapi.poi.altitudes", altitudes);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new ActivityNotFoundException("No AR browser handles " + ACTION);
        }
        activity.startActivity(intent);
    }
}
