/*
 * Activity that turns an incoming intent into a business-and-location query, then answers the base
 * list/map activity's hooks for that query: a cursor over cached listings matching both terms, a
 * per-page server fetch that refreshes that cache, and map points built from cursor rows.
 * setSearchTerms clears and rebuilds mQueryPair, and the query hooks act only when the pair holds
 * both terms, giving null or 0 otherwise. When a business is known but no location can be found,
 * it starts location acquisition and opens the business search dialog instead of searching. Back
 * returns to the dashboard.
 */
package com.ralbelor;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.ralbelor.adapter.BusinessListingAdapter;
import com.ralbelor.base.DetailActivity;
import com.ralbelor.base.DialogCreator;
import com.ralbelor.base.ListMapEyeActivityWithLocationSearch;
import com.ralbelor.base.Poi;
import com.ralbelor.base.util.Projection;
import com.ralbelor.base.util.StringUtils;
import com.ralbelor.model.DbRefresher;
import com.ralbelor.model.Listing;
import com.ralbelor.model.ListingsTable;
import com.ralbelor.server.BusinessResult;
import com.ralbelor.server.ResultSet;
import com.ralbelor.server.ServerApi;
import com.ralbelor.util.BusinessSearchTerms;
import com.ralbelor.util.PreferenceHelper;

import java.io.IOException;

import org.json.JSONException;

/**
 * This activity presents search results of businesses in regular list view and map eye view.
 */
public class BusinessSearch extends ListMapEyeActivityWithLocationSearch {

    private static final String LOG_TAG = "BusinessSearch";

    /**
     * Column set shared by the list adapter, the listings query and the by-name lookups in
     * createPoiFromCursorAtCurrentPosition, so every column read there must stay listed here.
     */
    private static final Projection PROJ = new Projection(
            "_id",
            "name",
            "address",
            "city",
            "state",
            "zipCode",
            "latitude",
            "longitude",
            "phone",
            "logoUrl",
            "pageUrl",
            "tollFree",
            "url",
            "enticerLine",
            "videoUrl",
            "email",
            "listingId");

    /**
     * Keys read from the "search_data" bundle in setSearchTerms; BusinessSearchDialog writes the
     * business and location keys.
     */
    public static final String EXTRA_INTENT_DATA_BUSINESS = "business";
    public static final String EXTRA_INTENT_DATA_LOCATION = "location";

    public static final String EXTRA_INTENT_HEADING_ID = "headingId";
    
    public static final String EXTRA_INTENT_DATA_LATITUDE = "latitude";
    public static final String EXTRA_INTENT_DATA_LONGITUDE = "longitude";

