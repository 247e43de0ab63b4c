package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 add-on's ItemizedOverlay: keeps the items its subclass creates and hands taps
 * to onTap(int); the markers are not drawn.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final List<Item> mItems = new ArrayList<Item>();

    /** The default marker only matters for drawing, which this stand-in does not do. */
    public ItemizedOverlay(Drawable defaultMarker) {
    }

    /** Sets the marker's bounds so that its bottom centre is on the item's point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        marker.setBounds(-width / 2, -height, width - width / 2, 0);
        return marker;
    }

    /** Sets the marker's bounds so that its centre is on the item's point. */
    protected static Drawable boundCenter(Drawable marker) {
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        marker.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Creates the items with createItem(i) for every i below size() and keeps them. */
    protected final void populate() {
        mItems.clear();
        for (int i = 0; i < size(); i++) {
            mItems.add(createItem(i));
        }
    }

    public final Item getItem(int position) {
        return mItems.get(position);
    }

    /** The mean position of the items. */
    public GeoPoint getCenter() {
        long lat = 0;
        long lng = 0;
        for (Item item : mItems) {
            lat += item.getPoint().getLatitudeE6();
            lng += item.getPoint().getLongitudeE6();
        }
        return new GeoPoint((int) (lat / mItems.size()), (int) (lng / mItems.size()));
    }

    /** Called when an item is tapped; true when the tap was handled. */
    protected boolean onTap(int index) {
        return false;
    }

    /** A tap on the map at p: hands it to onTap(int) for the nearest item, false when there is none. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        int nearest = -1;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < mItems.size(); i++) {
            double dLat = mItems.get(i).getPoint().getLatitudeE6() - p.getLatitudeE6();
            double dLng = mItems.get(i).getPoint().getLongitudeE6() - p.getLongitudeE6();
            if (dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                nearest = i;
            }
        }
        return nearest >= 0 && onTap(nearest);
    }
}
