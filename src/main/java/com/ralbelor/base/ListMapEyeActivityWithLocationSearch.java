/*
 * Adds location tracking to the paging list screen through an ActivityLocationHelper whose updates
 * run only while the activity is started. It tells the helper which search or picker dialog is
 * current, and it keeps the helper's providers-error flag across recreation.
 */
package com.ralbelor.base;

import android.app.Dialog;
import android.os.Bundle;

public abstract class ListMapEyeActivityWithLocationSearch extends ListMapEyeActivity {

    private static final String LOG_TAG = "LocationSearch";

    protected ActivityLocationHelper mLocationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper is created before any dialog can be prepared or the activity started, since
        // the later callbacks use it without a null check.
        mLocationHelper = new ActivityLocationHelper(this);
        
        if (savedInstanceState != null) {
            // After recreation the saved flag is restored; if the key is absent it defaults to
            // true, so the providers error is shown.
            mLocationHelper.setShouldShowLocProvidersError(savedInstanceState.getBoolean(ActivityLocationHelper.SAVE_BUNDLE_ERR_MSG, true));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Location work is tied to visibility: it resumes here and pauses in onStop.
        mLocationHelper.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mLocationHelper.pause();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return mDialogCreator.createDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog ids are DialogEnum ordinals, and each one is mapped to the matching helper dialog
        // type so the helper holds the dialog instance now on screen; any other id is left alone.
        if (id == DialogCreator.DialogEnum.BUSINESS_SEARCH.ordinal()) {
            mLocationHelper.updateDialogReference(ActivityLocationHelper.LocationDialogType.BUSINESS, dialog);
        } else if (id == DialogCreator.DialogEnum.PEOPLE_SEARCH.ordinal()) {
            mLocationHelper.updateDialogReference(ActivityLocationHelper.LocationDialogType.PEOPLE, dialog);
        } else if (id == DialogCreator.DialogEnum.LOCATION_PICKER.ordinal()) {
            mLocationHelper.updateDialogReference(ActivityLocationHelper.LocationDialogType.PICKER, dialog);
        }
    }

    @Override
    protected CustomSearchDialog getSearchDialog(){
        return mLocationHelper.getSearchDialog();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(ActivityLocationHelper.SAVE_BUNDLE_ERR_MSG, mLocationHelper.getShouldShowLocProvidersError());
    }
    
}
