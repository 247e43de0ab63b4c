/*
 * Shows one traffic camera: its name, a "city, state" location and a downloaded image. The camera
 * is looked up by the webcamId passed as EXTRA_ID. The DetailActivity base takes the cursor from
 * loadContentCursor and hands it to populateContentPage, which also records the camera id that
 * getUniqueId reports for favourites. Tapping the image repopulates the page with the refresh flag
 * set, and that flag is passed on to the image downloader.
 */
package com.ralbelor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbelor.base.DetailActivity;
import com.ralbelor.base.Poi;
import com.ralbelor.base.util.Projection;
import com.ralbelor.model.FavoritesTable;
import com.ralbelor.model.Listing;
import com.ralbelor.model.TrafficCamsTable;
import com.ralbelor.server.ImageDownloader;

public class TrafficCamDetail extends DetailActivity {

    /**
     * Column order defines the indexes used by PROJ.index in both populateContentPage and
     * createPoiFromCursorAtCurrentPosition.
     */
    private static final Projection PROJ = new Projection(BaseColumns._ID,
            "name",
            "latitude",
            "longitude",
            "webcamId",
            "url",
            "city",
            "state");

    private ImageView mTrafficCamImage;
    private ProgressBar mProgressBar;
    private ImageDownloader mImageDownloader;
    private TextView mName;
    private TextView mLocation;
    /**
     * Set only in populateContentPage, so it stays null until a content cursor has been shown.
     */
    private String mCamId;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        mTrafficCamImage = (ImageView) findViewById(R.id.image);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mName = (TextView) findViewById(R.id.name);
        mLocation = (TextView) findViewById(R.id.location);

        mImageDownloader = new ImageDownloader(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_clickable:
                // Repopulates the whole page with refreshCache true, which reaches the image
                // downloader as its refresh argument.
                populate(true);
                break;
        }
    }

    @Override
    protected Cursor loadContentCursor() {
        String selection = "webcamId=?";
        String[] selectionArgs = new String[] {getIntent().getStringExtra(EXTRA_ID)};
        CursorLoader loader = new CursorLoader(this, TrafficCamsTable.CONTENT_URI, PROJ.columns(), selection, selectionArgs, null);
        // Runs the query synchronously on the calling thread through loadInBackground and returns
        // the cursor directly instead of through loader callbacks.
        return loader.loadInBackground();
    }

    @Override
    protected void populateContentPage(Cursor c, boolean refreshCache) {
        // Only the first row is read; the query matches on webcamId, so one row per camera is
        // expected.
        c.moveToFirst();
        // retrieve the relevant columns
        String name = c.getString(PROJ.index("name"));
        String imageUrl = c.getString(PROJ.index("url"));
        String city = c.getString(PROJ.index("city"));
        String state = c.getString(PROJ.index("state"));
        mCamId = c.getString(PROJ.index("webcamId"));

        // Passes the progress bar and a placeholder drawable along with the URL and refresh flag.
        mImageDownloader.loadOrSetImage(mTrafficCamImage, imageUrl, mProgressBar,
                refreshCache, R.drawable.photo_not_available);
        mName.setText(name);
        // For example, city Austin and state TX give "Austin, TX".
        mLocation.setText(city+", "+state);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.traffic_cam_detail;
    }

    @Override
    protected Poi createPoiFromCursorAtCurrentPosition(Cursor c) {
        String name = c.getString(PROJ.index("name"));
        double lat = c.getDouble(PROJ.index("latitude"));
        double lng = c.getDouble(PROJ.index("longitude"));
        // The point id here is the row _ID, while TrafficCams builds its points from webcamId.
        String id = c.getString(PROJ.index(BaseColumns._ID));
        return new Listing(id, name, lat, lng);
    }

    @Override
    protected Intent getFieldIntent(int fieldId) {
        // No field on this screen maps to an intent, so every field id gives null.
        return null;
    }

    public static void launch(Context context, String id) {
        Intent i = new Intent(context, TrafficCamDetail.class);
        i.putExtra(EXTRA_ID, id);
        context.startActivity(i);
    }

    @Override
    public String getUniqueId() {
        // Returns null until populateContentPage has run.
        return mCamId;
    }

    @Override
    public Uri getFavouritesType() {
        return FavoritesTable.CAMS_CONTENT_URI;
    }

    @Override
    public String getTypeId() {
        return "TrafficCamsColumns.TRAFFIC_CAM_ID";
    }
}
