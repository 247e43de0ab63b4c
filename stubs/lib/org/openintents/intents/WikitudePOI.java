package org.openintents.intents;

/**
 * Stand-in for the Wikitude AR browser API's WikitudePOI: a point of interest handed to the browser.
 */
public class WikitudePOI {
    final double mLatitude;
    final double mLongitude;
    final double mAltitude;
    final String mName;
    String mDescription;
    String mLink;
    String mDetailAction;

    public WikitudePOI(double latitude, double longitude, double altitude, String name) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAltitude = altitude;
        mName = name;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setLink(String link) {
        mLink = link;
    }

    /** The intent action the browser fires when the POI's details are asked for. */
    public void setDetailAction(String detailAction) {
        mDetailAction = detailAction;
    }
}
