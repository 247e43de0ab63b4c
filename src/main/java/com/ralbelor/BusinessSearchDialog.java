/*
 * Search dialog whose single autocomplete field is parsed by BusinessSearchTerms into a business
 * and a location. Typing runs a suggestion query against the suggestions content provider,
 * bracketed by started and stopped messages to mHandler; picking a suggestion launches the search
 * with that row's name and location and closes the dialog. Submitting by text or by speech both go
 * through populateSearchData, which checks the business, falls back to the preferred location or
 * opens the location picker, sends an analytics event and fills the search bundle. The field is
 * filled from, and saved back to, the recent business input preference.
 */
package com.ralbelor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.CursorLoader;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.ralbelor.adapter.BusinessSuggestionAdapter;
import com.ralbelor.base.CustomSearchDialog;
import com.ralbelor.base.LocationAwareSearchDialog;
import com.ralbelor.base.SearchAutoComplete;
import com.ralbelor.base.util.Projection;
import com.ralbelor.base.util.StringUtils;
import com.ralbelor.model.BusinessSearchSuggestionsQuery;
import com.ralbelor.util.BusinessSearchTerms;
import com.ralbelor.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class BusinessSearchDialog extends LocationAwareSearchDialog {

    private static final String LOG_TAG = "BusinessSearchDialog";

    /**
     * Suggestion columns; name and location are read in the item click listener and the string
     * converter.
     */
    private static final Projection PROJ = new Projection(
                    "_id",
                    "type",
                    "name",
                    "location");
    
    private SearchAutoComplete mBusinessAutoComplete;
    private Toast mMissingBusinesNameToast;

    public BusinessSearchDialog(Context context) {
        super(context, R.layout.business_search_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupAutoComplete();
        // Built once and reused for every submit that lacks a business, shown at the top of the
        // screen.
        mMissingBusinesNameToast = Toast.makeText(getContext(), getContext().getString(R.string.search_error_input_business_missing), Toast.LENGTH_SHORT);
        mMissingBusinesNameToast.setGravity(Gravity.TOP, 0, 0);
    }
    
    private void setupAutoComplete() {
        mBusinessAutoComplete = (SearchAutoComplete)findViewById(R.id.search_business_autocomplete);
        mBusinessAutoComplete.setHostDialog(this);
        mBusinessAutoComplete.setOnEditorActionListener(new CustomSearchDialog.SoftInputListener());
        
        // Starts with no cursor and empty from/to mappings; its rows come from the filter query
        // provider below.
        BusinessSuggestionAdapter sa = new BusinessSuggestionAdapter(getContext(), R.layout.autocomplete_item, null, new String[0], new int[0]);
        mBusinessAutoComplete.setAdapter(sa);
        mBusinessAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                Cursor cursor = (Cursor)adapter.getItemAtPosition(position); 
                // Both values are trimmed; getColumnIndexOrThrow throws if the row lacks the
                // column.
                String business = cursor.getString(cursor.getColumnIndexOrThrow("name")).trim();
                String location = cursor.getString(cursor.getColumnIndexOrThrow("location")).trim();
                
                mBusinessAutoComplete.setText(business);
                // The suggestion's location becomes the preferred location before acquisition is
                // stopped or updateLocation is called.
                PreferenceHelper.setPreferredLocation(getContext(), location);
                
                if (mLocationViewCallback.isAcquiring()) {
                    mLocationViewCallback.stopAcquiring();
                }
                else {
                    updateLocation();
                }
                
                // appData stays empty; business and location travel in searchData under the keys
                // BusinessSearch reads from its search bundle.
                Bundle appData = new Bundle();
                Bundle searchData = new Bundle();
                searchData.putString(BusinessSearch.EXTRA_INTENT_DATA_BUSINESS, business);
                searchData.putString(BusinessSearch.EXTRA_INTENT_DATA_LOCATION, location);
                launchSearch(appData, searchData);
                dismiss();
            }
        });
        sa.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public String convertToString(Cursor cursor) {
                String business = cursor.getString(cursor.getColumnIndexOrThrow("name")).trim();
                String location = cursor.getString(cursor.getColumnIndexOrThrow("location")).trim();
                // Text placed in the field for a chosen row, e.g. name "Joe's Pizza" and location
                // "Austin" give "Joe's Pizza in Austin".
                return business + " in " + location;
            }
        });
        sa.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                Cursor c = null;
                // A null constraint, one with no business, or one with no location even after the
                // preferred-location fallback yields a null cursor, so no suggestions appear.
                if(constraint != null) {
                    BusinessSearchTerms searchPair = new BusinessSearchTerms(getOwnerActivity(), constraint.toString()); 
                        if(searchPair.hasBusiness()) {
                            if(!searchPair.hasLocation()) {
                                searchPair.updateLocation(PreferenceHelper.getPreferredLocation(getContext()));
                            }
                            if(searchPair.hasLocation()) {
                                Uri uri = BusinessSearchSuggestionsQuery.CONTENT_URI;
                                Message msg = Message.obtain();

                                // SGST_STARTED is sent before the query and SGST_STOPPED after it;
                                // runQuery runs on the filter's worker thread, so these messages
                                // are how progress reaches mHandler.
                                msg.what = CustomSearchDialog.MESSAGE.SGST_STARTED.ordinal();
                                msg.arg1 = 0;
                                mHandler.sendMessage(msg);

                                // No selection clause; the whole parsed query is the only
                                // selection arg, for the provider to interpret.
                                CursorLoader cl = new CursorLoader(getOwnerActivity(), uri, PROJ.columns(), null, new String[] {searchPair.getSearchQuery()}, null);
                                c = cl.loadInBackground();

                                msg = Message.obtain();
                                msg.what = CustomSearchDialog.MESSAGE.SGST_STOPPED.ordinal();
                                msg.arg1 = 0;
                                mHandler.sendMessage(msg);
                            }
                        }
                }
                return c;
            }
        });
    }

    @Override
    protected void initializeEntries() {
        super.initializeEntries();
        // The field opens with the last saved input, the caret at its end and all text selected on
        // focus.
        mBusinessAutoComplete.setText(PreferenceHelper.getRecentBusinessSearchInput(getContext()));
        mBusinessAutoComplete.setSelectAllOnFocus(true);
        mBusinessAutoComplete.setSelection(mBusinessAutoComplete.getText().length());
    }

    @Override
    protected void deInitializeEntries() {
        // Saved trimmed so initializeEntries restores it next time.
        PreferenceHelper.setRecentBusinessSearchInput(getContext(), mBusinessAutoComplete.getText().toString().trim());
    }

    @Override
    protected boolean populateSearchDataByText(Bundle searchData) {
        return populateSearchData(searchData);
    }

    @Override
    protected boolean populateSearchDataBySpeech(Bundle searchData, String query) {
        // Spoken text replaces the field, then the same checks as a typed search apply.
        mBusinessAutoComplete.setText(query);
        return populateSearchData(searchData);
    }

    private boolean populateSearchData(Bundle searchData) {
        boolean ret = false;

        BusinessSearchTerms queryPair = new BusinessSearchTerms(getOwnerActivity(), mBusinessAutoComplete.getText().toString());
        
        // check business field
        if(!queryPair.hasBusiness()) {
            mMissingBusinesNameToast.show();
            return ret;
        }
        
        // check location field
        if(queryPair.hasLocation()) {
            PreferenceHelper.setPreferredLocation(getContext(), queryPair.getLocation());
            if (mLocationViewCallback.isAcquiring()) {
                mLocationViewCallback.stopAcquiring();
            }
            else{
                updateLocation();
            }
            mBusinessAutoComplete.setText(queryPair.getBusiness());
        } else {
            // With no typed location the search fails and the location picker opens while location
            // is still being acquired, or when the preferred location is also empty.
            if (mLocationViewCallback.isAcquiring()) {
                mCallback.onPickerClicked();
                return ret;
            }
            queryPair.updateLocation(PreferenceHelper.getPreferredLocation(getContext()));
            if (!queryPair.hasLocation()) {
                mCallback.onPickerClicked();
                return ret;
            }
        }

        // Analytics event "search"/"business" with label business:location joined by ":", e.g.
        // "pizza:Austin", and value 0.
        Tracker myTracker = EasyTracker.getTracker();
        List<String> eventAttributes = new ArrayList<String>();
        eventAttributes.add(queryPair.getBusiness());
        eventAttributes.add(queryPair.getLocation());
        String formatedEventAttributes = StringUtils.join(eventAttributes, ":");
        myTracker.sendEvent("search", "business",
                formatedEventAttributes, 0L);
        
        // Only reached once both terms are known; the bundle gets them and the method returns
        // true.
        searchData.putString(BusinessSearch.EXTRA_INTENT_DATA_BUSINESS, queryPair.getBusiness());
        searchData.putString(BusinessSearch.EXTRA_INTENT_DATA_LOCATION, queryPair.getLocation());
        ret = true;

        return ret;
    }

    @Override
    protected int getVoiceSearchCode() {
        return VOICE_RECOGNITION_REQUEST_CODE_BUSINESS;
    }

    @Override
    protected Class getSearchClass() {
        return BusinessSearch.class;
    }

}
