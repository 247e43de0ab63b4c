/*
 * Holds a point of interest's id, name, optional description and link, and its position as a
 * GeoPoint.
 */
package com.ralbelor.base;

import com.google.android.maps.GeoPoint;

/** A point of interest shown on the map and in the augmented reality view. */
public class Poi {

    private String mId;
    private String mName;
    private String mDescription;
    private String mUrl;
    private GeoPoint mPoint;

    /**
     * The argument order differs from the full constructor, where the id comes fourth; description
     * and link stay null.
     */
    public Poi(String uniqueID, String name, double lat, double lng) {
        this(name, lat, lng, uniqueID, null, null);
    }

    public Poi(String name, double lat, double lng, String uniqueID, String description, String url) {
        mId = uniqueID;
        mName = name;
        mDescription = description;
        mUrl = url;
        // Degrees become rounded microdegrees, e.g. 37.4219999 gives 37421999.9 and is stored as
        // 37422000.
        mPoint = new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getUrl() {
        return mUrl;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }
}
