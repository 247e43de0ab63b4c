/*
 * Turns one person from a people search into ContentValues keyed by column name, ready to store as
 * a row. Strings left unset are put as null. Unset coordinates go in as 0.0.
 */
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
        ContentValues values = new ContentValues();

        // the listing id is the only id a person has
        values.put("personId", listingId);
        values.put("listingId", listingId);
        values.put("firstName", firstName);
        values.put("lastName", lastName);
        values.put("phone", phone);
        values.put("address", address);
        values.put("city", city);
        values.put("state", state);
        values.put("zipCode", zipCode);
        values.put("latitude", latitude);
        values.put("longitude", longitude);

        return values;
    }

}
