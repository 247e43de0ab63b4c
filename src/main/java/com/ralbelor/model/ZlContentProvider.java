/*
 * Exposes the app's SQLite database to content resolvers, with URIs registered under each
 * request's own authority. Each URI maps to a RequestType whose ordinal doubles as the UriMatcher
 * code, and whose table data supplies the table name, base URI, path and extra filter. insert,
 * query, update and delete resolve the request and narrow the selection by a row id, a listing id
 * or a favorites join taken from the URI. They then run against the database from the nested
 * DatabaseHelper, which creates the schema and preloads rows from CSV resources. The three
 * suggestion requests instead build raw SQL from selection arguments, and business suggestions
 * also queue a server category search on a shared background thread. Change notifications are
 * skipped while a static switch is off or while the database is inside a transaction.
 */
package com.ralbelor.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.ralbelor.R;
import com.ralbelor.base.util.DbUtils;
import com.ralbelor.base.util.StringUtils;
import com.ralbelor.server.CategoryResult;
import com.ralbelor.server.ResultSet;
import com.ralbelor.server.ServerApi;
import com.ralbelor.util.BusinessSearchTerms;
import com.ralbelor.util.PreferenceHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;

public class ZlContentProvider extends ContentProvider {

    /**
     * When true, matcher paths take any text where a number was expected, listing ids are quoted
     * as SQL strings, and category refreshes call searchForCategory instead of
     * searchForCategoryFast.
     */
    public static final Boolean V3_FLAG = true;
    
    public static final Boolean USER_ENABLED_FLAG = false;
    
    /**
     * Changing this value makes DatabaseHelper.onUpgrade drop every table and rebuild it, so all
     * stored rows, favorites and recent searches included, are lost.
     */
    public static final int DATABASE_VERSION = 6;

    public static final String DATABASE_NAME = "ralbelor.db";

    /**
     * Message.what code the refresh handler reacts to; it also removes pending messages of this
     * code.
     */
    protected static final int MSG_REFRESH_BUSINESS_CATEGORY = 0;
    
    /**
     * Declared before the authority constants because static fields initialise in textual order
     * and initAuthority logs with this tag.
     */
    private static final String LOG_TAG = ZlContentProvider.class.getSimpleName();

    /**
     * initAuthority runs once per constant, so with the default authority the two values are
     * "com.ralbelor.cache" and "com.ralbelor.localdata".
     */
    public static final String AUTHORITY_CACHE = initAuthority() + ".cache";

    public static final String AUTHORITY_LOCAL_DATA = initAuthority() + ".localdata";

    /**
     * Static, so disabling it silences insert, update and delete notifications for every instance
     * of the provider until enableNotification is called; bulkInsert notifies regardless.
     */
    private static boolean sNotificationEnabled = true;
    
    public static void disableNotification() {
    	sNotificationEnabled = false;
    }
    
    public static void enableNotification() {
    	sNotificationEnabled = true;
    }
    
    /**
     * Null until the first business suggestion query starts the thread; it is only assigned inside
     * the synchronized refreshCategoriesCacheAsync.
     */
    static Handler sCacheRefreshingHandler;
    
    /**
     * Created when the class loads but started lazily, because a HandlerThread may only be started
     * once.
     */
    static HandlerThread sCacheRefreshingThread = new HandlerThread("cache refreshing in ZLContentProvider");

    /**
     * Built by the static block below from every RequestType; unmatched URIs yield NO_MATCH, which
     * is -1.
     */
    private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Reads the static CONTENT_AUTHORITY field of a class looked up by name through reflection, so
     * the authority can be set without a compile-time dependency on that class.
     */
    private static String initAuthority() {
        String txt = "com.ralbelor";
        try {
            Class<?> cls = ZlContentProvider.class.getClassLoader()
                    .loadClass("com.ralbelor.app.data.ZLContentProviderAuthority");
            Field f = cls.getDeclaredField("CONTENT_AUTHORITY");
            // Any of the caught lookup or access failures leaves txt at the default, so this
            // method never throws for those cases.
            txt = f.get(null).toString();
        } catch (ClassNotFoundException e) {
            
        } catch (NoSuchFieldException e) {
        
        } catch (IllegalArgumentException e) {
        
        } catch (IllegalAccessException e) {
        
        }
        Log.d(LOG_TAG, txt);
        return txt;
    }

