/*
 * Shows one person's record. loadContentCursor queries the local people table for the row whose
 * _id equals the id in the launching intent. populateContentPage copies that row's columns into
 * fields, and fillAllFields pushes them into the header and three action buttons. getFieldIntent,
 * the map point and the favorites identity all read the same fields, so they hold real values only
 * after populateContentPage has seen a non-empty cursor.
 */
package com.ralbelor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.widget.TextView;

import com.ralbelor.base.DetailActivity;
import com.ralbelor.base.Poi;
import com.ralbelor.base.util.Projection;
import com.ralbelor.base.util.StringUtils;
import com.ralbelor.model.FavoritesTable;
import com.ralbelor.model.Listing;
import com.ralbelor.model.PeopleTable;

public class PeopleDetail extends DetailActivity {

    /**
     * Returned by getTypeId alongside the favorites URI.
     */
    private final static String FAVORITES_TYPE_ID = "personId";

    /**
     * Column order fixes the indexes that PROJ.index returns when reading the cursor.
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
     * Filled from the personId column, not _id, and returned by getUniqueId as the favorites key.
     */
    private String mId;
    private String mFullName;
    private String mFirstName;
    private String mLastName;
    private String mAddress;
    private String mPhone;
    /**
     * Doubles start at 0.0, so before a row is loaded the map point and links use 0,0.
     */
    private double mLatitude;
    private double mLongitude;
    private String mCity;
    private String mState;
    private String mZipCode;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.people_detail;
    }

    /**
     * Ignores the cursor and builds the point from the fields set by populateContentPage, so it
     * shows only what that method stored last.
     */
    @Override
    protected Poi createPoiFromCursorAtCurrentPosition(Cursor cursor) {
        return new Listing(mFullName, mLatitude, mLongitude);
    }

    @Override
    protected Cursor loadContentCursor() {

        // Matches exactly one _id; the id comes from the EXTRA_ID extra that launch puts on the
        // intent.
        final String selection = "_id= ?";
        final String[] selectionArgs = new String[] { getIntent().getStringExtra(EXTRA_ID) };

        CursorLoader cursorLoader = new CursorLoader(this, PeopleTable.CONTENT_URI, PROJ.columns(), selection, selectionArgs, null);
        // loadInBackground runs the query directly on the calling thread rather than through a
        // LoaderManager.
        return cursorLoader.loadInBackground();
    }

    @Override
    protected void populateContentPage(Cursor cursor, boolean fetchedFromNetwork) {
        // An empty cursor leaves every field and view unchanged.
        if (cursor.moveToFirst()) {
            mFirstName = cursor.getString(PROJ.index("firstName"));
            mLastName = cursor.getString(PROJ.index("lastName"));
            // Null parts become empty strings: first null and last "Smith" gives " Smith", which
            // the trim below turns into "Smith"; both null gives "".
            mFullName = ((mFirstName == null) ? "" : mFirstName) + " " + ((mLastName == null) ? "" : mLastName);
            mFullName = mFullName.trim();
            mAddress = cursor.getString(PROJ.index("address"));
            mPhone = cursor.getString(PROJ.index("phone"));
            mLatitude = cursor.getDouble(PROJ.index("latitude"));
            mLongitude = cursor.getDouble(PROJ.index("longitude"));
            mCity = cursor.getString(PROJ.index("city"));
            mState = cursor.getString(PROJ.index("state"));
            mZipCode = cursor.getString(PROJ.index("zipCode"));
            mId = cursor.getString(PROJ.index("personId"));
            fillAllFields();
        }
    }

    /**
     * Each button gets its intent up front from getFieldIntent, which may return null when the
     * data for it is missing.
     */
    protected void fillAllFields() {

        populateTextView(R.id.people_detail_header, mFullName);
        ((TextView) findViewById(R.id.divider_info)).setText(getString(R.string.basic_information));
        populateIntentButton(R.id.people_detail_phone, R.drawable.ic_list_phone, mPhone, getFieldIntent(R.id.people_detail_phone));
        populateIntentButton(R.id.people_detail_address, R.drawable.ic_list_address, StringUtils.formatAddress(mAddress, mCity, mState), getFieldIntent(R.id.people_detail_address));
        populateIntentButton(R.id.people_detail_directions, R.drawable.ic_list_directions, getString(R.string.get_directions), getFieldIntent(R.id.people_detail_directions));
    }

    /**
     * Returns null for an unknown button, for the phone button when mPhone is null or empty, and
     * for the directions button when either coordinate is -1.
     */
    @Override
    public Intent getFieldIntent(int buttonId) {
        Intent i = null;
        if (buttonId == R.id.people_detail_phone) {
            if (!StringUtils.isNullOrEmpty(mPhone)) {
                String phoneStrParsed = StringUtils.formatPhone(mPhone);

                i = new Intent(Intent.ACTION_DIAL);
                // The formatted phone string is parsed as the URI for the dial action.
                i.setData(Uri.parse(phoneStrParsed));
            }
        } else if (buttonId == R.id.people_detail_address) {
            i = new Intent(Intent.ACTION_VIEW);
            // The address link is built from the coordinates, not from the address text, and
            // unlike directions it is built even when a coordinate is -1.
            i.setData(Uri.parse(String.format("http://maps.google.com/maps?f=d&daddr=%s,%s", mLatitude, mLongitude)));
        } else if (buttonId == R.id.people_detail_directions) {
            if (mLatitude != -1d && mLongitude != -1d) {
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(String.format("http://maps.google.com/maps?f=d&daddr=%s,%s", mLatitude, mLongitude)));
            }
        } else {
            i = null;
        }
        return i;
    }

    @Override
    public void onClick(View v) {
        // Only the action bar logo is handled; clicks on any other view do nothing here.
        if (v.getId() == R.id.actionbar_title_logo) {
            startActivity(new Intent(this, Dashboard.class));
        }
    }

    /**
     * Static entry point; the id must be a people-table _id, since loadContentCursor queries on
     * that column.
     */
    public static void launch(Context context, String id) {
        Intent i= new Intent(context, PeopleDetail.class);
        i.putExtra(EXTRA_ID, id);
        context.startActivity(i);
    }

    @Override
    public String getUniqueId() {
        return mId;
    }

    @Override
    public Uri getFavouritesType() {
        return FavoritesTable.PEOPLE_CONTENT_URI;
    }

    @Override
    public String getTypeId() {
        return FAVORITES_TYPE_ID;
    }

}
