/*
 * Shows the preferred location as a tappable title, switching to an acquiring message while the
 * location is being found; a tap is passed on to the LocationPickerCallback. setCallback must be
 * called first, since the click listener and onStatusChanged use the callbacks without null
 * checks.
 */
package com.ralbelor.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelor.R;
import com.ralbelor.util.PreferenceHelper;

/**
 * Title bar showing the preferred location; tapping it opens the location picker.
 */
public class LocationTitleBar extends LinearLayout implements LocateMeWorker.LocateMeListener {

    private LocationCallback.LocationPickerCallback mCallback;
    private LocationCallback.LocationAwareViewCallback mLocationViewCallback;
    private TextView mLocationPickerView;

    public LocationTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this bar makes the inflated views its children, so findViewById below finds
        // the picker text.
        LayoutInflater.from(context).inflate(R.layout.location_title_bar, this, true);

        mLocationPickerView = (TextView) findViewById(R.id.btn_location_title_bar_picker);
        mLocationPickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onPickerClicked();
            }
        });
    }

    public void setCallback(LocationCallback.LocationPickerCallback callback,
                            LocationCallback.LocationAwareViewCallback viewCallback) {
        mCallback = callback;
        mLocationViewCallback = viewCallback;
    }

    @Override
    public boolean onError(LocateMeWorker.Error errorType, Throwable t) {
        // do nothing
        return false;
    }

    @Override
    public void onStatusChanged() {
        if (!mLocationViewCallback.isAcquiring()) {
            // Shows an empty label when no location has been stored, since PreferenceHelper
            // returns an empty string then.
            mLocationPickerView.setText(PreferenceHelper.getPreferredLocation(getContext()));
        } else {
            mLocationPickerView.setText(R.string.loc_status_acquiring);
        }
    }
}
