/*
 * Runs a people search by last name, optional first name and location. setSearchTerms reads the
 * terms from the launching intent, falling back to the preferred location. fetchDataFromServer
 * sends them with a paging offset and passes the result to DbRefresher, and loadListCursor reads
 * matching rows from the local people table. Each query method repeats one guard and does nothing
 * unless location and last name are both non-blank, so calls before setSearchTerms succeeds yield
 * null or zero. saveSearchTerms stores each distinct search once in the recent-searches table.
 */
package com.ralbelor;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.widget.ListView;

import com.ralbelor.adapter.PeopleListingAdapter;
import com.ralbelor.base.DetailActivity;
import com.ralbelor.base.DialogCreator;
import com.ralbelor.base.ListMapEyeActivityWithLocationSearch;
import com.ralbelor.base.Poi;
import com.ralbelor.base.util.Projection;
import com.ralbelor.base.util.StringUtils;
import com.ralbelor.model.DbRefresher;
import com.ralbelor.model.Listing;
import com.ralbelor.model.PeopleTable;
import com.ralbelor.model.RecentSearchesTable;
import com.ralbelor.server.PeopleResult;
import com.ralbelor.server.ResultSet;
import com.ralbelor.server.ServerApi;
import com.ralbelor.util.PreferenceHelper;

import java.io.IOException;

import org.json.JSONException;

/*
 * Shows the results of a people search as a list and on a map,
 * fetches them from the server and stores the search terms.
*/
public class PeopleSearch extends ListMapEyeActivityWithLocationSearch{
    
    private final static String LOG_TAG = "PeopleSearch";

    /**
     * Same columns in the same order as PeopleDetail's projection; the list adapter gets this
     * object so it can look up indexes.
     */
    private final static Projection PROJ = new Projection("_id",
                                                          "firstName",
                                                          "lastName",
                                                          "address",
                                                          "latitude",
                                                          "longitude",
                                                          "phone",
                                                          "city",
                                                          "state",
                                                          "zipCode",
                                                          "personId");

    /**
     * Keys under which PeopleSearchDialog writes the terms and setSearchTerms reads them back.
     */
    public final static String EXTRA_INTENT_DATA_NAME_FIRST = "first_name";
    public final static String EXTRA_INTENT_DATA_NAME_LAST = "last_name";
    public final static String EXTRA_INTENT_DATA_LOCATION = "location";

    private ListView mList;

