/*
 * Defines the cached categories table, its content URI and its creation SQL. Each row records a
 * category code, name and count together with the search term it was fetched for. The business
 * suggestion query selects rows whose search term equals the typed term.
 */
package com.ralbelor.model;

import android.net.Uri;
import android.provider.BaseColumns;

public class CategoriesTable extends ZlCacheTable {

    public static final String TABLE_NAME = "categories";
    public static final String PATH = "categories";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    public static final TableData tableData = new TableData(TABLE_NAME, AUTHORITY, PATH, CONTENT_URI);

    public static String sqlCreateTable =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    CategoriesColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    CategoriesColumns.SEARCH_TERM + " TEXT," +
                    CategoriesColumns.CODE + " TEXT," +
                    CategoriesColumns.NAME + " TEXT," +
                    CategoriesColumns.COUNT + " INTEGER" +
            ");";

    public CategoriesTable() {
    }

	/**
	 * Categories columns
	 */
	public static class CategoriesColumns implements BaseColumns {
        /**
         * The column is named "what" in SQL, so raw queries must use that name;
         * BusinessSearchSuggestionsQuery does this through SEARCH_TERM.
         */
        public static final String SEARCH_TERM = "what";
        public static final String CODE = "code";
        public static final String NAME = "name";
        public static final String COUNT = "count";
	}

}