    /**
     * Ordinal order matters: the matcher stores each ordinal as its code, so reordering constants
     * changes which code each URI returns.
     */
    private enum RequestType {
        LISTINGS(ListingsTable.tableData),
        LISTINGS_BY_ID(ListingsTable.ListingsTableById.tableData),
        LISTING_RECOMMENDATIONS(ListingRecommendationsTable.tableData),
        LISTING_MENUS(ListingImagesTable.menuTableData),
        LISTING_DISPLAY_AD(ListingImagesTable.displayAdTableData),
        LISTING_PHOTOS(ListingImagesTable.photoTableData),
        LISTING_IMAGES_GENERIC(ListingImagesTable.genericTableData),
        LISTING_DEALS(ListingDealsTable.tableData),
        PEOPLE(PeopleTable.tableData),
        PEOPLE_BY_ID(PeopleTable.PeopleTableById.tableData),
        REVERSE_LOOKUPS(ReverseLookupsTable.tableData),
        REVERSE_LOOKUPS_BY_ID(ReverseLookupsTable.ReverseLookupsTableById.tableData),
        TRAFFIC_CAMS(TrafficCamsTable.tableData),
        TRAFFIC_CAMS_CITIES(TrafficCamsTable.TrafficCamsTableCities.tableData),
        TRAFFIC_CAMS_BY_ID(TrafficCamsTable.TrafficCamsTableById.tableData),
        CATEGORIES(CategoriesTable.tableData),
        FAVORITES_GENERIC(FavoritesTable.genericTableData),
        FAVORITE_LISTINGS(FavoritesTable.favoriteListingsTableData),
        FAVORITE_PEOPLE(FavoritesTable.favoritePeopleTableData),
        FAVORITE_CAMS(FavoritesTable.favoriteCamsTableData),
        RECENT_SEARCHES(RecentSearchesTable.tableData),
        NEARBY_CATEGORIES(NearbyCategoriesTable.tableData),
        AUTOCOMPLETE_LOCATIONS(AutocompleteLocationsTable.tableData),
        TRAFFIC_CAM_STATES(TrafficCamStatesTable.tableData),
        BUSINESS_SEARCH_SUGGESTIONS(BusinessSearchSuggestionsQuery.tableData),
        PEOPLE_SEARCH_SUGGESTIONS(PeopleSearchSuggestionsQuery.tableData),
        REVERSE_LOOKUP_SUGGESTIONS(ReverseLookupSuggestionsQuery.tableData),;

        public String tableName;
        public Uri contentUri;
        public String authority;
        public String path;
        public String extraCondition;

        /**
         * Copies the table description once so callers read request fields instead of reaching
         * back into the table classes.
         */
        RequestType(TableData tableData) {
            tableName = tableData.tableName;
            contentUri = tableData.contentUri;
            authority = tableData.authority;
            path = tableData.path;
            extraCondition = tableData.extraCondition;
        }


        /**
         * Returns null for NO_MATCH (-1) or any code outside the enum, which callers turn into
         * IllegalArgumentException.
         */
        public static RequestType getFromUri(Uri uri) {
            int requestOrdinal = sUriMatcher.match(uri);
            RequestType[] values = values();
            return (requestOrdinal < values.length && requestOrdinal >= 0) ? values()[requestOrdinal] : null;
        }
    }

    static {
        // Generate UriMatcher from the RequestTypes. Matcher will return
        // the request type from the enum list.
        for (RequestType request : RequestType.values()) {
        	// UriMatcher treats "#" as digits only and "*" as any text, so under V3_FLAG a path
        	// such as listings/# also accepts non-numeric ids.
        	String requestPath = request.path;
        	if (V3_FLAG) {
        		requestPath = request.path.replace("#", "*");
        	}
            // Using the ordinal as the match code lets getFromUri index straight into values().
            sUriMatcher.addURI(request.authority, requestPath, request.ordinal());
        }
    }

