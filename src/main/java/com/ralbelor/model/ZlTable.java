package com.ralbelor.model;

import android.net.Uri;

/**
 * Each class implementing this must have the following members: TABLE_NAME,
 * AUTHORITY, PATH, sqlCreateTable, CONTENT_URI
 */
public abstract class ZlTable {
    /**
     * Static fields are hidden, not overridden, so each subclass must declare its own.
     */
    public static String TABLE_NAME = "";
    public static String AUTHORITY = "";
    public static String PATH = "";
    public static Uri CONTENT_URI = Uri.parse("");
}
