/*
 * Builds the SQL for phone-number suggestions drawn from the recentSearches history and exposes it
 * under a search-suggestion content URI. The query has one "?" placeholder for the LIKE pattern,
 * so the caller must bind exactly one selection argument, and that argument holds the whole
 * pattern, including any % wildcard.
 */
package com.ralbelor.model;

import android.app.SearchManager;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.ralbelor.model.RecentSearchesTable.RecentSearchesColumns;

public class ReverseLookupSuggestionsQuery extends ZlLocalDataTable
{
    public static final String PATH = "searchSuggestions/reverselookup/" + SearchManager.SUGGEST_URI_PATH_QUERY;
    
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    
    public static final TableData tableData =  new TableData(TABLE_NAME, AUTHORITY, PATH, CONTENT_URI);

    public static String buildQuery(String number)
    {
        String queryHist = 
            "SELECT ROWID AS " + BaseColumns._ID + ", " +
            RecentSearchesColumns.REVERSE_PHONE_NUMBER + " AS number" +
            " FROM " + RecentSearchesTable.TABLE_NAME +
            " WHERE number LIKE ?";
        
        
        String []queries = {queryHist};

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // A union of a single query only adds the limit of 50; with no sort order given, rows come
        // back in no defined order.
        String query = builder.buildUnionQuery(queries, null, "50");
        
        return query;
    }
    
    public static final class ReverseLookupSuggestionsColumns implements BaseColumns
    {
        public static final String NUMBER = "number";
    }
}