    static class DatabaseHelper extends SQLiteOpenHelper {

        private final Context mContext;


        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        /**
         * Synchronized together with the base class so two threads do not both attempt the
         * recovery below.
         */
        @Override
        public synchronized SQLiteDatabase getReadableDatabase() {
            SQLiteDatabase db;
            try {
                db = super.getReadableDatabase();
            } catch (SQLiteException e) {
                // Open and close the writable database once, then retry the readable one
                getWritableDatabase().close();
                // If this second attempt fails too, the exception reaches the caller.
                db = super.getReadableDatabase();
            }

            return db;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Creates every table before any preload runs, because fillPreloadedDataTables inserts
            // into three of them.
            db.execSQL(ListingsTable.sqlCreateTable);
            db.execSQL(ListingRecommendationsTable.sqlCreateTable);
            db.execSQL(ListingImagesTable.sqlCreateTable);
            db.execSQL(ListingDealsTable.sqlCreateTable);
            db.execSQL(PeopleTable.sqlCreateTable);
            db.execSQL(ReverseLookupsTable.sqlCreateTable);
            db.execSQL(TrafficCamsTable.sqlCreateTable);
            db.execSQL(CategoriesTable.sqlCreateTable);
            db.execSQL(FavoritesTable.sqlCreateTable);
            db.execSQL(RecentSearchesTable.sqlCreateTable);
            db.execSQL(NearbyCategoriesTable.sqlCreateTable);
            db.execSQL(AutocompleteLocationsTable.sqlCreateTable);
            db.execSQL(TrafficCamStatesTable.sqlCreateTable);
            fillPreloadedDataTables(db);
        }

