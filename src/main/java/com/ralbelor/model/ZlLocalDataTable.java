package com.ralbelor.model;

/**
 * Any tables with data that cannot be deleted without serious consequences.
 * (such as favorites, photo index, clipings)
 */
public abstract class ZlLocalDataTable extends ZlTable {
    /**
     * Hides ZlTable.AUTHORITY; local-data subclasses build their URIs from this value.
     */
    public static final String AUTHORITY = ZlContentProvider.AUTHORITY_LOCAL_DATA;
}
