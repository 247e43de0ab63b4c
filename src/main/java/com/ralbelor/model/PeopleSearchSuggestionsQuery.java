/*
 * Builds the raw SQL for people-search suggestions from two sources: the recentSearches history
 * and people rows marked as favorites. buildQuery chooses its WHERE clauses by which name fields
 * are filled and makes four sub-selects: history in the searched location, favorites in it,
 * favorites elsewhere and history elsewhere. It fills each sub-select's MessageFormat slots with
 * its array index, the quote-escaped inputs and an icon URI. It then unions the four under one
 * sort order and a limit of 50. Each sub-select's index is its TYPE_* value, so the array order
 * and the constants must stay aligned.
 */
package com.ralbelor.model;

import android.app.SearchManager;
import android.content.Context;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.ralbelor.R;
import com.ralbelor.base.util.StringUtils;
import com.ralbelor.model.PeopleTable.PeopleColumns;
import com.ralbelor.model.RecentSearchesTable.RecentSearchesColumns;

import java.text.MessageFormat;

public class PeopleSearchSuggestionsQuery extends ZlLocalDataTable
{
    /**
     * Values 0 to 3 equal the positions of the sub-selects in buildQuery's arrays and also serve
     * as the first sort key, so results come back grouped in this order.
     */
    public static final int TYPE_HISTORY_CURRENT_LOC = 0;
    public static final int TYPE_FAVORITES_CURRENT_LOC = 1;
    public static final int TYPE_FAVORITES_OTHER_LOC = 2;
    public static final int TYPE_HISTORY_OTHER_LOC = 3;
    
    public static final String PATH = "searchSuggestions/people/" + SearchManager.SUGGEST_URI_PATH_QUERY;
    
    /**
     * The _id is type*10000+ROWID, which keeps ids distinct across the union. For example, type 2
     * with ROWID 7 gives 20007; a ROWID above 9999 would reach the next type's range.
     */
    private static final String PPL_HIST_SEL =
            "SELECT {0}*10000+ROWID AS " + BaseColumns._ID + ", {0} AS type, " +
                    RecentSearchesColumns.PERSON_FIRST_NAME + " AS firstname, " +
                    RecentSearchesColumns.PERSON_LAST_NAME + " AS lastname, " +
                    RecentSearchesColumns.PERSON_CITY + " As location, " +
                    "{4} AS suggest_icon_1 FROM " + RecentSearchesTable.TABLE_NAME;
    
    /**
     * The inner join keeps only people whose PERSON_ID matches a favorites row of type Person, and
     * DISTINCT removes duplicate suggestion rows. The id uses people.ROWID, qualified with the
     * table name because the join brings in two tables.
     */
    static final String PPL_FAV_SEL =
            "SELECT DISTINCT {0}*10000+" + PeopleTable.TABLE_NAME + ".ROWID AS " + BaseColumns._ID + ", {0} AS type, " +
                    PeopleColumns.FIRST_NAME + " AS firstname, " +
                    PeopleColumns.LAST_NAME + " AS lastname, " + 
                    PeopleColumns.CITY + " As location, " +
                    "{4} AS suggest_icon_1 FROM " + PeopleTable.TABLE_NAME + " INNER JOIN favorites" +
                    " ON uniqueId=" + PeopleColumns.PERSON_ID +
                    " AND favorites.type=\"" + FavoritesTable.FavoriteType.Person.name() + "\"";

    /**
     * These filters refer to the SELECT aliases, which SQLite allows in WHERE clauses, and "{1}%"
     * makes this a prefix match on the first name.
     */
    private static final String WHERE_FIRST = "firstname LIKE \"{1}%\"";
    private static final String WHERE_LAST = "lastname LIKE \"{2}%\"";
    private static final String WHERE_LOCATION_LIKE = "location LIKE \"{3}%\"";
    /**
     * Matches rows whose location does not start with the searched location; these feed the
     * other-location types 2 and 3.
     */
    private static final String WHERE_LOCATION_NOT_LIKE = "NOT " + WHERE_LOCATION_LIKE;
    
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    
    public static final TableData tableData =  new TableData(TABLE_NAME, AUTHORITY, PATH, CONTENT_URI);
    
