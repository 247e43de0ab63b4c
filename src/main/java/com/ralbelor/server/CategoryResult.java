package com.ralbelor.server;

import android.content.ContentValues;

public class CategoryResult implements SearchResult {

    public String categoryCode;
    public int categoryCount;
    public String categoryName;

    @Override
    public ContentValues getContentValues() {
        ContentValues cookie = new ContentValues();

        cookie.put("code", categoryCode);
        cookie.put("count", categoryCount);
        cookie.put("name", categoryName);

        return cookie;
    }
}
