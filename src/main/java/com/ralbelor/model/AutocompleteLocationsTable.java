/*
 * Defines the local table of city names offered as location completions, each with a company
 * count, plus its content URI and creation SQL. The city column and its index both use NOCASE
 * collation, so case-insensitive comparisons on city, such as the range join in the business
 * suggestion query, are served by the index.
 */
package com.ralbelor.model;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Table for storing candidate locations for business search autocompletion.
 */
public final class AutocompleteLocationsTable extends ZlLocalDataTable {
    public static final String TABLE_NAME = "autocompleteLocations";
    public static final String PATH = "autocompleteLocations";
    /**
     * AUTHORITY is inherited, so this table's URI shares the provider authority with the other
     * tables.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    public static final TableData tableData = new TableData(TABLE_NAME, AUTHORITY, PATH, CONTENT_URI);

    /**
     * Holds two statements separated by "; ": the table first, then the index on city.
     */
    public static String sqlCreateTable =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    AutocompleteLocationsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    AutocompleteLocationsColumns.CITY + " TEXT COLLATE NOCASE," +
                    AutocompleteLocationsColumns.NUM_COMPANIES + " INTEGER" +
            "); " +
            "CREATE INDEX autocompleteCities ON " + TABLE_NAME + " ("+ AutocompleteLocationsColumns.CITY +"  COLLATE NOCASE);";

    public AutocompleteLocationsTable() {
    }

	/**
	 * AutocompleteLocationsTable columns
	 */
	public static class AutocompleteLocationsColumns implements BaseColumns {
        public static final String CITY = "city";
        public static final String NUM_COMPANIES = "numCompanies";
	}

}
