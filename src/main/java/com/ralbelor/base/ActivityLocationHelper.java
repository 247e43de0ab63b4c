/*
 * Coordinates device location lookup for an activity. It owns a LocateMeWorker, receives its
 * status changes and errors, and passes each change on to the search and picker dialogs registered
 * with it and then to any added location-aware views. Whether acquisition should continue is
 * stored through PreferenceHelper rather than in a field, and a completed fix is saved as the
 * preferred location and clears that flag. The activity calls init to start, resume and pause with
 * its own lifecycle, and updateDialogReference for each dialog it creates so the dialog is wired
 * to these callbacks.
 */
package com.ralbelor.base;

import android.app.Activity;
import android.app.Dialog;

import com.ralbelor.BusinessSearch;
import com.ralbelor.BusinessSearchDialog;
import com.ralbelor.GovernmentSearchDialog;
import com.ralbelor.PeopleSearch;
import com.ralbelor.PeopleSearchDialog;
import com.ralbelor.base.util.StringUtils;
import com.ralbelor.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class ActivityLocationHelper
    implements LocateMeWorker.LocateMeListener,
               LocationPickerDialog.LocationSelectedCallBack,
               LocationCallback.LocationAwareViewCallback,
               LocationCallback.LocationPickerCallback{

    private Activity mActivity;
    private LocateMeWorker mLocateMeWorker;
    /**
     * Views added through addLocationAwareView; notifyListeners calls them after the dialogs on
     * every change.
     */
    private ArrayList<LocateMeWorker.LocateMeListener> mLocationAwareViews;

    private BusinessSearchDialog mBSearchDialog;
    private PeopleSearchDialog mPSearchDialog;
    private GovernmentSearchDialog mGSearchDialog;

    private LocationPickerDialog mLocationPicker;

    public static final String SAVE_BUNDLE_ACQ_CONT = "loc_should_acq_continue";
    public static final String SAVE_BUNDLE_ERR_MSG = "loc_is_error_msg_allowed";

    /**
     * Starts true. After the first error dialog it stays false until
     * setShouldShowLocProvidersError(true), so repeated errors do not open more dialogs.
     */
    private boolean mShouldShowError;

    public ActivityLocationHelper(final Activity context){
        mLocationAwareViews = new ArrayList<LocateMeWorker.LocateMeListener>();
        mShouldShowError = true;

        mActivity = context;
        mLocateMeWorker = new LocateMeWorker(mActivity, 0, true);
        // Registering here routes the worker's status changes and errors to onStatusChanged and
        // onError below.
        mLocateMeWorker.registerListener(this);
    }

    public void addLocationAwareView(final LocateMeWorker.LocateMeListener view){
        // Null and already-added views are ignored. A new view gets onStatusChanged at once, so it
        // shows the current state without waiting for the next change.
        if(view != null && !mLocationAwareViews.contains(view)){
            mLocationAwareViews.add(view);
            view.onStatusChanged();
        }
    }

    /**
     * A null dialog is ignored. Otherwise the dialog is cast to the class matching type, so a
     * mismatched pair throws ClassCastException. A later call for the same type replaces the
     * earlier reference.
     */
    public void updateDialogReference(final LocationDialogType type, final Dialog dialog){
        if(dialog != null){
            switch(type){
                case BUSINESS:
                    mBSearchDialog = (BusinessSearchDialog)dialog;
                    mBSearchDialog.setCallback(this,this);
                break;
                case PEOPLE:
                    mPSearchDialog = (PeopleSearchDialog)dialog;
                    mPSearchDialog.setCallback(this,this);
                    break;
                case GOVERNMENT:
                    mGSearchDialog = (GovernmentSearchDialog)dialog;
                    mGSearchDialog.setCallback(this,this);
                    break;
                case PICKER:
                    mLocationPicker = (LocationPickerDialog)dialog;
                    mLocationPicker.setCallback(this,this);
                    break;
                }
            }
    }

    @Override
    public boolean onError(LocateMeWorker.Error errorType, Throwable e) {

        if(mShouldShowError){
            int errId = DialogCreator.sLocSvrErrDialogMap.get(errorType);
            mActivity.showDialog(errId);
            mShouldShowError = false;
        }
        return false;
    }

    @Override
    public void onStatusChanged() {
        final LocateMeWorker.LocStatus status = mLocateMeWorker.getStatus();
        switch(status){
            // Once a fix is done, its toString is saved as the preferred location and the continue
            // flag is cleared, so resume will not restart updates. Every status, this one
            // included, still reaches notifyListeners.
            case STATUS_ACQUIRE_DONE:
                PreferenceHelper.setPreferredLocation(mActivity,
                    mLocateMeWorker.getLocation().toString());
                setShouldContinueAcquireLoc(false);
            break;
            default:
            break;
        }

        notifyListeners();
    }

    @Override
    public void onLocationPicked() {
        notifyListeners();
    }

    private void notifyListeners(){
        if(mBSearchDialog != null){
            mBSearchDialog.onStatusChanged();
        }
        if(mPSearchDialog != null){
            mPSearchDialog.onStatusChanged();
        }
        if(mGSearchDialog != null){
            mGSearchDialog.onStatusChanged();
        }
        if(mLocationPicker != null){
            mLocationPicker.onStatusChanged();
        }
        Iterator<LocateMeWorker.LocateMeListener> itr = mLocationAwareViews.iterator();
        while(itr.hasNext()){
            itr.next().onStatusChanged();
        }
    }

    @Override
    public LocateMeWorker.LocStatus getStatus() {
        return mLocateMeWorker.getStatus();
    }

    @Override
    public boolean isAcquiring() {
        // Reports the stored intent to keep acquiring, not whether the worker is running; after
        // pause it still returns true if the flag is set.
        return getShouldContinueAcquireLoc();
    }

    @Override
    public void onPickerClicked() {
        // The picker opens as an activity-managed dialog whose id is the enum constant's ordinal.
        mActivity.showDialog(DialogCreator.DialogEnum.LOCATION_PICKER.ordinal());
    }

    /**
     * True when no preferred location is stored, or when the stored one is only whitespace.
     */
    public boolean isInitial(){
        return StringUtils.isNullOrEmptyOrSpace(
            PreferenceHelper.getPreferredLocation(mActivity));
    }

    @Override
    public void stopAcquiring() {
        setShouldContinueAcquireLoc(false);
        mLocateMeWorker.stopUpdates();
    }

    @Override
    public void startAcquiring() {
        setShouldContinueAcquireLoc(true);
        mLocateMeWorker.startUpdates();
    }

    /**
     * pause stops updates but leaves the stored flag alone, so this restarts them only when
     * acquisition had not finished or been stopped.
     */
    public void resume(){
        if(getShouldContinueAcquireLoc()){
            mLocateMeWorker.startUpdates();
        }
    }

    public void pause(){
        mLocateMeWorker.stopUpdates();
    }

    /**
     * On a first launch with no stored location, this starts acquiring even if the continue flag
     * is false.
     */
    public void init(){
        if(getShouldContinueAcquireLoc() ||
            StringUtils.isNullOrEmptyOrSpace(PreferenceHelper.getPreferredLocation(mActivity))){
            startAcquiring();
        }
    }

    public void deInit(){

    }

    /**
     * Returns the business dialog in a BusinessSearch activity, the people dialog in a
     * PeopleSearch activity, and null in any other activity, including for the government dialog.
     */
    public CustomSearchDialog getSearchDialog(){
        return mActivity instanceof BusinessSearch ?
            mBSearchDialog : mActivity instanceof PeopleSearch ?
                mPSearchDialog : null;
    }

    public boolean getShouldContinueAcquireLoc(){
        return PreferenceHelper.getShouldContinueAcquireLoc(mActivity);
    }

    public void setShouldContinueAcquireLoc(boolean shouldContinue){
        PreferenceHelper.setShouldContinueAcquireLoc(mActivity, shouldContinue);
    }

    public boolean getShouldShowLocProvidersError(){
        return mShouldShowError;
    }

    @Override
    public void setShouldShowLocProvidersError(boolean shouldShow) {
        mShouldShowError = shouldShow;
    }

    /**
     * Tells updateDialogReference which dialog field to fill and what class to cast the dialog to.
     */
    public enum LocationDialogType{
        BUSINESS,
        PEOPLE,
        GOVERNMENT,
        PICKER
    }
}
