/*
 * Lets the user set the preferred location either by typing it and pressing the keyboard's Go
 * action, or by asking for the current location. A typed value goes through pickLocation, which
 * stores it, stops any acquisition, notifies the LocationSelectedCallBack and closes the dialog.
 * Asking for the current location sets mWaitingForLocation and starts acquiring; when
 * onStatusChanged later sees the acquisition done, it notifies and closes the same way.
 * setCallback has to be called before the dialog is shown, because onStart and both listeners use
 * the callbacks without null checks.
 */
package com.ralbelor.base;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelor.R;
import com.ralbelor.base.util.StringUtils;
import com.ralbelor.util.PreferenceHelper;

/**
 * Lets the user type the preferred location or ask for the current one.
 */
public class LocationPickerDialog extends Dialog implements LocateMeWorker.LocateMeListener {

    public interface LocationSelectedCallBack {
        void onLocationPicked();
    }

    private LocationSelectedCallBack mCallback;
    private LocationCallback.LocationAwareViewCallback mLocationViewCallback;
    private EditText mLocationQuery;
    private Button mUseCurrentLocation;
    /** The user asked for the current location and the dialog waits for it */
    private boolean mWaitingForLocation;

    public LocationPickerDialog(Context context) {
        super(context);
        setTitle(R.string.location_picker_dialog_title);
        setContentView(R.layout.location_picker_dialog);

        mLocationQuery = (EditText) findViewById(R.id.location_query);
        mLocationQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false so the text field handles them as usual.
                if (actionId != EditorInfo.IME_ACTION_GO) {
                    return false;
                }
                String location = v.getText().toString().trim();
                if (!StringUtils.isNullOrEmptyOrSpace(location)) {
                    pickLocation(location);
                }
                // Go is consumed even for blank input, which leaves the dialog open with nothing
                // stored.
                return true;
            }
        });

        mUseCurrentLocation = (Button) findViewById(R.id.use_current_location);
        mUseCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWaitingForLocation = true;
                mLocationViewCallback.setShouldShowLocProvidersError(true);
                mLocationViewCallback.startAcquiring();
            }
        });
    }

    public void setCallback(LocationSelectedCallBack callback,
                            LocationCallback.LocationAwareViewCallback viewCallback) {
        mCallback = callback;
        mLocationViewCallback = viewCallback;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the stored value each time the dialog shows, discarding an edit that was never
        // picked; it is empty when nothing was stored, and selecting it all lets typing replace
        // it.
        mLocationQuery.setText(PreferenceHelper.getPreferredLocation(getContext()));
        mLocationQuery.selectAll();
        onStatusChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the wait so an acquisition finishing after the dialog closed does not call
        // onLocationPicked.
        mWaitingForLocation = false;
    }

    private void pickLocation(String location) {
        PreferenceHelper.setPreferredLocation(getContext(), location);
        if (mLocationViewCallback.isAcquiring()) {
            Toast.makeText(getContext(), R.string.loc_picker_new_picked_acquire_canceled,
                Toast.LENGTH_SHORT).show();
        }
        mWaitingForLocation = false;
        mLocationViewCallback.stopAcquiring();
        mCallback.onLocationPicked();
        dismiss();
    }

    @Override
    public boolean onError(LocateMeWorker.Error errorType, Throwable t) {
        // the activity shows the error
        return false;
    }

    @Override
    public void onStatusChanged() {
        LocateMeWorker.LocStatus status = mLocationViewCallback.getStatus();
        // An acquisition that finishes without the user asking for it here takes the else branch
        // and only resets the button label to my_location.
        if (mWaitingForLocation && status == LocateMeWorker.LocStatus.STATUS_ACQUIRE_DONE) {
            // ActivityLocationHelper has stored the location found as the preferred one
            mWaitingForLocation = false;
            mCallback.onLocationPicked();
            dismiss();
        } else {
            mUseCurrentLocation.setText(status == LocateMeWorker.LocStatus.STATUS_ACQUIRING ?
                R.string.loc_status_acquiring : R.string.my_location);
        }
    }
}