    private String mFirstName;
    private String mLastName;
    private String mLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);

        // initialize view components and adapter
        mList = (ListView) findViewById(android.R.id.list);
        // The adapter starts with no cursor.
        PeopleListingAdapter adpt = new PeopleListingAdapter(this, null, PROJ);
        mList.setAdapter(adpt);
    }

    @Override
    protected String getSearchConditionAsString() {
        // Null unless both location and last name are non-blank; the first name may be "", which
        // setSearchTerms substitutes for a missing one.
        String result = null;
        if(!StringUtils.isNullOrEmptyOrSpace(mLocation) && !StringUtils.isNullOrEmptyOrSpace(mLastName)) {
            result = getString(R.string.search_condition_people, mFirstName, mLastName, mLocation);
        }
        return result;
    }

    @Override
    protected Cursor loadListCursor() {
        Cursor cursor = null;
        if(!StringUtils.isNullOrEmptyOrSpace(mLocation) && !StringUtils.isNullOrEmptyOrSpace(mLastName)) {
            String[] args;
            String selection;

            // Each term is wrapped in % so LIKE matches substrings: last "Lee" and location
            // "Austin" with a blank first name give "%Lee%" and "%Austin%" against the two-clause
            // selection.
            if(StringUtils.isNullOrEmptyOrSpace(mFirstName)) {
                args = new String[] { '%' + mLastName + '%', '%' + mLocation + '%' };
                selection = "searchLastName like ? AND " +
                            "searchCity like ?";
            } else if(StringUtils.isNullOrEmptyOrSpace(mLastName)) {
                return cursor;
            } else {
                // With a first name the query adds a third clause on searchFirstName, and the
                // argument order matches the order of the placeholders.
                args = new String[] {
                    '%' + mFirstName + '%',
                    '%' + mLastName + '%',
                    '%' + mLocation + '%'
                };

                selection = "searchFirstName like ? AND " +
                            "searchLastName like ? AND " +
                            "searchCity like ?";
            }

            CursorLoader cl = new CursorLoader(this, PeopleTable.CONTENT_URI, PROJ.columns(), selection, args, null);
            // Runs synchronously on the calling thread.
            cursor = cl.loadInBackground();
        }
        return cursor;
    }

    /**
     * The offset is passed through to the server for paging. The total count comes from the server
     * result, or 0 when the terms are incomplete and no request is made. IO and JSON errors
     * propagate to the caller.
     */
    @Override
    protected int fetchDataFromServer(int offset) throws IOException, JSONException {
        int totalCount = 0;
        if (!StringUtils.isNullOrEmptyOrSpace(mLocation) && !StringUtils.isNullOrEmptyOrSpace(mLastName)) {
            ResultSet<PeopleResult> result = ServerApi.searchForPeople(this, mFirstName, mLastName, mLocation, offset);
            DbRefresher.refreshPeopleCache(this, result);
            totalCount = result.totalCount;
        }

        return totalCount;
    }

    @Override
    protected ListView getListView() {
        return mList;
    }

    @Override
    protected int getSearchDialogId() {
        // The dialog id is the enum ordinal, so it depends on the declaration order of DialogEnum.
        return DialogCreator.DialogEnum.PEOPLE_SEARCH.ordinal();
    }

    @Override
    protected Poi createPoiFromCursorAtCurrentPosition(Cursor cursor) {
        // The point id is the _id column, which PeopleDetail.launch then queries on.
        String fullName = cursor.getString(PROJ.index("firstName")) + " " + cursor.getString(PROJ.index("lastName"));
        double lat = cursor.getDouble(PROJ.index("latitude"));
        double lng = cursor.getDouble(PROJ.index("longitude"));
        String id = cursor.getString(PROJ.index("_id"));

        return new Listing(id, fullName, lat, lng);
    }

    @Override
    protected void onMapInfoBubbleClicked(View bubble, Poi poi) {
        // Opens the detail screen for the tapped map point, using that point's _id.
        PeopleDetail.launch(this, poi.getId());
    }

    @Override
    protected Class<? extends DetailActivity> getDetailActivityClassToLaunchFromWikitude() { 
        return PeopleDetail.class; 
    }

    /**
     * Returns true only when a non-blank last name and a location (given or preferred) are known;
     * on success all three terms are trimmed and the first name is non-null.
     */
    @Override
    protected boolean setSearchTerms(Intent intent) {
        // mLocation is not reset here, so when the intent has no search_data bundle, a location
        // from an earlier call stays in place.
        mFirstName = null;
        mLastName = null;

        if (intent != null) {
            Bundle appData = intent.getBundleExtra("search_data");
            if (appData == null) {
                intent.getStringExtra("query");
            } else {
                mFirstName = appData.getString(EXTRA_INTENT_DATA_NAME_FIRST);
                mLastName = appData.getString(EXTRA_INTENT_DATA_NAME_LAST);
                mLocation = appData.getString(EXTRA_INTENT_DATA_LOCATION);
            }

            if (!StringUtils.isNullOrEmptyOrSpace(mLastName)) {

                // A blank location with no stored preferred location fails the whole search.
                if (StringUtils.isNullOrEmptyOrSpace(mLocation)) {
                    // fall back to the preferred location if the search was done without one
                    String preferredLocation = PreferenceHelper.getPreferredLocation(this);
                    if (StringUtils.isNullOrEmptyOrSpace(preferredLocation)) {
                        return false;
                    }
                    mLocation = preferredLocation;
                }

                // A missing first name becomes "" so the trim below and the later queries see a
                // non-null value.
                if (mFirstName == null) {
                    mFirstName = "";
                }

                mFirstName = mFirstName.trim();
                mLastName = mLastName.trim();
                mLocation = mLocation.trim();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Checks for an identical first, last and city row before inserting, so repeating a search
     * adds no duplicate entry.
     */
    @Override
    protected void saveSearchTerms() {

        if (!StringUtils.isNullOrEmptyOrSpace(mLastName) && !StringUtils.isNullOrEmptyOrSpace(mLocation)) {
            String[] projection = new String[] {
                "_id",
                "personFirstName",
                "personLastName",
                "personCity"};
            String selection = "personFirstName = ? AND " +
                               "personLastName = ? AND " +
                               "personCity = ?";
            String[] args = new String[]{mFirstName, mLastName, mLocation};

            CursorLoader cl = new CursorLoader(this, RecentSearchesTable.CONTENT_URI, projection, selection, args, null);
            Cursor cursor = cl.loadInBackground();

            // A null cursor is treated like an empty result, so the search is still recorded.
            if (cursor == null || cursor.getCount() <= 0) {
                ContentValues values = new ContentValues();
                values.put("personFirstName", mFirstName);
                values.put("personLastName", mLastName);
                values.put("personCity", mLocation);
                getContentResolver().insert(RecentSearchesTable.CONTENT_URI, values);
            }
            // Closed on both paths, after the count has been read.
            if (cursor != null) cursor.close();
        }
    }
}
