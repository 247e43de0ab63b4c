/*
 * Provides business-listing points of interest by passing name, coordinates and optional id,
 * description and URL to Poi.
 */
package com.ralbelor.model;

import com.ralbelor.base.Poi;

/** A POI for a business listing. */
public class Listing extends Poi {

    public Listing(String name, double lat, double lng) {
        // Passes an empty unique id when none is given.
        this("", name, lat, lng);
    }

    public Listing(String uniqueID, String name, double lat, double lng) {
        super(uniqueID, name, lat, lng);
    }

    /**
     * Argument order differs from the four-argument constructor, with the id after the
     * coordinates.
     */
    public Listing(String name, double lat, double lng, String uniqueID, String description, String url) {
        super(name, lat, lng, uniqueID, description, url);
    }
}
