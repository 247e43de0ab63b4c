/*
 * Turns one traffic camera from a search into ContentValues keyed by column name, ready to store
 * as a row. Width and height are kept next to the image URL.
 */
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
        ContentValues values = new ContentValues();

        // The camera's id field is stored under the webcamId key.
        values.put("webcamId", id);
        values.put("name", name);
        values.put("source", source);
        values.put("url", url);
        values.put("width", width);
        values.put("height", height);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("city", city);
        values.put("state", state);

        return values;
    }

}
