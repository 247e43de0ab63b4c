package com.ralbelor.model;

/**
 * Any tables with data that can be deleted without loss of functionality should extend this class.
 */
public abstract class ZlCacheTable extends ZlTable {
    /**
     * Hides ZlTable.AUTHORITY; cache subclasses build their URIs from this value.
     */
    public static final String AUTHORITY = ZlContentProvider.AUTHORITY_CACHE;
}
