package com.ralbelor.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.ralbelor.R;
import com.ralbelor.base.util.StringUtils;
import com.ralbelor.model.RecentSearchesTable;
import com.ralbelor.model.RecentSearchesTable.RecentSearchesColumns;

import java.util.Arrays;
import java.util.List;

/**
 * The business and the location of a business search, as typed ("pizza in Boston") or given apart.
 */
public class BusinessSearchTerms {

    private String mBusiness;
    private String mLocation;
    private String mHeadingId;

    /**
     * Splits the query on its last whole word found in R.array.prepositions:
     * the words before it are the business, the words after it the location.
     */
    public BusinessSearchTerms(Context context, String query) {
        // Only the query word is lowercased before the lookup, so entries in the array must be
        // lower case to match.
        List<String> prepositions = Arrays.asList(context.getResources().getStringArray(R.array.prepositions));
        // Runs of whitespace count as one separator. A null query throws here.
        List<String> words = Arrays.asList(query.trim().split("\\s+"));
        int split = words.size();
        // Scanning from the end takes the last preposition. The loop stops at 1, so a first word
        // is never taken as the preposition. If "in" is listed, "in Boston" is all business.
        for (int i = words.size() - 1; i > 0; i--) {
            if (prepositions.contains(words.get(i).toLowerCase())) {
                split = i;
                break;
            }
        }
        mBusiness = TextUtils.join(" ", words.subList(0, split));
        // With no preposition, split equals the word count and the location is empty. If "in" is
        // listed, "pizza in Boston" gives "pizza" and "Boston", and "pizza in" gives an empty
        // location.
        mLocation = split < words.size() ? TextUtils.join(" ", words.subList(split + 1, words.size())) : "";
    }

    /** location may be null. */
    public BusinessSearchTerms(Context context, String business, String location) {
        // Stored as given, with no trimming or splitting.
        mBusiness = business;
        mLocation = location;
    }

    public boolean hasBusiness() {
        return !StringUtils.isNullOrEmptyOrSpace(mBusiness);
    }

    public boolean hasLocation() {
        return !StringUtils.isNullOrEmptyOrSpace(mLocation);
    }

    public boolean hasBoth() {
        return hasBusiness() && hasLocation();
    }

    public String getBusiness() {
        return mBusiness;
    }

    public String getLocation() {
        return mLocation;
    }

    public void updateBusiness(String business) {
        mBusiness = business;
    }

    public void updateLocation(String location) {
        mLocation = location;
    }

    /** The terms joined back as "business in location", which the first constructor splits again. */
    public String getSearchQuery() {
        return mBusiness + " in " + mLocation;
    }

    public String getHeadingId() {
        return mHeadingId;
    }

    public void setHeadingId(String headingId) {
        mHeadingId = headingId;
    }

    /** Adds the business and location to the recent searches unless they are there already. */
    public void saveToHistory(Context context) {
        // Only a pair with both terms non-blank is saved.
        if (hasBoth()) {
            String[] projection = new String[] {
                RecentSearchesColumns._ID,
                RecentSearchesColumns.BUSINESS_SEARCH_TERM,
                RecentSearchesColumns.BUSINESS_LOCATION};
            String selection = RecentSearchesColumns.BUSINESS_SEARCH_TERM + " = ? AND " +
                               RecentSearchesColumns.BUSINESS_LOCATION + " = ?";
            String[] args = new String[] {mBusiness, mLocation};

            CursorLoader cl = new CursorLoader(context, RecentSearchesTable.CONTENT_URI, projection, selection, args, null);
            // This runs the query on the calling thread and blocks until it returns.
            Cursor cursor = cl.loadInBackground();

            // A null cursor counts as no match, so the pair is inserted.
            if (cursor == null || cursor.getCount() <= 0) {
                ContentValues values = new ContentValues();
                values.put(RecentSearchesColumns.BUSINESS_SEARCH_TERM, mBusiness);
                values.put(RecentSearchesColumns.BUSINESS_LOCATION, mLocation);
                context.getContentResolver().insert(RecentSearchesTable.CONTENT_URI, values);
            }
            // The cursor is closed whether or not a row was inserted.
            if (cursor != null) cursor.close();
        }
    }
}
