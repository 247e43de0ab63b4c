/*
 * Builds the SQL for business search suggestions as one union of five SELECTs that all return the
 * same columns: an _ID, a type, a name, a location, two suggestion columns holding "name in
 * location", and an icon URI. History and favorite rows are split by whether their location starts
 * with the given location. The middle branch pairs categories whose search term equals the typed
 * term with either autocomplete cities or the typed location itself. buildQuery fills each
 * template with MessageFormat and passes the branch index as both type and icon selector. The
 * union is sorted by type, then by _ID descending, and capped at 50 rows.
 */
package com.ralbelor.model;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.ralbelor.R;
import com.ralbelor.model.AutocompleteLocationsTable.AutocompleteLocationsColumns;
import com.ralbelor.model.CategoriesTable.CategoriesColumns;
import com.ralbelor.model.FavoritesTable.FavoriteType;
import com.ralbelor.model.FavoritesTable.FavoritesColumns;

import java.text.MessageFormat;

/**
 * Implementation of the Business Search Suggestions query, which collects search suggestions over all Business search
 * tables (recent searches, favorite listings, and category autocompletions).
 */
public class BusinessSearchSuggestionsQuery extends ZlLocalDataTable {

    /**
     * Ends in the search framework's suggest-query path segment, the form of URI it uses when
     * asking a provider for suggestions.
     */
    public static final String PATH = "searchSuggestions/business/" + SearchManager.SUGGEST_URI_PATH_QUERY;
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    public static final TableData tableData = new TableData(TABLE_NAME, AUTHORITY, PATH, CONTENT_URI);

    // For reference, match priorities, with respect to current Location:
    // 0. history search for current Location
    // 1. favorite query for current Location
    // 2. autocomplete candidate and current Location
    // 3. favorite query for other Location
    // 4. history search for other Location

    public static final int TYPE_HISTORY_CURRENT_LOC = 0;
    public static final int TYPE_FAVORITES_CURRENT_LOC = 1;
    public static final int TYPE_AUTOCOMPLETE_CURRENT_LOC = 2;
    public static final int TYPE_FAVORITES_OTHER_LOC = 3;
    public static final int TYPE_HISTORY_OTHER_LOC = 4;

    /**
     * {1} and {2} are the escaped term and location. LIKE with a trailing % is a prefix match,
     * which SQLite compares case-insensitively for ASCII, so "piz" matches "Pizzeria". The
     * double-quoted values are read by SQLite as string literals here.
     */
    static final String WHERE_CURRENT_LOC =
            " WHERE " + BusinessSearchSuggestionsColumns.NAME + " LIKE \"{1}%\" " +
                    "AND " + BusinessSearchSuggestionsColumns.LOCATION + " LIKE \"{2}%\"";
    /**
     * Same name prefix as WHERE_CURRENT_LOC, but keeps only rows whose location does not start
     * with the given location, so the two never return the same row.
     */
    static final String WHERE_OTHER_LOC =
            " WHERE " + BusinessSearchSuggestionsColumns.NAME + " LIKE \"{1}%\" " +
                    "AND NOT " + BusinessSearchSuggestionsColumns.LOCATION + " LIKE \"{2}%\"";
    static final String WHERE_NAME_MATCH =
            " WHERE " + BusinessSearchSuggestionsColumns.NAME + " LIKE \"{1}%\"";
    static final String WHERE_CATEGORY_SEARCH_TERM_IS =
            "WHERE " + CategoriesColumns.SEARCH_TERM + " =\"{1}\"";

    /**
     * The branch index times 10000 plus ROWID keeps ids distinct across branches while ROWIDs stay
     * below 10000. For example, branch 4 with ROWID 17 gets 40017. {3} and {4} become the text and
     * intent-data suggestion columns, so the shown text and the intent data are the same "term in
     * location" string.
     */
    static final String HISTORY =
            "SELECT {0}*10000+ROWID AS " + BusinessSearchSuggestionsColumns._ID + ", " +
                    "{0} AS " + BusinessSearchSuggestionsColumns.TYPE + ", " +
                    "businessSearchTerm AS " + BusinessSearchSuggestionsColumns.NAME + ", " +
                    "businessLocation As " + BusinessSearchSuggestionsColumns.LOCATION + ", " +
                    "businessSearchTerm||\" in \"||businessLocation AS {3}, " +
                    "businessSearchTerm||\" in \"||businessLocation AS {4}, " +
                    "{5} AS " + BusinessSearchSuggestionsColumns.ICON +
            " FROM recentSearches";

    /**
     * The city range from "{2}" to "{2}z" acts as a prefix match under the city column's NOCASE
     * collation. For example, "Sea" pairs with "Seattle", since "Seattle" sorts between "Sea" and
     * "Seaz". The category search term must equal the typed term exactly.
     */
    static final String AUTO_COMPLETE =
            "SELECT {0}*10000+" + CategoriesTable.TABLE_NAME + ".ROWID AS " + BusinessSearchSuggestionsColumns._ID + ", " +
                    "{0} AS " + BusinessSearchSuggestionsColumns.TYPE + ", " +
                    CategoriesColumns.NAME + ", " + AutocompleteLocationsColumns.CITY + " AS " + BusinessSearchSuggestionsColumns.LOCATION + ", " +
                    CategoriesColumns.NAME+"||\" in \"||"+ AutocompleteLocationsColumns.CITY + " AS {3}, " +
                    CategoriesColumns.NAME+"||\" in \"||"+ AutocompleteLocationsColumns.CITY + " AS {4}, " +
                    "{5} AS " + BusinessSearchSuggestionsColumns.ICON +
            " FROM " + CategoriesTable.TABLE_NAME + " " +
                     "INNER JOIN " + AutocompleteLocationsTable.TABLE_NAME + " ON (" + AutocompleteLocationsColumns.CITY +" >= \"{2}\" AND " + AutocompleteLocationsColumns.CITY +"<=\"{2}z\")" +
            " WHERE " + CategoriesColumns.SEARCH_TERM +" =\"{1}\"";

