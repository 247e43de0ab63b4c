package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for the Google Maps v1 add-on's Projection: a plain linear mapping of microdegrees to the MapView's
 * pixels around the controller's centre (no Mercator).
 */
public class Projection {
    private final MapView mMapView;

    Projection(MapView mapView) {
        mMapView = mapView;
    }

    /** Puts the pixel position of the point within the map view into out (or a new Point) and returns it. */
    public Point toPixels(GeoPoint in, Point out) {
        MapController controller = mMapView.getController();
        GeoPoint center = controller.getCenter();
        double scale = controller.pixelsPerMicroDegree();
        out = (out != null) ? out : new Point();
        out.x = mMapView.getWidth() / 2 + (int) ((in.getLongitudeE6() - center.getLongitudeE6()) * scale);
        out.y = mMapView.getHeight() / 2 - (int) ((in.getLatitudeE6() - center.getLatitudeE6()) * scale);
        return out;
    }
}
