/*
 * Writes server search results into content-provider tables as they arrive. Each refresh method
 * picks a table URI and hands a ResultSet to doRefresh. doRefresh tags every row with the search's
 * term columns, deletes the previous rows for that search when the batch is its first page, and
 * bulk-inserts the new rows. Provider notifications are switched off through ZlContentProvider
 * during the writes and restored in a finally block, followed by a single notifyChange. Business
 * refreshes also write each listing's recommendations, images and deals.
 */
package com.ralbelor.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ralbelor.server.BusinessResult;
import com.ralbelor.server.CategoryResult;
import com.ralbelor.server.DealResult;
import com.ralbelor.server.ListingImageResult;
import com.ralbelor.server.PeopleResult;
import com.ralbelor.server.RecommendationResult;
import com.ralbelor.server.ResultSet;
import com.ralbelor.server.ReverseLookupResult;
import com.ralbelor.server.SearchParams;
import com.ralbelor.server.SearchResult;
import com.ralbelor.server.TrafficCamResult;

import java.util.List;

/**
 * A set of static methods used to update the database as search results arrive.
 */
public class DbRefresher {

    public static void refreshBusinessCache(Context context, ResultSet<BusinessResult> searchResults, boolean categorySearch) {
        // Listings are written first, then each listing's child rows.
        doRefresh(context, ListingsTable.CONTENT_URI, searchResults);
        for (BusinessResult busResult : searchResults.resultList) {
            refreshRecommendations(context, busResult, searchResults.params);
            // Images are keyed by listing-image parameters for that listing, not by the original
            // search parameters.
            refreshImages(context, busResult, new SearchParams.ListingImagesParams(context, busResult.listingId));
            refreshDeals(context, busResult, searchResults.params);
        }
    }
    public static void refreshRecommendations(Context context, BusinessResult result, SearchParams sp) {
        // Empty lists are skipped, so a listing with no recommendations keeps its earlier rows.
        if (result.recommendations.size() != 0) {
            // The start position is set to the default, so doRefresh treats the nested list as a
            // first page and replaces the rows matching these search terms.
            ResultSet<RecommendationResult> resultSet = new ResultSet<RecommendationResult>(sp, result.recommendations, result.recommendations.size(), SearchParams.DEFAULT_START_POSITION);
            Uri contentUri = ListingRecommendationsTable.getContentUriForListingId(result.listingId);
            doRefresh(context, contentUri, resultSet);
        }
    }
    private static void refreshImages(Context context, BusinessResult result, SearchParams sp) {
        if (result.allImages.size() != 0) {
            ResultSet<ListingImageResult> resultSet = new ResultSet<ListingImageResult>(sp, result.allImages, result.allImages.size(), SearchParams.DEFAULT_START_POSITION);
            Uri contentUri = ListingImagesTable.GENERIC_CONTENT_URI;
            doRefresh(context, contentUri, resultSet);
        }
    }
    private static void refreshDeals(Context context, BusinessResult result, SearchParams sp) {
        if (result.deals.size() != 0) {
            ResultSet<DealResult> resultSet = new ResultSet<DealResult>(sp, result.deals, result.deals.size(), SearchParams.DEFAULT_START_POSITION);
            Uri contentUri = ListingDealsTable.getContentUriForListingId(result.listingId);
            doRefresh(context, contentUri, resultSet);
        }
    }
    public static void refreshPeopleCache(Context context, ResultSet<PeopleResult> searchResults) {
        doRefresh(context, PeopleTable.CONTENT_URI, searchResults);
    }
    public static void refreshReverseLookupCache(Context context, ResultSet<ReverseLookupResult> searchResults) {
        doRefresh(context, ReverseLookupsTable.CONTENT_URI, searchResults);
    }
    public static void refreshTrafficCamCache(Context context, ResultSet<TrafficCamResult> searchResults) {
        doRefresh(context, TrafficCamsTable.CONTENT_URI, searchResults);
    }
    public static void refreshCategoryCache(Context context, ResultSet<CategoryResult> searchResults) {
        doRefresh(context, CategoriesTable.CONTENT_URI, searchResults);
    }

    @SuppressWarnings("rawtypes")
    private static <T extends SearchResult> void doRefresh(Context context, Uri contentUri, ResultSet<T> searchResults) {
        // A null result set writes nothing and sends no notification.
        if (searchResults == null) return;
        ContentResolver cr = context.getContentResolver();
        // Selects the rows stored for this search, and is used as the delete filter for first
        // pages.
        String selectById = searchResults.createSelectSearchTermsString();

        List<T> newResults = searchResults.resultList;
        ContentValues searchTermsCv = searchResults.createSearchTermsContentValues();
        ContentValues[] contentValues = new ContentValues[newResults.size()];
        for (int i = 0; i < newResults.size(); i++) {
            T result = newResults.get(i);
            ContentValues resultValues = result.getContentValues();
            // The search-term columns are added after the result's own values, so they override
            // any key with the same name.
            resultValues.putAll(searchTermsCv);
            contentValues[i] = resultValues;
        }

        try {
            ZlContentProvider.disableNotification();
            // if this is the first new batch of this search, delete the old ones
            if (searchResults.startPosition == SearchParams.DEFAULT_START_POSITION) {
                cr.delete(contentUri, selectById, null);
            }
            // insert the new ones into the db
            cr.bulkInsert(contentUri, contentValues);
        } finally {
            // Runs even if delete or insert throws, so notifications are never left off.
            ZlContentProvider.enableNotification();
            // Update any Cursors that are based on this same query, sending only one update
            cr.notifyChange(contentUri, null);
        }
    }

}
