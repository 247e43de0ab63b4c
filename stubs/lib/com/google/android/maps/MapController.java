package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on's MapController: records the centre and zoom level of its MapView.
 */
public class MapController {
    private GeoPoint mCenter = new GeoPoint(0, 0);
    private int mZoom = 1;

    MapController() {
    }

    /** Sets the zoom level (each level doubles the scale); returns the new level. */
    public int setZoom(int zoomLevel) {
        mZoom = zoomLevel;
        return mZoom;
    }

    public void setCenter(GeoPoint point) {
        mCenter = point;
    }

    /** Moves the centre by the given pixels (positive x to the east, positive y to the south). */
    public void scrollBy(int x, int y) {
        double scale = pixelsPerMicroDegree();
        mCenter = new GeoPoint(mCenter.getLatitudeE6() - (int) (y / scale),
                mCenter.getLongitudeE6() + (int) (x / scale));
    }

    GeoPoint getCenter() {
        return mCenter;
    }

    /** A 256 pixel wide world at zoom level 0, as Google's tiles. */
    double pixelsPerMicroDegree() {
        return (256 << mZoom) / 360E6;
    }
}
