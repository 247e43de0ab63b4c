/*
 * Tests business search suggestions three ways. First, typing in the dialog's SearchAutoComplete
 * until the drop-down shows a "category in city" line. Second, querying the suggestion provider
 * URI built from res/xml/business_searchable, as the platform search box would. Third, querying
 * BusinessSearchSuggestionsQuery directly after seeding history, cached businesses and favourites.
 * dashboardIn and results are shared from BusinessSearchTest, and lines turns the adapter's cursor
 * rows into "name in location" strings.
 */
package com.ralbelor;

import static com.ralbelor.BusinessSearchTest.dashboardIn;
import static com.ralbelor.BusinessSearchTest.results;
import static com.ralbelor.TestHelper.count;
import static com.ralbelor.TestHelper.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewRootImpl;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.ralbelor.base.SearchAutoComplete;
import com.ralbelor.model.BusinessSearchSuggestionsQuery;
import com.ralbelor.model.CategoriesTable;
import com.ralbelor.model.DbRefresher;
import com.ralbelor.model.FavoritesTable;
import com.ralbelor.model.ZlContentProvider;
import com.ralbelor.server.ServerApi;
import com.ralbelor.util.BusinessSearchTerms;
import com.ralbelor.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

import stubserver.StubServers;

/**
 * Business search suggestions: in the search dialog while typing, in the system search box, and how they are mixed.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionsTest {

    @Before
    public void setUp() {
        // Runs before every test method, so each method starts the servers and enables provider
        // notification again.
        StubServers.start();
        // the platform creates the provider when the process starts, before any table class is loaded
        ZlContentProvider.enableNotification();
    }

    @Test
    public void typingSuggestsCategoriesInTheCityAndAPickSearchesIt() {
        Dashboard dashboard = dashboardIn("Springfield, IL");
        dashboard.findViewById(R.id.dashboard_btn_findbus).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the window manager makes the dialog's window visible and gives it the focus
        ShadowLooper.idleMainLooper();
        // The looper is idled between steps so each posted message runs first.
        // AutoCompleteTextView only shows its drop-down when the view and its window have focus.
        ViewRootImpl window = dialog.getWindow().getDecorView().getViewRootImpl();
        window.dispatchAppVisibility(true);
        ShadowLooper.idleMainLooper();
        ((ShadowViewRootImpl) Shadow.extract(window)).callWindowFocusChanged(true);
        SearchAutoComplete field = (SearchAutoComplete) dialog.findViewById(R.id.search_business_autocomplete);
        field.setText("Rest");

        // the categories of "Rest" are fetched from the stand-in in the background and show as the user types on
        UiWait.until(() -> count(dashboard, CategoriesTable.CONTENT_URI, "what = 'Rest'") > 0);
        // Category rows stored for what = 'Rest' show the fetch finished; appending a space
        // changes the text, so the filter runs again over the stored rows.
        field.append(" ");
        UiWait.until(() -> field.isPopupShowing() && lines(field.getAdapter()).contains("Restaurants in Springfield, IL"));
        // The drop-down is the application's latest ListPopupWindow; the index comes from lines,
        // so the pick follows whatever order the adapter has.
        ListPopupWindow dropDown = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        dropDown.performItemClick(lines(field.getAdapter()).indexOf("Restaurants in Springfield, IL"));

        BusinessSearch search = results(dashboard).get();
        ListView list = (ListView) search.findViewById(android.R.id.list);
        // The pick searches Restaurants in Springfield, which gives five rows, Lincoln Grill
        // first.
        UiWait.until(() -> list.getChildCount() == 5);
        assertEquals("Lincoln Grill", text(list.getChildAt(0), R.id.name));
    }

    @Test
    public void systemSearchBoxSuggestsXInYAndSearchesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper.setPreferredLocation(context, "Springfield, IL");
        // the platform's search box asks the provider named by res/xml/business_searchable for what is typed
        XmlResourceParser searchable = context.getResources().getXml(R.xml.business_searchable);
        // Skips to the first start tag, whose android: attributes give the authority (a string
        // resource id, resolved here), the path and the selection.
        while (searchable.next() != XmlResourceParser.START_TAG) { }
        String ns = "http://schemas.android.com/apk/res/android";
        Uri suggest = new Uri.Builder().scheme("content")
                .authority(context.getString(searchable.getAttributeResourceValue(ns, "searchSuggestAuthority", 0)))
                .path(searchable.getAttributeValue(ns, "searchSuggestPath"))
                .appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).build();
        String selection = searchable.getAttributeValue(ns, "searchSuggestSelection");

        List<String> data = new ArrayList<String>();
        // Retried until rows come back; clearing first keeps a retry from holding rows of an
        // earlier pass.
        UiWait.until(() -> {
            data.clear();
            Cursor c = context.getContentResolver().query(suggest, null, selection, new String[] {"Rest in Peoria"}, null);
            while (c.moveToNext()) {
                data.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
            }
            c.close();
            return !data.isEmpty();
        });
        // "Rest in Peoria" is answered with the full category and city, though the preferred
        // location is Springfield, IL.
        assertEquals("[Restaurants in Peoria, IL]", data.toString());

        // picking the suggestion sends ACTION_SEARCH with its data
        Intent picked = new Intent(Intent.ACTION_SEARCH, Uri.parse(data.get(0))).setClass(context, BusinessSearch.class);
        // A pick would deliver ACTION_SEARCH with the suggestion's data URI; that intent is built
        // here and gives one Peoria restaurant.
        BusinessSearch search = Robolectric.buildActivity(BusinessSearch.class, picked).setup().get();
        ListView list = (ListView) search.findViewById(android.R.id.list);
        UiWait.until(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Riverfront Grill", text(list.getChildAt(0), R.id.name));
    }

    @Test
    public void suggestionsMixHistoryFavouritesAndCategoriesByLocation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper.setPreferredLocation(context, "Springfield, IL");
        // Seeds history and cached results for Restaurants in both cities; refreshBusinessCache
        // writes the server's results into the local cache.
        new BusinessSearchTerms(context, "Restaurants", "Springfield, IL").saveToHistory(context);
        new BusinessSearchTerms(context, "Restaurants", "Peoria, IL").saveToHistory(context);
        DbRefresher.refreshBusinessCache(context, ServerApi.searchForBusiness(context, "Restaurants", "Springfield, IL"), false);
        DbRefresher.refreshBusinessCache(context, ServerApi.searchForBusiness(context, "Restaurants", "Peoria, IL"), false);
        for (String listingId : new String[] {"b104", "b201"}) {
            ContentValues favourite = new ContentValues();
            // Each favourite is inserted with only its UNIQUE_ID; no name or location is stored in
            // the inserted row.
            favourite.put(FavoritesTable.FavoritesColumns.UNIQUE_ID, listingId);
            context.getContentResolver().insert(FavoritesTable.LISTINGS_CONTENT_URI, favourite);
        }

        List<String> rows = new ArrayList<String>();
        UiWait.until(() -> {
            rows.clear();
            // The single argument "R" is the typed prefix, and the projection asks for type, name
            // and location.
            Cursor c = context.getContentResolver().query(BusinessSearchSuggestionsQuery.CONTENT_URI,
                    new String[] {"type", "name", "location"}, null, new String[] {"R"}, null);
            while (c.moveToNext()) {
                rows.add(c.getInt(c.getColumnIndexOrThrow("type")) + " " + c.getString(c.getColumnIndexOrThrow("name"))
                        + " in " + c.getString(c.getColumnIndexOrThrow("location")));
            }
            c.close();
            // Waits for more than four rows because some kinds arrive later; six are expected.
            return rows.size() > 4;
        });
        // Rows come sorted by type from 0 to 4. Springfield rows fill types 0 to 2 and Peoria rows
        // types 3 and 4. Within type 2, Government Offices comes before Restaurants.
        assertEquals("[0 Restaurants in Springfield, IL, 1 Route 66 Cafe in Springfield, IL, "
                + "2 Government Offices in Springfield, IL, 2 Restaurants in Springfield, IL, "
                + "3 Riverfront Grill in Peoria, IL, 4 Restaurants in Peoria, IL]", rows.toString());
    }

    private static List<String> lines(ListAdapter adapter) {
        List<String> lines = new ArrayList<String>();
        // A null adapter gives an empty list, so a wait can call this before the adapter is set.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Cursor c = (Cursor) adapter.getItem(i);
            lines.add(c.getString(c.getColumnIndexOrThrow("name")) + " in " + c.getString(c.getColumnIndexOrThrow("location")));
        }
        return lines;
    }
}
