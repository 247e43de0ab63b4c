/*
 * Describes the cached "trafficCams" table and two more URI shapes over the same table: one for a
 * single row by id and one for the city list. Each nested class reuses TABLE_NAME and AUTHORITY
 * and supplies its own PATH and TableData. AUTHORITY resolves to the cache authority from
 * ZlCacheTable.
 */
package com.ralbelor.model;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Cached traffic cameras: each row describes a camera image with its location.
 */
public class TrafficCamsTable extends ZlCacheTable {
    /**
     * The table name and the URI path are separate constants that happen to share the same value.
     */
    public static final String TABLE_NAME = "trafficCams";
    public static final String PATH       = "trafficCams";
    public static final Uri CONTENT_URI   = Uri.parse("content://" + AUTHORITY + "/" + PATH);

    /**
     * Base TableData for the whole table, with extraCondition left null.
     */
    public static final TableData tableData = new TableData(TABLE_NAME, AUTHORITY, PATH, CONTENT_URI);

    // @formatter:off
    public static String sqlCreateTable = "CREATE TABLE " + TABLE_NAME + " ("
            + TrafficCamsColumns._ID                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + TrafficCamsColumns.TRAFFIC_CAM_ID         + " TEXT,"
            + TrafficCamsColumns.NAME                   + " TEXT,"
            + TrafficCamsColumns.SOURCE                 + " TEXT,"
            + TrafficCamsColumns.LATITUDE               + " REAL,"
            + TrafficCamsColumns.LONGITUDE              + " REAL,"
            + TrafficCamsColumns.URL                    + " TEXT,"
            + TrafficCamsColumns.WIDTH                  + " TEXT,"
            + TrafficCamsColumns.HEIGHT                 + " TEXT,"
            + TrafficCamsColumns.CITY                   + " TEXT,"
            + TrafficCamsColumns.STATE                  + " TEXT,"
            + TrafficCamsColumns.SEARCH_STATE           + " TEXT,"
            + TrafficCamsColumns.SEARCH_CITY            + " TEXT"
            + ");";
    // @formatter:on

    public static class TrafficCamsColumns implements BaseColumns {
        /**
         * The Java name and the stored column name differ here: rows keep this id in a column
         * named "webcamId".
         */
        public static final String TRAFFIC_CAM_ID   = "webcamId";
        public static final String NAME             = "name";
        public static final String SOURCE           = "source";
        public static final String LATITUDE         = "latitude";
        public static final String LONGITUDE        = "longitude";
        public static final String URL              = "url";
        public static final String WIDTH            = "width";
        public static final String HEIGHT           = "height";
        public static final String CITY             = "city";
        public static final String STATE            = "state";
        /**
         * SEARCH_STATE and SEARCH_CITY are separate TEXT columns kept alongside CITY and STATE.
         */
        public static final String SEARCH_STATE     = "searchState";
        public static final String SEARCH_CITY      = "searchCity";

    }

    /**
     * Only PATH is redeclared; "#" is the UriMatcher wildcard for a numeric segment.
     */
    public static final class TrafficCamsTableById extends TrafficCamsTable{
        public static final String PATH         = "trafficCams/#";
        public static final TableData tableData = new TableData(TABLE_NAME, AUTHORITY, PATH,
                TrafficCamsTableById.CONTENT_URI);
    }

    public static final class TrafficCamsTableCities extends TrafficCamsTable {
        /**
         * This path is matched as a literal segment, unlike the "#" wildcard in
         * TrafficCamsTableById.
         */
        public static final String PATH       = "trafficCams/cities";
        public static final Uri CONTENT_URI   = TrafficCamsTable.CONTENT_URI.buildUpon().appendPath("cities").build();

        public static final TableData tableData = new TableData(TABLE_NAME, TrafficCamsTableCities.AUTHORITY,
                PATH, TrafficCamsTableCities.CONTENT_URI);

    }

}