    public static String buildQuery(Context context, String first, String last, String location)
    {
        String []queries = null;
        
        // When the first name is blank, only the last name and location filter. This branch also
        // runs when both names are blank, and then lastname LIKE "%" matches any non-null last
        // name.
        if(StringUtils.isNullOrEmptyOrSpace(first))
        {
            queries = new String[]
                {
                    PPL_HIST_SEL + " WHERE " + WHERE_LAST + " AND " + WHERE_LOCATION_LIKE,
                    PPL_FAV_SEL + " WHERE " + WHERE_LAST + " AND " + WHERE_LOCATION_LIKE,
                    PPL_FAV_SEL + " WHERE " + WHERE_LAST + " AND " + WHERE_LOCATION_NOT_LIKE,
                    PPL_HIST_SEL + " WHERE " + WHERE_LAST + " AND " + WHERE_LOCATION_NOT_LIKE,  
                };
        }
        else if(StringUtils.isNullOrEmptyOrSpace(last))
        {
            queries = new String[]
                {
                    PPL_HIST_SEL + " WHERE " + WHERE_FIRST + " AND " + WHERE_LOCATION_LIKE,
                    PPL_FAV_SEL + " WHERE " + WHERE_FIRST + " AND " + WHERE_LOCATION_LIKE,
                    PPL_FAV_SEL + " WHERE " + WHERE_FIRST + " AND " + WHERE_LOCATION_NOT_LIKE,
                    PPL_HIST_SEL + " WHERE " + WHERE_FIRST + " AND " + WHERE_LOCATION_NOT_LIKE
                };
        }
        else
        {
            queries = new String[]
                {
                    PPL_HIST_SEL + " WHERE " + WHERE_FIRST + " AND " + WHERE_LAST + " AND " + WHERE_LOCATION_LIKE,
                    PPL_FAV_SEL + " WHERE " + WHERE_FIRST + " AND " + WHERE_LAST + " AND " + WHERE_LOCATION_LIKE,
                    PPL_FAV_SEL + " WHERE " + WHERE_FIRST + " AND " + WHERE_LAST + " AND " + WHERE_LOCATION_NOT_LIKE,
                    PPL_HIST_SEL + " WHERE " + WHERE_FIRST + " AND " + WHERE_LAST + " AND " + WHERE_LOCATION_NOT_LIKE
                };
        }
        
        //Add the {0} for Type, {1} for first, {2} for last, {3} for location, {4} for icon
        for (int i = 0; i < queries.length; i++)
            queries[i] = MessageFormat.format(queries[i], i, escapeQuotes(first), escapeQuotes(last),
                    escapeQuotes(location), getIconId(context, i));

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Sorts by type ascending, then by _id descending, so within each type the highest ROWID
        // comes first. The limit of 50 caps the whole union, not each part.
        String query = builder.buildUnionQuery(queries, PeopleSearchSuggestionsColumns.TYPE + "," + BaseColumns._ID + " DESC", "50");
        
        return query;
    }
    
    // Doubles double quotes so the value stays inside its quoted SQL literal
    private static String escapeQuotes(String value)
    {
        // A null value is returned unchanged as null.
        return value == null ? null : value.replace("\"", "\"\"");
    }
    
    private static String getIconId(Context context, int id)
    {
        String base = "android.resource://" + context.getPackageName() + "/";
        String resourceId = null;
        
        switch(id)
        {
            case TYPE_HISTORY_CURRENT_LOC:
                resourceId = base + R.drawable.ic_suggestion_hist_curloc;
            break;
            
            case TYPE_FAVORITES_CURRENT_LOC:
                resourceId = base + R.drawable.ic_suggestion_fav_curloc;
            break;
            
            case TYPE_FAVORITES_OTHER_LOC:
                resourceId = base + R.drawable.ic_suggestion_fav_otherloc;  
            break;
            
            case TYPE_HISTORY_OTHER_LOC:
                resourceId = base + R.drawable.ic_suggestion_hist_otherloc;
            break;
            default:
                resourceId = "";
        }
        
        return "\"" + resourceId + "\"";
    }
    
    public static final class PeopleSearchSuggestionsColumns implements BaseColumns
    {
        public static final String TYPE = "type";
        public static final String FIRST_NAME = "firstname";
        public static final String LAST_NAME = "lastname";
        public static final String LOCATION = "location";
        public static final String ICON = "suggest_icon_1";
    }
}
