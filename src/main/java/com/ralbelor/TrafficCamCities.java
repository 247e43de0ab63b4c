/*
 * Lists the distinct cities that have traffic cameras in one state, chosen by a state code carried
 * in the launching intent. The base list activity loads rows through the loader parameters built
 * here and calls the server fetch hook. When the refresh flag is set, that fetch replaces cached
 * camera rows from the server and stamps the state's lastUpdate time, which the states screen
 * reads to decide the flag on the next visit. Picking a city opens the camera list for that state
 * and city.
 */
package com.ralbelor;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.ralbelor.base.ListActivityWithLoader;
import com.ralbelor.base.util.Projection;
import com.ralbelor.model.DbRefresher;
import com.ralbelor.model.TrafficCamStatesTable;
import com.ralbelor.model.TrafficCamsTable;
import com.ralbelor.server.ResultSet;
import com.ralbelor.server.ServerApi;
import com.ralbelor.server.TrafficCamResult;

import java.io.IOException;

import org.json.JSONException;

public class TrafficCamCities extends ListActivityWithLoader {
    private static final String EXTRA_STATE_CODE = "STATE_CODE";
    private static final String EXTRA_REFRESH_CACHE = "EXTRA_REFRESH_CACHE";
    /**
     * Column order fixes the indexes that PROJ.index returns; unlike the other screens'
     * projections, this one is package-visible rather than private.
     */
    static final Projection PROJ = new Projection(BaseColumns._ID, "city");

    /**
     * Both extras are read back later through getIntent(), so each launch of this screen needs to
     * go through this method to set them.
     */
    public static void launch(Context c, String stateCode, boolean refreshCache) {
        Intent i = new Intent(c, TrafficCamCities.class);
        i.putExtra(EXTRA_STATE_CODE, stateCode);
        i.putExtra(EXTRA_REFRESH_CACHE, refreshCache);
        c.startActivity(i);
    }

    @Override
    protected CursorAdapter createEmptyAdapter() {
        return new SimpleCursorAdapter(
                this,
                R.layout.list_item_simple,
                null, new String[] {"city"},
                new int[] { android.R.id.text1 },
                0);
    }

    @Override
    protected CursorLoaderParams getLoaderParams() {
        String stateCode = getIntent().getStringExtra(EXTRA_STATE_CODE);
        // Filters the cities view on the state column, with the state code bound as the single
        // selection argument.
        return new CursorLoaderParams(TrafficCamsTable.TrafficCamsTableCities.CONTENT_URI, PROJ, "state=?",
                new String[] {stateCode}, null);
    }

    @Override
    protected void fetchDataFromServer() throws IOException, JSONException {
        Intent i = getIntent();
        // Defaults to true, so an intent without the flag still fetches from the server.
        if (i.getBooleanExtra(EXTRA_REFRESH_CACHE, true)) {
            String stateCode = i.getStringExtra(EXTRA_STATE_CODE);
            ResultSet<TrafficCamResult> res = ServerApi.searchForTrafficCam(this, stateCode, null);
            // The cache is refreshed before the timestamp is written, so if the search or refresh
            // throws, lastUpdate keeps its old value and the next visit asks for a refresh again.
            DbRefresher.refreshTrafficCamCache(this, res);
            ContentValues values = new ContentValues();
            values.put("lastUpdate", System.currentTimeMillis());
            String selection = "code=?";
            String[] selectionArgs = new String[] { stateCode };
            getContentResolver().update(TrafficCamStatesTable.CONTENT_URI, values,selection,selectionArgs);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Cursor c = (Cursor) l.getItemAtPosition(position);
        String stateCode = getIntent().getStringExtra(EXTRA_STATE_CODE);
        // Takes the city from the cursor row at the clicked position, looked up by projection
        // index rather than a fixed column number.
        String city = c.getString(PROJ.index("city"));
        TrafficCams.launch(this, stateCode, city);
    }
}
