/*
 * Holds one deal and maps its five string fields to same-named ContentValues keys.
 */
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
        ContentValues values = new ContentValues();

        // Uses the same "listingId" key that BusinessResult.getContentValues writes.
        values.put("listingId", listingId);
        values.put("title", title);
        values.put("description", description);
        values.put("expiration", expiration);
        values.put("imageUrl", imageUrl);

        return values;
    }

}