    private ListView mList;
    private BusinessSearchTerms mQueryPair;
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mList = (ListView) findViewById(android.R.id.list);
        // The adapter starts with no cursor and uses the same projection as loadListCursor.
        BusinessListingAdapter adapter = new BusinessListingAdapter(this, null, PROJ);
        mList.setAdapter(adapter);
    }

    @Override
    protected String getSearchConditionAsString() {
        String searchCondition = null;
        // Null unless both terms are present, e.g. business "pizza" with no location gives null.
        if (mQueryPair != null && mQueryPair.hasBoth()) {
            searchCondition = getString(R.string.search_condition_business, mQueryPair.getBusiness(), mQueryPair.getLocation());
        }
        return searchCondition;
    }
    
    @Override
    protected Cursor loadListCursor() {
        Cursor cursor = null;
        if (mQueryPair != null && mQueryPair.hasBoth()) {
            String[] selectionArgs = new String[2];
            // Each term is wrapped in % so LIKE matches substrings: "pizza" becomes "%pizza%" and
            // matches stored searchTerms "best pizza place". The terms go in as selection args
            // rather than into the SQL text.
            selectionArgs[0] = "%" + mQueryPair.getBusiness() + "%";
            selectionArgs[1] = "%" + mQueryPair.getLocation() + "%";
            String selection = "searchTerms like ? AND searchLocation like ?";
            CursorLoader cl = new CursorLoader(this, ListingsTable.CONTENT_URI, PROJ.columns(), selection, selectionArgs, null);
            // loadInBackground runs the query on the calling thread and returns the cursor
            // directly.
            cursor = cl.loadInBackground();
        }
        return cursor;
    }
    
    @Override
    protected int fetchDataFromServer(int page) throws IOException, JSONException {
        int totalCount = 0;
        if(mQueryPair != null && mQueryPair.hasBoth()) {
            ResultSet<BusinessResult> results = null;
            // A heading id, which only the bundle path of setSearchTerms sets, narrows the server
            // search; without one the plain business/location search is used.
            if(!StringUtils.isNullOrEmpty(mQueryPair.getHeadingId())) {
                results = ServerApi.searchForBusiness(this, mQueryPair.getBusiness(), mQueryPair.getLocation(), mQueryPair.getHeadingId(), page);
            } else {
                results = ServerApi.searchForBusiness(this, mQueryPair.getBusiness(), mQueryPair.getLocation(), page);
            }
            // Results are written into the local listings cache that loadListCursor reads; the
            // server's total count is returned for paging, and 0 when there is no complete query.
            DbRefresher.refreshBusinessCache(this, results, false);
            totalCount = results.totalCount;
        }
        return totalCount;
    }
    
    @Override
    protected Poi createPoiFromCursorAtCurrentPosition(Cursor c) {
        // Columns are found by name through PROJ; listingId becomes the point's id and "url" its
        // icon URL.
        String title = c.getString(PROJ.index("name"));
        double latitude = c.getDouble(PROJ.index("latitude"));
        double longitude = c.getDouble(PROJ.index("longitude"));
        String itemId = c.getString(PROJ.index("listingId"));
        String snippet = c.getString(PROJ.index("enticerLine"));
        String iconUrl = c.getString(PROJ.index("url"));
        return new Listing(title, latitude, longitude, itemId, snippet, iconUrl);
    }
    
    @Override
    protected int getSearchDialogId() {
        return DialogCreator.DialogEnum.BUSINESS_SEARCH.ordinal();
    }

    @Override
    protected void onMapInfoBubbleClicked(View view, Poi poi) {
        // The id is the listingId read in createPoiFromCursorAtCurrentPosition.
        BusinessDetail.launch(this, poi.getId());
    }

    @Override
    protected ListView getListView() {
        return mList;
    }

    @Override
    protected void saveSearchTerms() {
        if(mQueryPair != null) {
            mQueryPair.saveToHistory(this);
        }
    }

    @Override
    /**
     * intent can be null when this activity is launched
     * by android system
     */
    protected boolean setSearchTerms(Intent intent) {
        boolean ret = false;
        // Cleared first so a null or unusable intent leaves no query from an earlier search.
        mQueryPair = null;
        if (intent != null) { 
            Bundle appData = intent.getBundleExtra("search_data");
            if (appData == null) {
                // Search data is not specified, assume search was
                // initiated by clicking on item in search suggestion list
                String query = intent.getStringExtra("query");
                // The "query" extra is tried first, then the intent's data string; if both are
                // null the method returns false with mQueryPair still null.
                if(query == null) {
                    query = intent.getDataString();
                }
                if(query == null) {
                    return ret;
                }
                mQueryPair = new BusinessSearchTerms(this, query);
                // Parsed terms are stored as recent input and preferred location, which the dialog
                // later reads back.
                PreferenceHelper.setRecentBusinessSearchInput(this, mQueryPair.getBusiness());
                PreferenceHelper.setPreferredLocation(this, mQueryPair.getLocation());
            }
            else {
                mQueryPair = new BusinessSearchTerms(this,
                        appData.getString(EXTRA_INTENT_DATA_BUSINESS),
                        appData.getString(EXTRA_INTENT_DATA_LOCATION));
                mQueryPair.setHeadingId(appData.getString(EXTRA_INTENT_HEADING_ID));
            }

            // Returns true only when a business exists and a location comes from the terms or the
            // preferred location. A business without any location saves the input, starts
            // acquiring location, shows the dialog and returns false; no business returns false
            // with no dialog.
            if (mQueryPair.hasBusiness()) {
                // check location
                if(!mQueryPair.hasLocation()) {
                    mQueryPair.updateLocation(PreferenceHelper.getPreferredLocation(this));
                }
                if(!mQueryPair.hasLocation()) {
                    PreferenceHelper.setRecentBusinessSearchInput(this, mQueryPair.getBusiness());
                    mLocationHelper.startAcquiring();
                    showDialog(DialogCreator.DialogEnum.BUSINESS_SEARCH.ordinal());
                }
                else {
                    ret = true;
                }
            }
            
        }
        return ret;
    }
    
    @Override
    protected Class<? extends DetailActivity> getDetailActivityClassToLaunchFromWikitude() {
        return BusinessDetail.class;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the dashboard and finishes this activity instead of returning to the previous
        // screen.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Dashboard.launch(this);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
