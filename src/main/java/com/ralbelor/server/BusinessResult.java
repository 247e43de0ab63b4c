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
    public double latitude;
    public double longitude;
    public double distance;
    public String videoUrl;
    public String profile;
    public String hours;
    public String paymentMethod;
    public String productOrService;
    public String brands;
    public List<ListingImageResult> allImages = new ArrayList<ListingImageResult>();
    public List<RecommendationResult> recommendations = new ArrayList<RecommendationResult>();
    public List<DealResult> deals = new ArrayList<DealResult>();

    @Override
    public ContentValues getContentValues() {
        ContentValues cookie = new ContentValues();

        cookie.put("listingId", listingId);
        cookie.put("pageUrl", pageUrl);
        cookie.put("name", name);
        cookie.put("phone", phone);
        cookie.put("tollFree", tollFree);
        cookie.put("address", address);
        cookie.put("city", city);
        cookie.put("state", state);
        cookie.put("zipCode", zipCode);
        cookie.put("url", url);
        cookie.put("email", email);
        cookie.put("logoUrl", logoUrl);
        cookie.put("enticerLine", enticerLine);
        cookie.put("latitude", latitude);
        cookie.put("longitude", longitude);
        cookie.put("distance", distance);
        cookie.put("videoUrl", videoUrl);
        cookie.put("profile", profile);
        cookie.put("openPeriod", hours);
        cookie.put("paymentMethod", paymentMethod);
        cookie.put("productOrService", productOrService);
        cookie.put("brandList", brands);

        return cookie;
    }

}
