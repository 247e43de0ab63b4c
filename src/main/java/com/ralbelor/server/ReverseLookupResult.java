/*
 * Turns one reverse-lookup match into ContentValues keyed by column name, ready to store as a row.
 * The listing type is kept with the listing id, so a stored row records what kind of listing the
 * id points to.
 */
package com.ralbelor.server;

import android.content.ContentValues;

public class ReverseLookupResult implements SearchResult {

    public String listingType;
    public String listingId;
    public String name;
    public String address;
    public String city;
    public String state;
    public String zipCode;
    public double latitude;
    public double longitude;

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("listingType", listingType);
        values.put("listingId", listingId);
        values.put("name", name);
        values.put("address", address);
        values.put("city", city);
        values.put("state", state);
        values.put("zipCode", zipCode);
        // Coordinates are primitives, so a match without them is stored as 0.0 rather than null.
        values.put("latitude", latitude);
        values.put("longitude", longitude);

        return values;
    }

}
