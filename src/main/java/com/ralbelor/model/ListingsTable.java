/*
 * Defines the SQLite table that caches business listings. Each row holds contact details, address,
 * coordinates, media URLs, descriptive text, and the search terms, location and type that produced
 * it. Two TableData entries address the table: the collection path "listings" and, through the
 * nested ListingsTableById, the item path "listings/#". ListingsColumns supplies the column names
 * used both by the create statement and by queries.
 */
package com.ralbelor.model;

import android.net.Uri;
import android.provider.BaseColumns;

public class ListingsTable extends ZlCacheTable
{
    public static final String TABLE_NAME = "listings";
    public static final String PATH = "listings";
    
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);

    public static final TableData tableData = new TableData(TABLE_NAME, AUTHORITY, PATH, CONTENT_URI);

    public static final String sqlCreateTable =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    ListingsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    ListingsColumns.LISTING_ID + " TEXT," + 
                    ListingsColumns.PAGE_URL + " TEXT," + 
                    ListingsColumns.NAME + " TEXT," +
                    ListingsColumns.PHONE + " TEXT," + 
                    ListingsColumns.TOLL_FREE + " TEXT," +
                    ListingsColumns.ADDRESS + " TEXT," + 
                    ListingsColumns.ZIP_CODE + " TEXT," + 
                    ListingsColumns.CITY + " TEXT," + 
                    ListingsColumns.STATE + " TEXT," +
                    ListingsColumns.URL + " TEXT," +
                    ListingsColumns.EMAIL + " TEXT," +
                    ListingsColumns.LOGO_URL + " TEXT," + 
                    ListingsColumns.ENTICER_LINE + " TEXT," + 
                    ListingsColumns.LATITUDE + " REAL," +
                    ListingsColumns.LONGITUDE + " REAL," + 
                    ListingsColumns.DISTANCE + " TEXT," + 
                    ListingsColumns.VIDEO_URL + " TEXT," +
                    ListingsColumns.PROFILE + " TEXT," + 
                    ListingsColumns.PRODUCT_OR_SERVICE + " TEXT," + 
                    ListingsColumns.HOURS + " TEXT," +
                    ListingsColumns.PAYMENT_METHOD + " TEXT," + 
                    ListingsColumns.BRAND_LIST + " TEXT," + 
                    ListingsColumns.SEARCH_TERMS + " TEXT," +
                    ListingsColumns.SEARCH_LOCATION + " TEXT," +
                    ListingsColumns.SEARCH_TYPE + " TEXT" +
                    ");";
    
    /**
     * Redeclares PATH and tableData, hiding the parent's static fields, so ListingsTable.tableData
     * and ListingsTableById.tableData are two separate entries for the same table.
     */
    public static final class ListingsTableById extends ListingsTable
    {
        public static final String PATH = "listings/#";
        
        /**
         * Pairs the "listings/#" path with the inherited collection CONTENT_URI, which has no id
         * segment.
         */
        public static final TableData tableData = new TableData(TABLE_NAME, AUTHORITY, PATH, CONTENT_URI);
    }

    /**
     * Extends BaseColumns, so _ID is the "_id" primary key used in the create statement.
     */
    public static class ListingsColumns implements BaseColumns
    {
        public static final String LISTING_ID = "listingId";
        public static final String PAGE_URL = "pageUrl";
        public static final String NAME = "name";
        public static final String PHONE = "phone";
        public static final String TOLL_FREE = "tollFree";
        public static final String ADDRESS = "address";
        public static final String ZIP_CODE = "zipCode";
        public static final String CITY = "city";
        public static final String STATE = "state";
        public static final String URL = "url";
        public static final String EMAIL = "email";
        public static final String LOGO_URL = "logoUrl";
        public static final String ENTICER_LINE = "enticerLine";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String DISTANCE = "distance";
        public static final String VIDEO_URL = "videoUrl";
        public static final String PROFILE = "profile";
        public static final String PRODUCT_OR_SERVICE = "productOrService";
        /**
         * HOURS maps to the column openPeriod, so use the constant; its name does not match the
         * column.
         */
        public static final String HOURS = "openPeriod";
        public static final String PAYMENT_METHOD = "paymentMethod";
        public static final String BRAND_LIST = "brandList";
        public static final String SEARCH_TERMS = "searchTerms";
        public static final String SEARCH_LOCATION = "searchLocation";
        public static final String SEARCH_TYPE = "searchType";
    }

}
