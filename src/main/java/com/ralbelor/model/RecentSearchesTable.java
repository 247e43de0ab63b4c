/*
 * Declares the local table of recent searches, which holds three kinds of search in one table. A
 * person search fills the first name, last name and city; a business search fills the term and
 * location; a reverse phone lookup fills the number. The three Projection constants name each
 * kind's column group. PeopleSearchSuggestionsQuery and ReverseLookupSuggestionsQuery read this
 * table for history suggestions.
 */
package com.ralbelor.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.ralbelor.base.util.Projection;

public final class RecentSearchesTable extends ZlLocalDataTable
{
    public static final String TABLE_NAME = "recentSearches";
    public static final String PATH = "recentSearches";
    
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);

    public static final TableData tableData = new TableData(TABLE_NAME, AUTHORITY, PATH, CONTENT_URI);
    
    public static String sqlCreateTable = 
            "CREATE TABLE " + TABLE_NAME + " (" +
                    RecentSearchesColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    RecentSearchesColumns.PERSON_FIRST_NAME + " TEXT," +
                    RecentSearchesColumns.PERSON_LAST_NAME + " TEXT," +
                    RecentSearchesColumns.PERSON_CITY + " TEXT," +
                    RecentSearchesColumns.BUSINESS_SEARCH_TERM + " TEXT," +
                    RecentSearchesColumns.BUSINESS_LOCATION + " TEXT," +
                    RecentSearchesColumns.REVERSE_PHONE_NUMBER + " TEXT" +
                    ");";

    public static class RecentSearchesColumns implements BaseColumns 
    {
        public static final String PERSON_FIRST_NAME = "personFirstName";
        public static final String PERSON_LAST_NAME = "personLastName";
        public static final String PERSON_CITY = "personCity";
        public static final String BUSINESS_SEARCH_TERM = "businessSearchTerm";
        public static final String BUSINESS_LOCATION = "businessLocation";
        public static final String REVERSE_PHONE_NUMBER = "reversePhoneNumber";
    }
    
    /**
     * Covers the three columns that a person search fills.
     */
    public static final Projection PEOPLE_PROJ = new Projection(RecentSearchesColumns.PERSON_FIRST_NAME,
                                                                RecentSearchesColumns.PERSON_LAST_NAME,
                                                                RecentSearchesColumns.PERSON_CITY);

    /**
     * Covers the two columns that a business search fills.
     */
    public static final Projection BUSINESS_PROJ = new Projection(RecentSearchesColumns.BUSINESS_SEARCH_TERM,
                                                                  RecentSearchesColumns.BUSINESS_LOCATION);
    
    /**
     * A reverse lookup fills only the phone number column.
     */
    public static final Projection REVERSE_LOOKUP_PROJ = new Projection(RecentSearchesColumns.REVERSE_PHONE_NUMBER);
}
