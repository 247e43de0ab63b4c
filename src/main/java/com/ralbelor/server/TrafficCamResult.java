package com.ralbelor.server;

import android.content.ContentValues;

public class TrafficCamResult implements SearchResult {

    public String id;
    public String name;
    public String source;
    public String url;
    public double width;
    public double height;
    public double latitude;
    public double longitude;
    public String city;
    public String state;

    @Override
    public ContentValues getContentValues() {
        ContentValues cookie = new ContentValues();

        cookie.put("webcamId", id);
        cookie.put("name", name);
        cookie.put("source", source);
        cookie.put("url", url);
        cookie.put("width", width);
        cookie.put("height", height);
        cookie.put("latitude", latitude);
        cookie.put("longitude", longitude);
        cookie.put("city", city);
        cookie.put("state", state);

        return cookie;
    }

}
