/*
 * Describes the SQLite table that stores deals for a listing and the content URI under which they
 * are addressed. Each row holds one deal, tagged with the owning listing's id and the search
 * terms, location and type that produced it. The path has a "#" slot for the listing id, which
 * getContentUriForListingId fills in.
 */
package com.ralbelor.model;

import android.net.Uri;
import android.provider.BaseColumns;

public class ListingDealsTable extends ZlCacheTable
{
    public static final String TABLE_NAME = "listing_deals";
    public static final String PATH = "listings/#/deals";
    
    /**
     * This URI is built from the path template, so it still contains the literal "#"; use
     * getContentUriForListingId to get a URI for a concrete listing.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);

    public static final TableData tableData = new TableData(TABLE_NAME, AUTHORITY, PATH, CONTENT_URI);

    public static String sqlCreateTable =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    ListingDealsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    ListingDealsColumns.LISTING_ID + " TEXT," + 
                    ListingDealsColumns.TITLE + " TEXT," + 
                    ListingDealsColumns.DESCRIPTION + " TEXT," + 
                    ListingDealsColumns.EXPIRATION + " TEXT," +
                    ListingDealsColumns.IMAGE_URL + " TEXT," +
                    ListingDealsColumns.SEARCH_TERMS + " TEXT," +
                    ListingDealsColumns.SEARCH_LOCATION + " TEXT," +
                    ListingDealsColumns.SEARCH_TYPE + " TEXT" +
                    ");";

    
    public static Uri getContentUriForListingId(String id)
    {
        // Replaces every "#" in the template with id, so "42" yields .../listings/42/deals; a null
        // id makes String.replace throw NullPointerException.
        return Uri.parse(CONTENT_URI.toString().replace("#", id));
    }
    
    public static class ListingDealsColumns implements BaseColumns
    {
        public static final String LISTING_ID = "listingId";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";
        public static final String EXPIRATION = "expiration";
        public static final String IMAGE_URL = "imageUrl";
        public static final String SEARCH_TERMS = "searchTerms";
        public static final String SEARCH_LOCATION = "searchLocation";
        public static final String SEARCH_TYPE = "searchType";
    }
}
