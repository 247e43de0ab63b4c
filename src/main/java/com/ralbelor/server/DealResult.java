package com.ralbelor.server;

import android.content.ContentValues;

public class DealResult implements SearchResult {

    public String listingId;
    public String title;
    public String description;
    public String expiration;
    public String imageUrl;

    @Override
    public ContentValues getContentValues() {
        ContentValues cookie = new ContentValues();

        cookie.put("listingId", listingId);
        cookie.put("title", title);
        cookie.put("description", description);
        cookie.put("expiration", expiration);
        cookie.put("imageUrl", imageUrl);

        return cookie;
    }

}
