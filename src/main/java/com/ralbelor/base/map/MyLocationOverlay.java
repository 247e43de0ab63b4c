/*
 * A single-item map layer that marks one fixed GeoPoint with the current-position icon and a "my
 * location" title. The constructor stores the point and then calls populate(), which reads size()
 * and builds the one item through createItem.
 */
package com.ralbelor.base.map;

import android.content.Context;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.ralbelor.R;

public class MyLocationOverlay extends ItemizedOverlay<OverlayItem> {
    private GeoPoint mLocation;
    private MapView mMapView;
    private Context mContext;

    public MyLocationOverlay(Context context, MapView mapView, GeoPoint location) {
        super(boundCenter(mapView.getResources().getDrawable(R.drawable.ic_maps_indicator_current_position_anim)));
        mContext = context;
        mMapView = mapView;
        mLocation = location;
        // populate() must run after mLocation is set, because createItem reads it.
        populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
        // Create the overlay item
        return new OverlayItem(mLocation, mContext.getResources().getString(R.string.my_location), "");
    }

    @Override
    public int size() {
        // We are supporting just a single item in this layer
        return 1;
    }
}
