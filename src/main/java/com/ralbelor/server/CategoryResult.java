/*
 * Holds one category suggestion and maps its code, count and name to ContentValues keys.
 */
package com.ralbelor.server;

import android.content.ContentValues;

public class CategoryResult implements SearchResult {

    public String categoryCode;
    public int categoryCount;
    public String categoryName;

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("code", categoryCode);
        // The int count is boxed to an Integer value.
        values.put("count", categoryCount);
        values.put("name", categoryName);

        return values;
    }
}
