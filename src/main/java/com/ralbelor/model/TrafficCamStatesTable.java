/*
 * Describes the "trafficCamStates" table stored under the local-data authority. It gives the
 * table's name, URI path, content URI and CREATE TABLE statement, and packs them into a TableData.
 */
package com.ralbelor.model;

import android.net.Uri;
import android.provider.BaseColumns;

public final class TrafficCamStatesTable extends ZlLocalDataTable {

    public static final String TABLE_NAME = "trafficCamStates";
    public static final String PATH       = "trafficCamStates";
    public static final Uri CONTENT_URI   = Uri.parse("content://" + AUTHORITY + "/" + PATH);

    /**
     * No extra condition is given, so extraCondition stays null.
     */
    public static final TableData tableData = new TableData(TABLE_NAME, AUTHORITY, PATH, CONTENT_URI);

    // @formatter:off
    public static String sqlCreateTable = "CREATE TABLE " + TABLE_NAME + " ("
            + TrafficCamStatesColumns._ID                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + TrafficCamStatesColumns.NAME                   + " TEXT,"
            + TrafficCamStatesColumns.CODE                   + " TEXT,"
            + TrafficCamStatesColumns.LAST_UPDATE            + " INTEGER"
            + ");";
    // @formatter:on

    public static class TrafficCamStatesColumns implements BaseColumns {
        /**
         * These names, together with _ID from BaseColumns, must match the columns in
         * sqlCreateTable; LAST_UPDATE is stored as an INTEGER.
         */
        public static final String NAME = "name";
        public static final String CODE = "code";
        public static final String LAST_UPDATE = "lastUpdate";
    }
}
