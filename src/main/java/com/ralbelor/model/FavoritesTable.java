/*
 * Defines one favorites table exposed under four URIs: a generic one and three typed ones for
 * listings, people and cams. Each typed TableData carries a filter on the type column, so the same
 * rows are seen per type. Stored rows record a unique id, the type's enum name and a delete flag.
 */
package com.ralbelor.model;

import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.BaseColumns;

public final class FavoritesTable extends ZlLocalDataTable {

    public static final String TABLE_NAME = "favorites";
    public static final String PATH = "favorites";
    /**
     * The typed paths nest under the generic path, such as favorites/listings, with the same table
     * behind each.
     */
    public static final String LISTINGS_PATH = PATH + "/listings";
    public static final String PEOPLE_PATH = PATH + "/people";
    public static final String CAMS_PATH = PATH + "/cams";

    public static final Uri GENERIC_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    public static final Uri LISTINGS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + LISTINGS_PATH);
    public static final Uri PEOPLE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PEOPLE_PATH);
    public static final Uri CAMS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CAMS_PATH);

    public static final TableData genericTableData = new TableData(TABLE_NAME, AUTHORITY, PATH, GENERIC_CONTENT_URI);
    /**
     * sqlEscapeString wraps the name in single quotes, giving a filter like type='Listing'.
     */
    public static final TableData favoriteListingsTableData = new TableData(TABLE_NAME, AUTHORITY, LISTINGS_PATH, LISTINGS_CONTENT_URI, FavoritesColumns.TYPE +"="+ DatabaseUtils.sqlEscapeString(FavoriteType.Listing.name()));
    public static final TableData favoritePeopleTableData = new TableData(TABLE_NAME, AUTHORITY, PEOPLE_PATH, PEOPLE_CONTENT_URI, FavoritesColumns.TYPE +"="+ DatabaseUtils.sqlEscapeString(FavoriteType.Person.name()));
    public static final TableData favoriteCamsTableData = new TableData(TABLE_NAME, AUTHORITY, CAMS_PATH, CAMS_CONTENT_URI, FavoritesColumns.TYPE +"="+ DatabaseUtils.sqlEscapeString(FavoriteType.Cam.name()));

    public static String sqlCreateTable =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    FavoritesColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    FavoritesColumns.UNIQUE_ID + " TEXT," +
                    FavoritesColumns.TYPE + " TEXT," +
                    FavoritesColumns.TO_DELETE + " INTEGER DEFAULT 0" +
            ");";

    /**
     * Renaming a constant would stop matching rows already stored under the old name, and would
     * also change the Listing filter used by BusinessSearchSuggestionsQuery.
     */
    public enum FavoriteType { Listing, Person, Cam };  // Note: Enum.name() is used in SQL as the external type representation

    public FavoritesTable() {
    }


	/**
	 * Favorites columns
	 */
	public static class FavoritesColumns implements BaseColumns {
		public static final String UNIQUE_ID = "uniqueId";
		public static final String TYPE = "type";
		public static final String TO_DELETE = "toDelete";
	}
}
