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
        ContentValues cookie = new ContentValues();

        cookie.put("listingType", listingType);
        cookie.put("listingId", listingId);
        cookie.put("name", name);
        cookie.put("address", address);
        cookie.put("city", city);
        cookie.put("state", state);
        cookie.put("zipCode", zipCode);
        cookie.put("latitude", latitude);
        cookie.put("longitude", longitude);

        return cookie;
    }

}
