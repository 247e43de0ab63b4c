/*
 * Declares the SQLite table of recommendations for a listing. Each row holds the recommending
 * user's id, name, city and image URL, the date and text of the recommendation, the listing id,
 * and the search terms, location and type it came from. Rows are addressed by a per-listing
 * content URI whose "#" slot getContentUriForListingId fills with the listing id.
 */
package com.ralbelor.model;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ListingRecommendationsTable extends ZlCacheTable
{
    public static final String TABLE_NAME = "listing_recommendations";
    public static final String PATH = "listings/#/recommendations";
    
    /**
     * This URI still holds the literal "#"; it is a template, not a URI for a concrete listing.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);

    public static final TableData tableData = new TableData(TABLE_NAME, AUTHORITY, PATH, CONTENT_URI);

    public static String sqlCreateTable =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    ListingRecommendationsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    ListingRecommendationsColumns.LISTING_ID + " TEXT," +
                    ListingRecommendationsColumns.USER_ID + " TEXT," +
                    ListingRecommendationsColumns.USER_NAME + " TEXT," +
                    ListingRecommendationsColumns.USER_CITY + " TEXT," +
                    ListingRecommendationsColumns.RECOMMENDATION_DATE + " TEXT," + 
                    ListingRecommendationsColumns.RECOMMENDATION_TEXT + " TEXT," +
                    ListingRecommendationsColumns.USER_IMAGE_URL + " TEXT," + 
                    ListingRecommendationsColumns.SEARCH_TERMS + " TEXT," +
                    ListingRecommendationsColumns.SEARCH_LOCATION + " TEXT," +
                    ListingRecommendationsColumns.SEARCH_TYPE + " TEXT" +
                    ");";

    public static Uri getContentUriForListingId(String listingId)
    {
        // Replaces each "#" with listingId, so "abc" yields .../listings/abc/recommendations; a
        // null listingId throws NullPointerException.
        return Uri.parse(CONTENT_URI.toString().replace("#", listingId));
    }
    
    public static class ListingRecommendationsColumns implements BaseColumns
    {
        public static final String LISTING_ID = "listingId";
        public static final String USER_ID = "userId";
        public static final String USER_NAME = "userName";
        public static final String USER_CITY = "userCity";
        public static final String RECOMMENDATION_DATE = "recommendationDate";
        public static final String RECOMMENDATION_TEXT = "recommendationText";
        public static final String USER_IMAGE_URL = "userImageUrl";
        public static final String SEARCH_TERMS = "searchTerms";
        public static final String SEARCH_LOCATION = "searchLocation";
        public static final String SEARCH_TYPE = "searchType";
    }
}
