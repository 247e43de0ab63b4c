/*
 * Lists the states with traffic cameras from the local states table, without fetching anything
 * from the server itself. Tapping a state opens its city list and asks for a server refresh when
 * that state's stored lastUpdate is more than a day old.
 */
package com.ralbelor;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.ralbelor.base.ListActivityWithLoader;
import com.ralbelor.base.util.Projection;
import com.ralbelor.model.TrafficCamStatesTable;

import java.io.IOException;

import org.json.JSONException;

public class TrafficCamStates extends ListActivityWithLoader {

    private static final Projection PROJ = new Projection(BaseColumns._ID,
            "name",
            "code",
            "lastUpdate");

    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
     */
    public static final long UPDATE_INVERTVAL = 1000 * 60 * 60 * 24;

    @Override
    protected CursorAdapter createEmptyAdapter() {
        return new SimpleCursorAdapter(
                this,
                R.layout.list_item_simple,
                null, new String[] {"name"},
                new int[] { android.R.id.text1 },
                0);
    }

    @Override
    protected CursorLoaderParams getLoaderParams() {
        // With no selection and no sort order, every row of the states table is listed.
        return new CursorLoaderParams(TrafficCamStatesTable.CONTENT_URI, PROJ, null, null, null);
    }

    @Override
    protected void fetchDataFromServer() throws IOException, JSONException {
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Cursor c = (Cursor) l.getItemAtPosition(position);
        String stateCode = c.getString(PROJ.index("code"));
        long lastUpdate = c.getLong(PROJ.index("lastUpdate"));
        // For example, a lastUpdate of 0 gives an age far above one day, so the refresh flag is
        // true; a state fetched an hour ago has an age of 3,600,000, which is not above
        // 86,400,000, so the cached cities are used.
        TrafficCamCities.launch(this, stateCode, (System.currentTimeMillis()-lastUpdate) > UPDATE_INVERTVAL);
    }
}
