/*
 * Search kinds, each carrying an endpoint fragment that ends in '?' so query parameters can follow
 * it directly.
 */
package com.ralbelor.server;

public enum SearchType {
    BusinessSearch("BusinessSearch.json?"),
    PeopleSearch("PeopleSearch.json?"),
    ReverseLookup("PhoneSearch.json?"),
    CategorySearch("CategorySearch.json?"),
    TrafficCamSearch("WebcamSearch.json?");

    public final String urlComponent;

    private SearchType(String urlComp) {
        urlComponent = urlComp;
    }
}