    /**
     * No join here: the typed location is copied as the location of every category row whose
     * search term matches.
     */
    static final String AUTO_COMPLETE_HARDCODED_LOC =
            "SELECT {0}*10000+ROWID AS " + BusinessSearchSuggestionsColumns._ID + ", " +
                    "{0} AS " + BusinessSearchSuggestionsColumns.TYPE + ", " +
                    CategoriesColumns.NAME + ", \"{2}\" AS " + BusinessSearchSuggestionsColumns.LOCATION + ", " +
                    CategoriesColumns.NAME+"||\" in \"||\"{2}\" AS {3}, " +
                    CategoriesColumns.NAME+"||\" in \"||\"{2}\" AS {4}, " +
                    "{5} AS " + BusinessSearchSuggestionsColumns.ICON +
            " FROM " + CategoriesTable.TABLE_NAME +
            " WHERE " + CategoriesColumns.SEARCH_TERM + " =\"{1}\"";

    /**
     * Only favorites of type Listing join to listings, by uniqueId against listingId. Location is
     * "city, state", so the WHERE prefix tests below compare against that combined form.
     */
    static final String FAVORITES =
            "SELECT DISTINCT {0}*10000+listings.ROWID AS " + BusinessSearchSuggestionsColumns._ID + ", " +
                    "{0} AS " + BusinessSearchSuggestionsColumns.TYPE + ", " +
                    "name, " +
                    "city||\", \"||state AS " + BusinessSearchSuggestionsColumns.LOCATION + ", " +
                    "name||\" in \"||city||\", \"||state AS {3}, " +
                    "name||\" in \"||city||\", \"||state AS {4}, " +
                    "{5} AS " + BusinessSearchSuggestionsColumns.ICON +
            " FROM listings " +
                     "INNER JOIN " + FavoritesTable.TABLE_NAME + " ON " + FavoritesColumns.UNIQUE_ID + "=listingId" +
                                                                    " AND " + FavoritesTable.TABLE_NAME +"."+ FavoritesColumns.TYPE +"=\""+ FavoriteType.Listing.name() +"\"";


    public static String buildQuery(Context context, String searchTerm, String location, boolean useRealLocation) {
        // Index i becomes the row type and the icon choice, so this order must match the TYPE
        // constants 0 to 4.
        String[] queries = new String[] {
                HISTORY + WHERE_CURRENT_LOC,
                FAVORITES + WHERE_CURRENT_LOC,
                useRealLocation ? AUTO_COMPLETE : AUTO_COMPLETE_HARDCODED_LOC,
                FAVORITES + WHERE_OTHER_LOC,
                HISTORY + WHERE_OTHER_LOC };

        String safeSearchTerm = escapeQuotes(searchTerm);
        String safeLocation = escapeQuotes(location);
        for (int i = 0; i < queries.length; i++) {
            // Arguments go in as given, and MessageFormat only gives single quotes a special
            // meaning in the pattern, where these templates have none. i is formatted as a
            // single-digit number.
            queries[i] = MessageFormat.format(queries[i], i, safeSearchTerm, safeLocation, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA, getIconId(context, i));
        }

        // Joins the five SELECTs with a union, then adds ORDER BY type, _ID DESC and LIMIT 50.
        // Within a type, higher ROWIDs therefore come first.
        String query = new SQLiteQueryBuilder().buildUnionQuery(queries, BusinessSearchSuggestionsColumns.TYPE+","+BusinessSearchSuggestionsColumns._ID+" DESC", "50");
        return query;
    }

    // User text is placed inside double-quoted SQL strings, so embedded double quotes are doubled.
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("\"", "\"\"");
    }

    private static String getIconId(Context context, int matchCode) {
        String iconUrlPattern = ContentResolver.SCHEME_ANDROID_RESOURCE + "://"+ context.getPackageName() +"/";
        String iconUrl = "";
        switch (matchCode) {
            case TYPE_HISTORY_CURRENT_LOC:     iconUrl = iconUrlPattern + R.drawable.ic_suggestion_hist_curloc;
                                               break;
            case TYPE_FAVORITES_CURRENT_LOC:   iconUrl = iconUrlPattern + R.drawable.ic_suggestion_fav_curloc;
                                               break;
            case TYPE_AUTOCOMPLETE_CURRENT_LOC:iconUrl = iconUrlPattern + R.drawable.ic_suggestion_business_catg_curloc;
                                               break;
            case TYPE_FAVORITES_OTHER_LOC:     iconUrl = iconUrlPattern + R.drawable.ic_suggestion_fav_otherloc;
                                               break;
            case TYPE_HISTORY_OTHER_LOC:       iconUrl = iconUrlPattern + R.drawable.ic_suggestion_hist_otherloc;
                                               break;
        }
        // Wrapped in double quotes so it drops into the SELECT as a string literal. A code outside
        // 0 to 4 yields an empty literal.
        return "\""+ iconUrl +"\"";
    }

    /**
     * BusinessSearchSuggestions columns
     */
    public static final class BusinessSearchSuggestionsColumns implements BaseColumns {

        public static final String TYPE = "type";
        public static final String NAME = "name";
        public static final String LOCATION = "location";
        /**
         * Mapping the icon column to the search framework's icon column makes each suggestion row
         * display its icon.
         */
        public static final String ICON = SearchManager.SUGGEST_COLUMN_ICON_1;
    }

}
