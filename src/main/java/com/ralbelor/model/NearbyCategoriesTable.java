/*
 * Declares the locally kept table of nearby categories and the content URI and TableData used to
 * reach it. Each row holds a stored category name, a display name, a selected flag and a position.
 */
package com.ralbelor.model;

import android.net.Uri;
import android.provider.BaseColumns;

public final class NearbyCategoriesTable extends ZlLocalDataTable
{
    public static final String TABLE_NAME = "nearbyCategories";
    public static final String PATH = "nearbyCategories";
    /**
     * The default sort puts categories in the order of their stored position.
     */
    public static final String DEFAULT_ORDER = NearbyCategoriesColumns.POSITION;

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    
    public static final TableData tableData = new TableData(TABLE_NAME, AUTHORITY, PATH, CONTENT_URI);

    public static String sqlCreateTable =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    NearbyCategoriesColumns._ID + " INTEGER PRIMARY KEY," +
                    NearbyCategoriesColumns.CATEGORY_NAME + " TEXT," + 
                    NearbyCategoriesColumns.READABLE_NAME + " TEXT," +
                    NearbyCategoriesColumns.SELECTED + " BOOLEAN," + 
                    NearbyCategoriesColumns.POSITION + " INTEGER" +
                    ");";
    
    
    public static class NearbyCategoriesColumns implements BaseColumns
    {
        public static final String CATEGORY_NAME = "categoryName";
        public static final String READABLE_NAME = "readableName";
        public static final String SELECTED = "selected";
        public static final String POSITION = "position";
    }
}
