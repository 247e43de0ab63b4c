/*
 * Defines one SQLite table of image URLs for listings, where a type column separates menu images,
 * photos and display ads. Four TableData entries share that table. The generic entry uses the
 * table-name path with no filter. The other three use per-listing paths whose selection keeps only
 * one ListingImageType, so each path shows only its kind. The get*ContentUri helpers fill the
 * listing id into those paths.
 */
package com.ralbelor.model;

import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.BaseColumns;

public final class ListingImagesTable extends ZlCacheTable
{
    public static final String TABLE_NAME = "listing_images";
    public static final String MENU_PATH = "listings/#/menus";
    public static final String PHOTO_PATH = "listings/#/photos";
    public static final String DISPLAY_AD_PATH = "listings/#/displayAd";

    public static final Uri GENERIC_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /**
     * The generic entry has no type filter, and its path is the bare table name rather than a
     * per-listing path.
     */
    public static final TableData genericTableData = new TableData(TABLE_NAME, AUTHORITY, TABLE_NAME, GENERIC_CONTENT_URI);

    public static final Uri MENU_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + MENU_PATH);
    /**
     * The selection comes out as type='Menu', because sqlEscapeString wraps the enum name in
     * single quotes. Rows must store ListingImageType.name() in the type column for this filter to
     * match them.
     */
    public static final TableData menuTableData = new TableData(TABLE_NAME, AUTHORITY, MENU_PATH, MENU_CONTENT_URI,
            ListingImagesColumns.TYPE + "=" + DatabaseUtils.sqlEscapeString(ListingImageType.Menu.name()));

    public static final Uri PHOTO_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PHOTO_PATH);
    public static final TableData photoTableData = new TableData(TABLE_NAME, AUTHORITY, PHOTO_PATH, PHOTO_CONTENT_URI,
            ListingImagesColumns.TYPE + "=" + DatabaseUtils.sqlEscapeString(ListingImageType.Photo.name()));

    public static final Uri DISPLAY_AD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DISPLAY_AD_PATH);
    public static final TableData displayAdTableData = new TableData(TABLE_NAME, AUTHORITY, DISPLAY_AD_PATH, DISPLAY_AD_CONTENT_URI,
            ListingImagesColumns.TYPE + "=" + DatabaseUtils.sqlEscapeString(ListingImageType.DisplayAd.name()));
    
    /**
     * The constant names are the values stored in the type column, so renaming a constant leaves
     * existing rows unmatched by the filters.
     */
    public static enum ListingImageType
    {
        Menu,
        Photo,
        DisplayAd
    }

    public static String sqlCreateTable =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    ListingImagesColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    ListingImagesColumns.LISTING_ID + " TEXT," + 
                    ListingImagesColumns.IMAGE_URL + " TEXT," + 
                    ListingImagesColumns.TYPE + " TEXT" +
                    ");";

    public static Uri getMenuContentUri(String listingId)
    {
        // Uses the same "#" substitution as the other helpers, so "7" gives .../listings/7/menus;
        // a null listingId throws NullPointerException.
        return Uri.parse(MENU_CONTENT_URI.toString().replace("#", listingId));
    }

    public static Uri getPhotoContentUri(String listingId)
    {
        return Uri.parse(PHOTO_CONTENT_URI.toString().replace("#", listingId));
    }

    public static Uri getDisplayAdContentUri(String listingId)
    {
        return Uri.parse(DISPLAY_AD_CONTENT_URI.toString().replace("#", listingId));
    }
    
    public static class ListingImagesColumns implements BaseColumns
    {
        public static final String LISTING_ID = "listingId";
        /**
         * The SQL column is named imageUri even though the constant is IMAGE_URL, so always refer
         * to it through this constant.
         */
        public static final String IMAGE_URL = "imageUri";
        public static final String TYPE = "type";
    }
}
