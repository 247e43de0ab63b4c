/*
 * Public mutable holder that bundles a table name with the authority, path and content URI used to
 * reach it, plus an optional extra selection condition.
 */
package com.ralbelor.model;

import android.net.Uri;

public class TableData {

    /* Url items */
    public String authority;
    public String path;
    public Uri contentUri;

    /* Database items */
    public String tableName;
    public String extraCondition;

    public TableData(String tableName, String authority, String path, Uri contentUri, String extraCondition) {
        this.tableName = tableName;
        this.authority = authority;
        this.path = path;
        this.contentUri = contentUri;
        this.extraCondition = extraCondition;
    }

    /**
     * Leaves extraCondition null for tables that need no extra selection.
     */
    public TableData(String tableName, String authority, String path, Uri contentUri) {
        this (tableName, authority, path, contentUri, null);
    }
}
