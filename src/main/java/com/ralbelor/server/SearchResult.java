/*
 * Contract for search result types: each supplies its data as ContentValues.
 */
package com.ralbelor.server;

import android.content.ContentValues;

public interface SearchResult {
    ContentValues getContentValues();
}
