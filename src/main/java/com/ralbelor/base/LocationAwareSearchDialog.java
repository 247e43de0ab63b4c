/*
 * A search dialog that shows where the search will run and listens to a LocateMeWorker. Its label
 * reads "in" plus the preferred location, or an acquiring message while a fix is being sought. A
 * tap on the label goes to the picker callback.
 */
package com.ralbelor.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralbelor.R;
import com.ralbelor.util.PreferenceHelper;

public abstract class LocationAwareSearchDialog extends CustomSearchDialog implements LocateMeWorker.LocateMeListener {

    protected LocationCallback.LocationPickerCallback mCallback;
    protected LocationCallback.LocationAwareViewCallback mLocationViewCallback;
    private TextView mLocationPickerView;

    public LocationAwareSearchDialog(Context context, int contentLayoutResId) {
        super(context, contentLayoutResId);
    }

    /**
     * Both callbacks must be set before the dialog is created or notified, because the click
     * handler and updateLocation use them without null checks.
     */
    public void setCallback(LocationCallback.LocationPickerCallback callback,
                            LocationCallback.LocationAwareViewCallback viewCallback) {
        mCallback = callback;
        mLocationViewCallback = viewCallback;
    }

    @Override
    protected void populateAppData(Bundle appSearchData) {
        // Do nothing
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	
        mLocationPickerView = (TextView) findViewById(R.id.location_picker_view);
        assertNotNull(mLocationPickerView, "location_picker_view");
        mLocationPickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationAwareSearchDialog.this.mCallback.onPickerClicked();
            }
        });
    }
    
    @Override
	protected void initializeEntries() {
		// The label is refreshed each time the entries are initialized, so it reflects the status
		// of that moment.
		updateLocation();
	}

    @Override
	protected void deInitializeEntries() {
		// Nothing to do here
	}
    
	@Override
	public boolean onError(LocateMeWorker.Error errorType, Throwable e) {
		// do nothing
		return false;
	}

	@Override
	public void onStatusChanged() {
		// Every worker status change rewrites the label.
		updateLocation();
		
	}

    protected void updateLocation() {
    	if (!mLocationViewCallback.isAcquiring()) {
    		String loc = PreferenceHelper.getPreferredLocation(getContext());
    		mLocationPickerView.setText("in " + loc);
    	} else {
    		mLocationPickerView.setText(getOwnerActivity().getResources().getString(R.string.loc_status_acquiring));	    	
    	}
    }

}
