package com.ralbelor.server;

import android.content.ContentValues;

public class PeopleResult implements SearchResult {

    public String listingId;
    public String firstName;
    public String lastName;
    public String phone;
    public String address;
    public String city;
    public String state;
    public String zipCode;
    public double latitude;
    public double longitude;

    @Override
    public ContentValues getContentValues() {
        ContentValues cookie = new ContentValues();

        // the listing id is the only id a person has
        cookie.put("personId", listingId);
        cookie.put("listingId", listingId);
        cookie.put("firstName", firstName);
        cookie.put("lastName", lastName);
        cookie.put("phone", phone);
        cookie.put("address", address);
        cookie.put("city", city);
        cookie.put("state", state);
        cookie.put("zipCode", zipCode);
        cookie.put("latitude", latitude);
        cookie.put("longitude", longitude);

        return cookie;
    }

}
