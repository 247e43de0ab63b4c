/*
 * Lists the locally stored deals for one business listing, whose id and name arrive as the intent
 * extras "listingId" and "businessName". ListMapEyeActivity drives loading through the overridden
 * hooks. loadListCursor queries ListingDealsTable for that listing, and fetchDataFromServer only
 * counts those rows. The map and search-term hooks are empty or return null or false.
 */
package com.ralbelor;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelor.adapter.DealsAdapter;
import com.ralbelor.base.DialogCreator;
import com.ralbelor.base.ListMapEyeActivity;
import com.ralbelor.base.Poi;
import com.ralbelor.base.util.ActionBarHelper;
import com.ralbelor.base.util.Projection;
import com.ralbelor.model.ListingDealsTable;

import java.io.IOException;

import org.json.JSONException;

public class Deal extends ListMapEyeActivity {

    static final String LOG_TAG = Deal.class.getSimpleName();

    /**
     * Columns requested from the provider and handed to DealsAdapter; the query and the adapter
     * share this projection, so their column positions agree.
     */
    private static final Projection PROJ = new Projection("_id",
            "listingId",
            "title",
            "description",
            "expiration",
            "imageUrl",
            "searchLocation",
            "searchTerms");
    private ListView mList;
    private DealsAdapter mAdapter;
    private String mBusinessName;
    private String mListingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.deals);

        Intent i = getIntent();

        mBusinessName = i.getStringExtra("businessName");
        mListingId = i.getStringExtra("listingId");

        mActionBarHelper = new ActionBarHelper(this);

        TextView txtBusinessName = (TextView) findViewById(R.id.txt_businessname);
        txtBusinessName.setText(mBusinessName);

        mList = (ListView) findViewById(android.R.id.list);
        // The adapter is created without a cursor, so the list is empty until one is supplied.
        mAdapter = new DealsAdapter(this, null, PROJ);
        mList.setAdapter(mAdapter);

    }

    @Override
    protected void populateActionBar(ActionBarHelper actionBarHelper) {
        // Only the list view is offered here; the eye and map actions are hidden.
        mActionBarHelper.hideAction(R.id.view_eye);
        mActionBarHelper.hideAction(R.id.view_map);
    }

    @Override
    protected Cursor loadListCursor() {
        String selection = null;
        String[] selectionArgs = null;

        // With a null selection and sort order, this returns every row under the listing's URI in
        // the provider's default order.
        return getContentResolver().query(
                ListingDealsTable.getContentUriForListingId(mListingId), PROJ.columns(), selection,
                selectionArgs, null);
    }

    @Override
    protected ListView getListView() {
        return mList;
    }

    @Override
    protected int getSearchDialogId() {
        return DialogCreator.DialogEnum.BUSINESS_SEARCH.ordinal();
    }

    @Override
    protected int fetchDataFromServer(int startId) throws IOException, JSONException {
        // Reports how many deals are stored locally for the listing instead of contacting a
        // server, and closes the cursor before returning.
        Cursor cursor = loadListCursor();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Override
    protected void saveSearchTerms() {
    }

    @Override
    protected boolean setSearchTerms(Intent intent) {
        return false;
    }

    @Override
    protected Poi createPoiFromCursorAtCurrentPosition(Cursor c) {
        return null;
    }

    @Override
    protected void onMapInfoBubbleClicked(View infoBubble, Poi poi) {

    }
}
