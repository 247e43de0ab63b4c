/*
 * Declares the SQLite table that caches reverse phone lookup results. Each row holds one match:
 * listing type and id, name, address, coordinates and the phone number that was searched. The
 * nested ReverseLookupsTableById adds the item path "reverseLookups/#" over the same table and
 * collection URI by hiding the parent's PATH and tableData.
 */
package com.ralbelor.model;

import android.net.Uri;
import android.provider.BaseColumns;

public class ReverseLookupsTable extends ZlCacheTable
{
    public static final String TABLE_NAME = "reverseLookups";
    public static final String PATH = "reverseLookups";
    
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);

    public static final TableData tableData = new TableData(TABLE_NAME, AUTHORITY, PATH, CONTENT_URI);

    public static String sqlCreateTable =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    ReverseLookupsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    ReverseLookupsColumns.LISTING_TYPE + " TEXT," + 
                    ReverseLookupsColumns.LISTING_ID + " TEXT," + 
                    ReverseLookupsColumns.NAME + " TEXT," + 
                    ReverseLookupsColumns.ADDRESS + " TEXT," + 
                    ReverseLookupsColumns.CITY + " TEXT," + 
                    ReverseLookupsColumns.STATE + " TEXT," + 
                    ReverseLookupsColumns.ZIP_CODE + " TEXT," + 
                    ReverseLookupsColumns.LATITUDE + " REAL," +
                    ReverseLookupsColumns.LONGITUDE + " REAL," + 
                    ReverseLookupsColumns.SEARCH_PHONE + " TEXT" +
                    ");";

    public static class ReverseLookupsColumns implements BaseColumns
    {
        public static final String LISTING_TYPE = "listingType";
        public static final String LISTING_ID = "listingId";
        public static final String NAME = "name";
        public static final String ADDRESS = "address";
        public static final String CITY = "city";
        public static final String STATE = "state";
        public static final String ZIP_CODE = "zipCode";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        /**
         * Holds the searched phone number, so the rows from one lookup can be selected by it.
         */
        public static final String SEARCH_PHONE = "searchPhone";
    }
    
    /**
     * Static fields are hidden, not overridden, so code must name
     * ReverseLookupsTableById.tableData to get the item-path entry.
     */
    public static final class ReverseLookupsTableById extends ReverseLookupsTable
    {
        public static final String PATH = "reverseLookups/#";

        public static final TableData tableData = new TableData(TABLE_NAME, AUTHORITY, PATH, CONTENT_URI);
    }

}
