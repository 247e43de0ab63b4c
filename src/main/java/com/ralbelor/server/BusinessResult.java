/*
 * Holds one parsed business listing and flattens its scalar fields into ContentValues for
 * insertion. The three nested lists, along with displayAdUrl, are public so callers can fill them,
 * but getContentValues does not write any of them.
 */
package com.ralbelor.server;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

public class BusinessResult implements SearchResult {

    public String listingId;
    public String pageUrl;
    public String name;
    public String phone;
    public String tollFree;
    public String address;
    public String city;
    public String state;
    public String zipCode;
    public String url;
    public String email;
    public String logoUrl;
    public String displayAdUrl;
    public String enticerLine;
    /**
     * Stored as a double; it is written out by getContentValues like latitude and longitude.
     */
    public double latitude;
    public double longitude;
    public double distance;
    public String videoUrl;
    public String profile;
    public String hours;
    public String paymentMethod;
    public String productOrService;
    public String brands;
    /**
     * Starts as an empty list rather than null, so callers can add items directly.
     */
    public List<ListingImageResult> allImages = new ArrayList<ListingImageResult>();
    public List<RecommendationResult> recommendations = new ArrayList<RecommendationResult>();
    public List<DealResult> deals = new ArrayList<DealResult>();

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        // Each key must match a column name in the table that receives these values; a null string
        // field is put as an SQL NULL.
        values.put("listingId", listingId);
        values.put("pageUrl", pageUrl);
        values.put("name", name);
        values.put("phone", phone);
        values.put("tollFree", tollFree);
        values.put("address", address);
        values.put("city", city);
        values.put("state", state);
        values.put("zipCode", zipCode);
        values.put("url", url);
        values.put("email", email);
        values.put("logoUrl", logoUrl);
        values.put("enticerLine", enticerLine);
        // The three doubles are boxed and stored as REAL values.
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("distance", distance);
        values.put("videoUrl", videoUrl);
        values.put("profile", profile);
        // The field is named hours, but its value is stored under the key "openPeriod".
        values.put("openPeriod", hours);
        values.put("paymentMethod", paymentMethod);
        values.put("productOrService", productOrService);
        // The field is named brands, but its value is stored under the key "brandList".
        values.put("brandList", brands);

        return values;
    }

}
