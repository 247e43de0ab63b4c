/*
 * Shows the traffic cameras of one state and city both as a list and as map points, driven by the
 * ListMapEyeActivity base. The base calls loadListCursor to query the cached cameras and
 * createPoiFromCursorAtCurrentPosition to turn each row into a point keyed by webcamId. List
 * clicks and map bubble clicks both open TrafficCamDetail with that id. This class fetches nothing
 * from the server and turns search off, so its rows come from the local cameras table.
 */
package com.ralbelor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.ralbelor.adapter.TrafficCamsAdapter;
import com.ralbelor.base.DetailActivity;
import com.ralbelor.base.ListMapEyeActivity;
import com.ralbelor.base.Poi;
import com.ralbelor.base.util.Projection;
import com.ralbelor.model.Listing;
import com.ralbelor.model.TrafficCamsTable;

import java.io.IOException;

import org.json.JSONException;

public class TrafficCams extends ListMapEyeActivity {

    private static final String EXTRA_CITY = "EXTRA_CITY";
    /**
     * Its string value differs from the key of the same constant name in TrafficCamCities, so the
     * two are not interchangeable; launch writes this key.
     */
    private static final String EXTRA_STATE_CODE = "EXTRA_STATE_CODE";

    /**
     * webcamId, not _ID, is the id passed on to the detail screen, whose query filters on
     * webcamId.
     */
    private static final Projection PROJ = new Projection(BaseColumns._ID,
            "name",
            "latitude",
            "longitude",
            "webcamId");

    private ListView mList;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        mList = (ListView) findViewById(android.R.id.list);

        // The adapter starts with a null cursor and shares PROJ, so its column indexes match this
        // class's.
        CursorAdapter adapter = new TrafficCamsAdapter(this, null, PROJ);

        mList.setAdapter(adapter);
    }

    @Override
    protected Cursor loadListCursor() {
        // Both placeholders are bound in order, state code first and city second.
        String selection = "state=? AND "+
                "city=?";

        Intent i = getIntent();
        String[] selectionArgs = new String[] {i.getStringExtra(EXTRA_STATE_CODE),
                i.getStringExtra(EXTRA_CITY)};

        CursorLoader loader = new CursorLoader(this, TrafficCamsTable.CONTENT_URI, PROJ.columns(), selection, selectionArgs, null);
        // Queries synchronously on the calling thread and returns the cursor directly.
        return loader.loadInBackground();
    }

    @Override
    protected int fetchDataFromServer(int startId) throws IOException, JSONException {
        // Nothing is fetched, and a count of zero is returned.
        return 0;
    }

    @Override
    protected ListView getListView() {
        return mList;
    }

    @Override
    protected int getSearchDialogId() {
        // No search dialog id is supplied for this screen.
        return -1;
    }

    @Override
    protected Poi createPoiFromCursorAtCurrentPosition(Cursor c) {
        String name = c.getString(PROJ.index("name"));
        double lat = c.getDouble(PROJ.index("latitude"));
        double lng = c.getDouble(PROJ.index("longitude"));
        String id = c.getString(PROJ.index("webcamId"));
        return new Listing(id, name, lat, lng);
    }


    @Override
    protected void onMapInfoBubbleClicked(View bubble, Poi poi) {
        TrafficCamDetail.launch(this, poi.getId());
    }

    @Override
    protected Class<? extends DetailActivity> getDetailActivityClassToLaunchFromWikitude() {
        return TrafficCamDetail.class;
    }

    @Override
    protected void saveSearchTerms() {
    }

    /**
     * Returning false reports that no search terms were taken from the intent.
     */
    @Override
    protected boolean setSearchTerms(Intent intent) {
        // traffic cams cannot be searched on
        return false;
    }

    @Override
    public boolean onSearchRequested() {
        // Reports the search request as handled without starting any search.
        return true;
    }

    public static void launch(Context context, String stateCode, String city) {
        Intent i = new Intent(context, TrafficCams.class);
        i.putExtra(EXTRA_STATE_CODE, stateCode);
        i.putExtra(EXTRA_CITY, city);
        context.startActivity(i);
    }

    @Override
    protected void onListItemClick(AdapterView<?> list, View v, int position, long id) {
        // The row at the clicked position supplies the webcamId that the detail screen queries by.
        Cursor c = (Cursor) list.getItemAtPosition(position);
        String tcId = c.getString(PROJ.index("webcamId"));
        TrafficCamDetail.launch(this, tcId);
    }
}
