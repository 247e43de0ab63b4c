/*
 * Tests of the search and caching layer without any screens: ServerApi fetches results from the
 * stub servers, DbRefresher writes them to the cache, and the checks read them back through the
 * content provider's URIs. StubServers.sFailStatus is shared static state, so the error test
 * resets it in a finally block.
 */
package com.ralbelor.server;

import static com.ralbelor.TestHelper.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.ralbelor.model.DbRefresher;
import com.ralbelor.model.FavoritesTable;
import com.ralbelor.model.ListingsTable;
import com.ralbelor.model.PeopleTable;
import com.ralbelor.model.ZlContentProvider;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;

/**
 * Searches made through ServerApi against the stand-in, cached by DbRefresher and read back through the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    private Context mContext;

    @Before
    public void setUp() {
        StubServers.start();
        // the platform creates the provider when the process starts, before any table class is loaded
        ZlContentProvider.enableNotification();
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void peopleSearchIsCachedAndReadBack() throws Exception {
        // Empty first name, so the search matches on last name and location only.
        DbRefresher.refreshPeopleCache(mContext, ServerApi.searchForPeople(mContext, "", "Smith", "Springfield, IL"));

        Cursor c = mContext.getContentResolver().query(PeopleTable.CONTENT_URI,
                new String[] {PeopleTable.PeopleColumns.FIRST_NAME, PeopleTable.PeopleColumns.PERSON_ID},
                PeopleTable.PeopleColumns.SEARCH_LASTNAME + "=?", new String[] {"Smith"},
                PeopleTable.PeopleColumns.FIRST_NAME);
        // Rows are sorted by FIRST_NAME, so the first of the two Smiths is John, with person id
        // p1.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("John", c.getString(0));
        assertEquals("p1", c.getString(1));
        c.close();
    }

    @Test
    public void pagesAppendUntilTotalCountAndAFirstPageReplacesThem() throws Exception {
        ResultSet<BusinessResult> first = ServerApi.searchForBusiness(mContext, "Restaurants", "Springfield, IL", 1);
        assertEquals(6, first.totalCount);
        DbRefresher.refreshBusinessCache(mContext, first, false);
        // The next page starts after the rows already fetched: the first page holds 5 of the 6
        // results, so start = 5 + 1 = 6, and that page returns the single remaining result.
        ResultSet<BusinessResult> second = ServerApi.searchForBusiness(mContext, "Restaurants", "Springfield, IL",
                first.resultList.size() + 1);
        assertEquals(1, second.resultList.size());
        DbRefresher.refreshBusinessCache(mContext, second, false);
        // With false the second page is added to the first, giving all 6 rows.
        assertEquals(6, count(mContext, ListingsTable.CONTENT_URI, null));

        DbRefresher.refreshBusinessCache(mContext, first, false);
        // Caching a page that starts at 1 again leaves only that page's 5 rows, not 6 + 5.
        assertEquals(5, count(mContext, ListingsTable.CONTENT_URI, null));
    }

    @Test
    public void rowsByIdAreUpdatedAndFavouritesOfATypeReadAndDeletedWithoutSelection() throws Exception {
        DbRefresher.refreshPeopleCache(mContext, ServerApi.searchForPeople(mContext, "", "Smith", "Springfield, IL"));
        ContentResolver resolver = mContext.getContentResolver();
        Cursor c = resolver.query(PeopleTable.CONTENT_URI,
                new String[] {BaseColumns._ID, PeopleTable.PeopleColumns.PERSON_ID}, null, null, null);
        c.moveToFirst();
        ContentValues name = new ContentValues();
        name.put(PeopleTable.PeopleColumns.FIRST_NAME, "Jon");
        // The id URI picks exactly one row even with a null selection, so exactly one update is
        // counted.
        assertEquals(1,
                resolver.update(ContentUris.withAppendedId(PeopleTable.CONTENT_URI, c.getLong(0)), name, null, null));
        assertEquals(1, count(mContext, PeopleTable.CONTENT_URI, PeopleTable.PeopleColumns.FIRST_NAME + "='Jon'"));

        ContentValues favourite = new ContentValues();
        // A people favourite is keyed by the person's PERSON_ID from the cached row, not by the
        // row's _ID.
        favourite.put(FavoritesTable.FavoritesColumns.UNIQUE_ID, c.getString(1));
        c.close();
        resolver.insert(FavoritesTable.PEOPLE_CONTENT_URI, favourite);
        assertEquals(1, count(mContext, FavoritesTable.PEOPLE_CONTENT_URI, null));
        // A null selection on the people favourites URI removes that type's rows; only one was
        // inserted, so one is counted.
        assertEquals(1, resolver.delete(FavoritesTable.PEOPLE_CONTENT_URI, null, null));
    }

    @Test
    public void serverErrorSurfacesAsIOException() throws Exception {
        StubServers.sFailStatus = 500;
        try {
            ServerApi.searchReverseLookup(mContext, "2175550101");
            // fail() throws an AssertionError, which is not an IOException, so the catch below
            // does not hide a missing exception.
            fail("a 500 answer must throw");
        } catch (IOException expected) {
        } finally {
            StubServers.sFailStatus = 0;
        }
    }
}
