/*
 * Declares the SQLite table that caches people search results. Each row holds person and listing
 * ids, name, contact and address fields, coordinates, and the first name, last name and city that
 * were searched. The nested PeopleTableById adds the item path "people/#" over the same table and
 * URI. PeopleSearchSuggestionsQuery reads this table's ROWID, PERSON_ID, FIRST_NAME, LAST_NAME and
 * CITY, so renaming those columns also changes the suggestion query.
 */
package com.ralbelor.model;

import android.net.Uri;
import android.provider.BaseColumns;

public class PeopleTable extends ZlCacheTable
{
    public static final String TABLE_NAME = "people";
    public static final String PATH = "people";
    
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);

    public final static TableData tableData = new TableData(TABLE_NAME, AUTHORITY, PATH, CONTENT_URI);

    public static String sqlCreateTable =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    PeopleColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    PeopleColumns.PERSON_ID + " TEXT," +
                    PeopleColumns.LISTING_ID + " TEXT," +                    
                    PeopleColumns.FIRST_NAME + " TEXT," +
                    PeopleColumns.LAST_NAME + " TEXT," +
                    PeopleColumns.PHONE + " TEXT," +
                    PeopleColumns.ADDRESS + " TEXT," +
                    PeopleColumns.CITY + " TEXT," +
                    PeopleColumns.STATE + " TEXT," +
                    PeopleColumns.ZIP_CODE + " TEXT," +
                    PeopleColumns.LATITUDE + " REAL," +
                    PeopleColumns.LONGITUDE + " REAL," + 
                    PeopleColumns.SEARCH_FIRSTNAME + " TEXT," + 
                    PeopleColumns.SEARCH_LASTNAME + " TEXT," + 
                    PeopleColumns.SEARCH_CITY + " TEXT" +
                    ");";
    
    /**
     * Hides the parent's PATH and tableData, so the item path "people/#" gets its own TableData,
     * paired with the collection CONTENT_URI.
     */
    public static final class PeopleTableById extends PeopleTable
    {
        public static final String PATH = "people/#";
        
        public static final TableData tableData = new TableData(TABLE_NAME, AUTHORITY, PATH, CONTENT_URI);
    }
    
    public static class PeopleColumns implements BaseColumns
    {
        public static final String PERSON_ID = "personId";
        public static final String LISTING_ID = "listingId";
        public static final String FIRST_NAME = "firstName";
        public static final String LAST_NAME = "lastName";
        public static final String PHONE = "phone";
        public static final String ADDRESS = "address";
        public static final String CITY = "city";
        public static final String STATE = "state";
        public static final String ZIP_CODE = "zipCode";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        /**
         * These columns hold the searched values, kept apart from the result's own name and city
         * fields.
         */
        public static final String SEARCH_FIRSTNAME = "searchFirstName";
        public static final String SEARCH_LASTNAME = "searchLastName";
        public static final String SEARCH_CITY = "searchCity";
    }
}