        /**
         * Fills the tables that preload entries from CSV files
         */
        private void fillPreloadedDataTables(SQLiteDatabase db) {
            // All three CSV loads share one transaction, so a failure in any of them rolls back
            // every preloaded row.
            db.beginTransaction();
            try {
                // Fill the location suggestions table
                String autocompleteColumns[] = {"city", "numCompanies"};
                // Column names are passed in CSV column order; DbUtils builds one ContentValues
                // per row from them.
                fillTableFromCsv(db, "autocompleteLocations", R.raw.autocomplete_location, autocompleteColumns);

                String nearbyColumns[] = {"categoryName", "readableName", "selected"};
                fillTableFromCsv(db, "nearbyCategories", R.raw.nearby_categories, nearbyColumns);

                String trafficCamStateColumns[] = {"code", "name"};
                fillTableFromCsv(db, "trafficCamStates", R.raw.trafficcam_states, trafficCamStateColumns);

                // Set the transaction to be successful so changes will be saved when ended
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Inserts every row of the given CSV resource into the table.
         */
        public void fillTableFromCsv(SQLiteDatabase db, String tableName, int csvResId, String[] columnNames) {
            // Reads the whole resource into memory before inserting; insert results are not
            // checked, so a rejected row is skipped silently.
            List<ContentValues> entries = DbUtils.getContentValuesFromCsv(mContext, csvResId, columnNames);
            for (ContentValues entry : entries) {
                db.insert(tableName, null, entry);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops every table regardless of oldVersion, then recreates and reloads them, so no
            // user data survives an upgrade.
            db.execSQL("DROP TABLE IF EXISTS listings");
            db.execSQL("DROP TABLE IF EXISTS listing_recommendations");
            db.execSQL("DROP TABLE IF EXISTS listing_images");
            db.execSQL("DROP TABLE IF EXISTS listing_deals");
            db.execSQL("DROP TABLE IF EXISTS people");
            db.execSQL("DROP TABLE IF EXISTS reverseLookups");
            db.execSQL("DROP TABLE IF EXISTS trafficCams");
            db.execSQL("DROP TABLE IF EXISTS favorites");
            db.execSQL("DROP TABLE IF EXISTS recentSearches");
            db.execSQL("DROP TABLE IF EXISTS nearbyCategories");
            db.execSQL("DROP TABLE IF EXISTS autocompleteLocations");
            db.execSQL("DROP TABLE IF EXISTS trafficCamStates");
            db.execSQL("DROP TABLE IF EXISTS categories");
            onCreate(db);
        }
    }

    private DatabaseHelper mDbHelper;

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened lazily on the first readable or
        // writable request.
        mDbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Resolves the URI first so an unknown one fails before any database work.
        RequestType request = RequestType.getFromUri(uri);
        if (request == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        switch (request) {
            case FAVORITE_LISTINGS:
                // Favorites share one table, so the favorite type is stamped into the caller's
                // ContentValues here, overwriting any type the caller set.
                values.put("type", FavoritesTable.FavoriteType.Listing.name());
                break;

            case FAVORITE_PEOPLE:
                values.put("type", FavoritesTable.FavoriteType.Person.name());
                break;

            case FAVORITE_CAMS:
                values.put("type", FavoritesTable.FavoriteType.Cam.name());
                break;
        }

        String tableName = request.tableName;
        Uri baseUri = request.contentUri;

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // SQLiteDatabase.insert returns -1 on failure, which falls through to the SQLException
        // below.
        long rowId = db.insert(tableName, null, values);
        if (rowId > 0) {
            // The new entry's URI is the request's base URI with the row id appended, for example
            // base/42 for row 42.
            Uri newEntryUri = ContentUris.withAppendedId(baseUri, rowId);
            // Inside a transaction, such as the one bulkInsert opens, per-row notifications are
            // skipped and the caller notifies once at the end.
            if (!db.inTransaction() && sNotificationEnabled) {
                getContext().getContentResolver().notifyChange(newEntryUri, null);
            }
            return newEntryUri;
        }

        throw new SQLException("Failed to insert new row into " + uri);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int result;

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The default ContentProvider.bulkInsert calls insert for each value, so wrapping it in
        // one transaction commits all rows together and keeps insert from notifying per row.
        try {
            db.beginTransaction();
            result = super.bulkInsert(uri, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Notifies once for the whole batch even when notifications are disabled, and only after
        // the transaction has ended.
        getContext().getContentResolver().notifyChange(uri, null);
        
        return result;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor c;

        RequestType request = RequestType.getFromUri(uri);
        if (request == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Uses the overridden helper method, so a failed readable open first opens and closes a
        // writable database, then retries.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String groupBy = null;

        switch (request) {
            // Suggestion requests bypass the query builder and may return null when their
            // arguments are missing or blank.
            case BUSINESS_SEARCH_SUGGESTIONS:
                c = queryBusinessSearchSuggestions(uri, selection, selectionArgs, db);
                break;
            case PEOPLE_SEARCH_SUGGESTIONS:
                c = queryPeopleSearchSuggestions(uri, selection, selectionArgs, db);
                break;
            case REVERSE_LOOKUP_SUGGESTIONS:
                c = queryReverseLookupSuggestions(uri, selection, selectionArgs, db);
                break;
            case TRAFFIC_CAMS_CITIES:
                // Intentional fall-through: cities are served from the traffic cams table, grouped
                // by city so each appears once.
                groupBy = "city";
                // no break
            default:
                String tableName = request.tableName;
                qb.setTables(tableName);

                if (isIdSpecificRequest(request)) {
                    // If the query ends in a specific id
                    // we're being asked for a specific entry
                    String rowId = uri.getPathSegments().get(1);
                    // The row id comes from the second path segment, for example "7" in cams/7,
                    // giving the filter _id=7.
                    qb.appendWhere(BaseColumns._ID + "=" + rowId);
                } else if (isListingsDetailTableRequest(request)) {
                    // get id from uri
                    String listingId = getListingId(uri);
                    // With V3_FLAG the id is quoted, so a second path segment abc123 becomes
                    // listingId='abc123'.
                    qb.appendWhere("listingId=" + (V3_FLAG ? "'" : "") + listingId + (V3_FLAG ? "'" : ""));
                    if (request.extraCondition != null) {
                        // appendWhere concatenates raw text, so the leading " AND " is required to
                        // join the two conditions.
                        qb.appendWhere(" AND " + request.extraCondition);
                    }
                } else  if (isFavoritesTableRequest(request)) {
                    String contentTableName = getContentTableName(request); 

                    // Qualifying the columns avoids ambiguous names in the join and limits the
                    // result to the content table's columns.
                    projection = prependTableName(contentTableName, projection);

                    // Replaces the table set earlier with the favorites join; the caller's
                    // selection then applies to the joined rows.
                    qb.setTables(getFavoriteTableJoinString(request));

                    qb.appendWhere(request.extraCondition);
                }

                // The caller's selection is combined with the appended where clause by the
                // builder.
                c = qb.query(db, projection, selection, selectionArgs,
                        groupBy, null, sortOrder);
                // Watches the request URI, so insert, update or delete notifications on that URI
                // make the cursor reload.
                c.setNotificationUri(getContext().getContentResolver(), uri);
        }


        return c;
    }

    private Cursor queryBusinessSearchSuggestions(Uri uri, String selection,
            String[] selectionArgs, SQLiteDatabase db) {
        Cursor c;

        // The raw search text is expected as the first selection argument.
        if (selectionArgs == null || selectionArgs.length < 1) {
            return null;
        }

        String query = selectionArgs[0];

        // Splits the query into business and location parts; without a business part there is
        // nothing to suggest.
        BusinessSearchTerms searchTerms = new BusinessSearchTerms(getContext(), query);
        if (!searchTerms.hasBusiness()) {
            return null;
        }

        // set the location if one was not present from the user
        if (!searchTerms.hasLocation()) {
            // Falls back to the saved location, so the block below can still be skipped if that is
            // empty as well.
            searchTerms.updateLocation(PreferenceHelper.getPreferredLocation(getContext()));
        }

        if (searchTerms.hasLocation()) {
            // Check whether the location is a known one. If not, update the business and location
            boolean autoCompleteLocation = validateLocation(db,
                    searchTerms.getLocation());

            // A location is known when a city in autocompleteLocations starts with its text before
            // the first comma.
            if (!autoCompleteLocation) {
                // If the user didn't enter an explicitly valid location then just assume they are searching for business only
                if (searchTerms.getLocation().length() > 0) {
                    // An unknown, non-empty location is treated as part of the business text, so
                    // the whole raw query becomes the business name.
                    searchTerms.updateBusiness(query);
                }

                // Fall back to the preferred location
                searchTerms.updateLocation(PreferenceHelper.getPreferredLocation(getContext()));
            }

            // By this point the location has been validated or replaced by the preferred one.
            Log.d(LOG_TAG, "business to search is: " + searchTerms.getBusiness() + " location is: " + searchTerms.getLocation());

            // Update the cache in the background of new results
            refreshCategoriesCacheAsync(searchTerms.getBusiness());

            // Build the business search suggestions query & execute it
            String sql = BusinessSearchSuggestionsQuery.buildQuery(getContext(), searchTerms.getBusiness(), searchTerms.getLocation(), autoCompleteLocation);

            // The cursor holds current cache contents; the background refresh may add rows after
            // it is returned.
            c = db.rawQuery(sql, null);
            // Tied to the categories URI rather than the request URI, so a change notified there,
            // such as one from the category refresh, reloads these suggestions.
            c.setNotificationUri(getContext().getContentResolver(), CategoriesTable.CONTENT_URI);

            Log.d(LOG_TAG, "returning " + c.getCount() + " business search suggestions");
        } else {
            // no location to search in
            return null;
        }

        return c;
    }

    private Cursor queryPeopleSearchSuggestions(Uri uri, String selection,
            String[] selectionArgs, SQLiteDatabase db) {
        Cursor c = null;

        // Expects first name, last name and location in that order; fewer arguments return null.
        if (selectionArgs != null && selectionArgs.length >= 3) {
            String location = selectionArgs[2].trim();
            // A blank location falls back to the preferred one, but the query still needs a first
            // or last name.
            if (StringUtils.isNullOrEmptyOrSpace(location)) {
                location = PreferenceHelper.getPreferredLocation(getContext());
            }

            String firstname = selectionArgs[0].trim();
            String lastname = selectionArgs[1].trim();

            if (!StringUtils.isNullOrEmptyOrSpace(firstname)
                    || !StringUtils.isNullOrEmptyOrSpace(lastname)) {
                String sql = PeopleSearchSuggestionsQuery.buildQuery(
                        getContext(), firstname, lastname, location);

                c = db.rawQuery(sql, null);
            }
        }

        return c;
    }

    private Cursor queryReverseLookupSuggestions(Uri uri, String selection,
            String[] selectionArgs, SQLiteDatabase db) {
        Cursor c = null;

        if (selectionArgs != null && selectionArgs.length >= 1) {
            String phone = selectionArgs[0].trim();

            if (!StringUtils.isNullOrEmptyOrSpace(phone)) {
                String sql = ReverseLookupSuggestionsQuery.buildQuery(phone);

                // The phone is bound as a LIKE-style prefix, so "555" is passed as "555%".
                c = db.rawQuery(sql, new String[] {phone + "%"});
            }
        }

        return c;
    }

    /**
     * Returns true when at least one preloaded city falls between the location text and that text
     * with "z" appended.
     */
    private boolean validateLocation(SQLiteDatabase db, String location) {
        boolean result = false;

        if (location != null && location.length() > 0) {
            int commaIdx = location.indexOf(",");
            if (commaIdx >= 0) {
                // Only the city part is checked, so "Seattle, WA" is tested as "Seattle".
                location = location.substring(0, commaIdx);
            }

            String sql = "SELECT count(*) FROM autocompleteLocations"
                    + " WHERE city >= ? AND city <= ?";

            SQLiteStatement stat = db.compileStatement(sql);

            try {
                stat.bindString(1, location);
                // With "Seattle" the bounds are "Seattle" and "Seattlez", which counts Seattle
                // itself and names that start with it and continue with characters up to 'z'.
                stat.bindString(2, location + "z");

                long count = stat.simpleQueryForLong();

                result = (count > 0);
            } finally {
                // The compiled statement is closed even if the query throws.
                stat.close();
            }
        }

        return result;
    }

    /**
     * Synchronized so concurrent queries cannot both start the shared thread or replace the
     * handler.
     */
    private synchronized void refreshCategoriesCacheAsync(String keyword) {
        // Skipped entirely while in test mode, so no network search is queued.
        if (!PreferenceHelper.inTest(getContext())) {
            if (!sCacheRefreshingThread.isAlive()) {
                Log.d(LOG_TAG, "thread is NOT alive, starting");
                // getLooper below blocks until the thread has prepared its looper, so the handler
                // can be built right after start.
                sCacheRefreshingThread.start();
                sCacheRefreshingHandler = new Handler(
                        sCacheRefreshingThread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case MSG_REFRESH_BUSINESS_CATEGORY:
                                // Drops refresh messages queued behind this one, so a burst of
                                // queued keywords collapses to the one being handled.
                                removeMessages(MSG_REFRESH_BUSINESS_CATEGORY);
                                String keyword = (String) msg.obj;
                                // Runs on the background thread, keeping the network call off the
                                // querying thread.
                                refreshCategoriesCache(keyword);
                                break;

                            default:
                                break;
                        }
                    }
                };
            } else {
                Log.d(LOG_TAG, "thread is alive");
            }

            // One message per suggestion query, carrying the business keyword to search for.
            Message msg = Message.obtain(sCacheRefreshingHandler,
                    MSG_REFRESH_BUSINESS_CATEGORY);
            msg.obj = keyword;
            sCacheRefreshingHandler.sendMessage(msg);
        }
    }
    
    /**
     * Qualifies every column of the projection with the given table name.
     */
    private String[] prependTableName(String tableName, String[] orig) {
        // A null projection selects every column of the content table, for example "listings.*".
        if (orig == null) return new String[] {tableName + ".*"};
        String[] newProj = new String[orig.length];
        
        for (int i = 0 ; i < orig.length; i++) {
            // For table "people" and projection {"name", "_id"} this gives {"people.name",
            // "people._id"}.
            newProj[i] = tableName + "." + orig[i];
        }
        
        return newProj;
    }
    
    /**
     * Returns the content table that a favorites request is joined with.
     */
    private String getContentTableName(RequestType request) {
        // Maps each favorite kind to the content table joined in queries; any other request
        // throws.
        String contentTableName = null;
        switch (request) {
            case FAVORITE_LISTINGS:
                contentTableName = "listings";
                break;

            case FAVORITE_PEOPLE:
                contentTableName = "people";
                break;

            case FAVORITE_CAMS:
                contentTableName = "trafficCams";
                break;

            default:
                throw new IllegalArgumentException("Must pass a favorites request");
        }
            
        return contentTableName;
    }
    

    /**
     * For FAVORITE_PEOPLE this gives "favorites INNER JOIN people ON
     * favorites.uniqueId=people.personId".
     */
    private String getFavoriteTableJoinString(RequestType request) {
        String contentTableName = getContentTableName(request);
        String otherIdName = "";
        switch (request) {
            case FAVORITE_LISTINGS:
                otherIdName = "listingId";
                break;

            case FAVORITE_PEOPLE:
                otherIdName = "personId";
                break;

            case FAVORITE_CAMS:
                otherIdName = "webcamId";
            default:
                break;
        }
        String favId = "favorites.uniqueId";
        String otherId = contentTableName + "." + otherIdName;

        return "favorites INNER JOIN " + contentTableName + " ON " + favId + "=" + otherId;
    }
        
    @Override
    public int delete(Uri uri, String select, String[] selectArgs) {
        // delete and update build the same selection from the URI so both target the rows that
        // query returns.
        RequestType request = RequestType.getFromUri(uri);
        if (request == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String tableName = request.tableName;
        String extendedSelectClause  = select;

        if (isIdSpecificRequest(request)) {
            String rowId = uri.getPathSegments().get(1);

            // The caller's selection is wrapped in parentheses so an OR inside it cannot escape
            // the id filter.
            String includeOriginalSelect = TextUtils.isEmpty(select)
                    ? "" : " AND (" + select + ")";

            // Row id 7 with select "a=?" gives "_id=7 AND (a=?)".
            extendedSelectClause = BaseColumns._ID + "=" + rowId + includeOriginalSelect;
        } else if (isListingsDetailTableRequest(request)) {
            String listingId = getListingId(uri);

            String includeOriginalSelect = TextUtils.isEmpty(select)
                    ? "" : " AND (" + select + ")";

            String includeExtraCondition = request.extraCondition == null?
                    "" : " AND (" + request.extraCondition + ")";

            // Listing id 12 with no selection and extra condition c gives "listingId='12' AND
            // (c)".
            extendedSelectClause = "listingId=" + (V3_FLAG ? "'" : "")+listingId + (V3_FLAG ? "'" : "") + includeOriginalSelect + includeExtraCondition;
        } else if (isFavoritesTableRequest(request)) {
            String includeExtraCondition = " AND (" + request.extraCondition + ")";
            // With no selection the favorite type filter alone is used; otherwise it is appended
            // to the caller's selection.
            extendedSelectClause = TextUtils.isEmpty(select)
                    ? request.extraCondition : select + includeExtraCondition;
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Deletes from the request's own table; no join is applied here, unlike query.
        int count = db.delete(tableName, extendedSelectClause, selectArgs);

        // Notifies on the request URI, which observing cursors from query registered on.
        if (!db.inTransaction() && sNotificationEnabled) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String select,
            String[] selectArgs) {
        RequestType request = RequestType.getFromUri(uri);
        if (request == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String tableName = request.tableName;
        String extendedSelectClause = select;

        if (isIdSpecificRequest(request)) {
            String rowId = uri.getPathSegments().get(1);

            String includeOriginalSelect = TextUtils.isEmpty(select)
                    ? "" : " AND (" + select + ")";

            extendedSelectClause = BaseColumns._ID + "=" + rowId + includeOriginalSelect;
        } else if (isListingsDetailTableRequest(request)) {
            String listingId = getListingId(uri);

            String includeOriginalSelect = TextUtils.isEmpty(select)
                    ? "" : " AND (" + select + ")";

            String includeExtraCondition = request.extraCondition == null
                    ? "" : " AND (" + request.extraCondition + ")";

            extendedSelectClause = "listingId=" + (V3_FLAG ? "'" : "") + listingId + (V3_FLAG ? "'" : "") + includeOriginalSelect + includeExtraCondition;
        } else if (isFavoritesTableRequest(request)) {
            String includeExtraCondition = " AND (" + request.extraCondition + ")";
            extendedSelectClause = TextUtils.isEmpty(select)
                    ? request.extraCondition : select + includeExtraCondition;
        }

        int numUpdated = 0;

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // selectArgs bind only the caller's placeholders; the added id and listing conditions are
        // literal text.
        numUpdated = db.update(tableName, values, extendedSelectClause,
                selectArgs);

        // Same rule as insert and delete: no notification inside a transaction or while
        // notifications are disabled.
        if (!db.inTransaction() && sNotificationEnabled) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return numUpdated;
    }

    /**
     * Get the listing ID from the uri. The ID must be the second path segment, e.g.
     * content://authority/listings/id
     *
     * @param uri
     * @return The listing ID from the path segment
     */
    private String getListingId(Uri uri) {
        // Throws IndexOutOfBoundsException when the URI has fewer than two path segments.
        return uri.getPathSegments().get(1);
    }

    /**
     * Runs on the refresh thread; failures are logged or ignored so they never reach the handler.
     */
    private void refreshCategoriesCache(String keyword) {
        try {
            ResultSet<CategoryResult> results = null;
            
			if (V3_FLAG) {
				try {
					// A JSONException is swallowed, leaving results null so nothing is written to
					// the cache.
					results = ServerApi.searchForCategory(this.getContext(),
							keyword);
				} catch (JSONException e) {
				}
			} else {
				results = ServerApi.searchForCategoryFast(getContext(),
						keyword);
			}
			
            Context context = ZlContentProvider.this.getContext();
            if (results != null) {
                
                // Only non-null results are written; the categories table itself is refreshed by
                // DbRefresher.
                DbRefresher.refreshCategoryCache(context, results);
            }

        } catch (IOException e) {
            // Network failures are logged and the cache keeps its previous contents.
            Log.e(LOG_TAG, "IOException!", e);
            e.printStackTrace();
        }
    }
    
    /**
     * These requests carry a row id as the second path segment and filter on _id.
     */
    private static boolean isIdSpecificRequest(RequestType request) {
        return request == RequestType.LISTINGS_BY_ID
                || request == RequestType.PEOPLE_BY_ID
                || request == RequestType.REVERSE_LOOKUPS_BY_ID
                || request == RequestType.TRAFFIC_CAMS_BY_ID;
    }

    /**
     * These requests carry a listing id as the second path segment and filter on listingId plus
     * any extra condition.
     */
    private static boolean isListingsDetailTableRequest(RequestType request) {
        return request == RequestType.LISTING_RECOMMENDATIONS
                || request == RequestType.LISTING_MENUS
                || request == RequestType.LISTING_DISPLAY_AD
                || request == RequestType.LISTING_PHOTOS
                || request == RequestType.LISTING_DEALS;
    }

    /**
     * These requests share the favorites table and are told apart by their extra condition.
     */
    private static boolean isFavoritesTableRequest(RequestType request) {
        return request == RequestType.FAVORITE_LISTINGS
                || request == RequestType.FAVORITE_PEOPLE
                || request == RequestType.FAVORITE_CAMS;
    }

}
