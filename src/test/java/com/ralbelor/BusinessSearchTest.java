/*
 * Drives Dashboard through Robolectric to run business and government searches and check the
 * BusinessSearch result screen. Most tests first store a preferred location, then click a
 * dashboard button that shows a search dialog, fill its field and press go. They then build
 * BusinessSearch from the intent Dashboard started and wait on the list, since the rows fill in
 * later. The helpers must run in that order: dashboardIn, then the click, then typeAndGo, which
 * acts on the latest dialog, then results, which takes the next started intent. Other tests answer
 * a voice request with a prepared recognizer result, switch the result screen to its map and eye
 * views, and check how BusinessSearchTerms splits a query.
 */
package com.ralbelor;

import static com.ralbelor.TestHelper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.ralbelor.base.ContentMapEyeActivity;
import com.ralbelor.model.RecentSearchesTable;
import com.ralbelor.model.ZlContentProvider;
import com.ralbelor.util.BusinessSearchTerms;
import com.ralbelor.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/**
 * Business and government searches typed or spoken into their dialogs on Dashboard, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessSearchTest {

    @Before
    public void setUp() {
        StubServers.start();
        // the platform creates the provider when the process starts, before any table class is loaded
        ZlContentProvider.enableNotification();
    }

    @Test
    public void businessSearchListsPagesSavesHistoryAndOpensDetail() throws Exception {
        // With a location already stored, the find-business button opens the search dialog
        // directly; LocationTest shows that without one it opens the location picker first.
        Dashboard dashboard = dashboardIn("Springfield, IL");
        dashboard.findViewById(R.id.dashboard_btn_findbus).performClick();
        // Only the business is typed, and the history check below pairs it with the stored
        // location as "Restaurants in Springfield, IL".
        typeAndGo(R.id.search_business_autocomplete, "Restaurants");

        ActivityController<BusinessSearch> controller = results(dashboard);
        BusinessSearch search = controller.get();
        ListView list = (ListView) search.findViewById(android.R.id.list);
        // getChildCount counts laid-out row views, not adapter items, so this waits until five
        // rows are on screen before the first one is read.
        UiWait.until(() -> list.getChildCount() == 5);
        View first = list.getChildAt(0);
        assertEquals("Lincoln Grill", text(first, R.id.name));
        assertEquals("101 S 5th St; Springfield, IL", text(first, R.id.address));
        assertEquals("217-555-0101", text(first, R.id.phone));
        assertEquals("2 for 1 Horseshoes", text(first, R.id.deal));
        // The search is also written to the recent-searches table as one row joining term and
        // location.
        assertEquals("Restaurants in Springfield, IL", recentSearches(search));
        // a row's view bound again to another listing shows that listing's deal and phone
        View reused = list.getAdapter().getView(2, null, list);
        // Listing 2 has no phone, so its row hides the phone layout; binding listing 0 into that
        // same view checks that a reused view shows the new listing's deal and phone again rather
        // than keeping hidden parts.
        assertEquals(View.GONE, reused.findViewById(R.id.layout_phone).getVisibility());
        list.getAdapter().getView(0, reused, list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.layout_deal).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.layout_phone).getVisibility());

        // After the drag the adapter must reach six items, which shows that more listings were
        // loaded than the first page held.
        drag(list);
        UiWait.until(() -> list.getAdapter().getCount() == 6);

        // Only the row's info layout is clicked, and the started intent is read back from the
        // shadow instead of being launched.
        first.findViewById(R.id.layout_info).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(BusinessDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("b101", detail.getStringExtra("EXTRA_ID"));

        // a new search from the result screen, sent by the keyboard's search key, goes to that screen (singleTop)
        search.onSearchRequested();
        // onSearchRequested shows the search dialog on the result screen itself; the typed query
        // carries its own location after "in", so it replaces the stored one.
        TextView field = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.search_business_autocomplete);
        field.setText("Restaurants in Peoria, IL");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent again = shadowOf(search).getNextStartedActivity();
        // The launch mode comes from the manifest through the package manager; with singleTop,
        // controller.newIntent delivers the intent to the running BusinessSearch, as the platform
        // would.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                search.getPackageManager().getActivityInfo(again.getComponent(), 0).launchMode);
        controller.newIntent(again);
        // The same ListView is refilled for the new location and holds one result.
        UiWait.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("Riverfront Grill", text(list.getChildAt(0), R.id.name));
    }

    @Test
    public void emptyBusinessFieldShowsMessageAndLaunchesNothing() {
        Dashboard dashboard = dashboardIn("Springfield, IL");
        dashboard.findViewById(R.id.dashboard_btn_findbus).performClick();
        // A field holding only spaces counts as empty: a toast appears, no activity starts and the
        // dialog stays open.
        typeAndGo(R.id.search_business_autocomplete, "  ");

        assertEquals(dashboard.getString(R.string.search_error_input_business_missing), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void governmentSearchListsOnlyItsHeading() {
        Dashboard dashboard = dashboardIn("Springfield, IL");
        dashboard.findViewById(R.id.dashboard_btn_findgov).performClick();
        typeAndGo(R.id.search_government_autocomplete, "Springfield");

        BusinessSearch search = results(dashboard).get();
        ListView list = (ListView) search.findViewById(android.R.id.list);
        // Waiting only for a non-empty adapter and then asserting exactly one item checks that no
        // further results are added.
        UiWait.until(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Springfield City Hall", text(list.getChildAt(0), R.id.name));
    }

    @Test
    public void voiceResultsOfferDidYouMeanAndSearchThePick() {
        // Registers an activity that resolves ACTION_RECOGNIZE_SPEECH, so a recognizer is found
        // when the dialog's speak button is pressed.
        Intent recognize = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.voice";
        recognizer.activityInfo.name = "Recognizer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(recognize, recognizer);
        Dashboard dashboard = dashboardIn("Springfield, IL");
        dashboard.findViewById(R.id.dashboard_btn_findbus).performClick();

        ShadowDialog.getLatestDialog().findViewById(R.id.speak).performClick();
        // The speak button starts the recognizer for a result, and the request intent is taken
        // back so receiveResult can answer that same request.
        Intent asked = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        // Two candidate phrases bring up the "Did you mean?" list; picking item 0 searches the
        // first phrase, which names its own location.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList("hotels in Madison, WI", "hotels in Madison")));
        shadowOf(dashboard).receiveResult(asked, Activity.RESULT_OK, heard);
        AlertDialog didYouMean = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Did you mean?", shadowOf(didYouMean).getTitle().toString());
        shadowOf(didYouMean).clickOnItem(0);

        BusinessSearch search = results(dashboard).get();
        ListView list = (ListView) search.findViewById(android.R.id.list);
        UiWait.until(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Capitol Square Hotel", text(list.getChildAt(0), R.id.name));
    }

    @Test
    public void mapMarksVisibleRowsItsBubbleOpensDetailAndEyeNeedsABrowser() {
        Dashboard dashboard = dashboardIn("Springfield, IL");
        dashboard.findViewById(R.id.dashboard_btn_findbus).performClick();
        typeAndGo(R.id.search_business_autocomplete, "Restaurants");
        BusinessSearch search = results(dashboard).get();
        ListView list = (ListView) search.findViewById(android.R.id.list);
        UiWait.until(() -> list.getChildCount() == 5);

        // The map toggle hides the list and shows the MapView, whose first overlay holds one
        // marker for each of the five visible rows.
        search.findViewById(R.id.view_map).performClick();
        MapView map = (MapView) search.findViewById(R.id.map);
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        ItemizedOverlay<?> markers = (ItemizedOverlay<?>) map.getOverlays().get(0);
        assertEquals(5, markers.size());
        // GeoPoint takes millionths of a degree; this tap has to hit the marker of listing b102,
        // as the bubble title and the started id confirm.
        markers.onTap(new GeoPoint(39800500, -89648000), map);
        // Runs the tasks queued on the main looper before the popup window is looked up.
        ShadowLooper.idleMainLooper();
        View bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Prairie Diner", text(bubble, R.id.title));
        bubble.performClick();
        assertEquals("b102", shadowOf(search).getNextStartedActivity().getStringExtra("EXTRA_ID"));

        // view_content switches back from the map to the list.
        search.findViewById(R.id.view_content).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());

        // No app for the eye view is installed, so a not-installed message is shown, yet the ids
        // for the eye view are still taken from the five rows in list order.
        search.findViewById(R.id.view_eye).performClick();
        assertEquals(search.getString(R.string.wikitude_not_installed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("[b101, b102, b103, b104, b105]",
                Arrays.toString(ContentMapEyeActivity.getIdsForWikitudeCallBack(search)));
    }

    @Test
    public void resultsStartedWithoutASearchStillOpenTheirMapAndEye() {
        // The activity is built with no search intent and has no results, but its map and eye
        // buttons must still respond.
        BusinessSearch search = Robolectric.buildActivity(BusinessSearch.class).setup().get();
        search.findViewById(R.id.view_map).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.map).getVisibility());
        search.findViewById(R.id.view_eye).performClick();
        assertEquals(search.getString(R.string.wikitude_not_installed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void termsSplitOnTheLastPreposition() {
        Context context = RuntimeEnvironment.getApplication();
        // "near" is the last preposition, so the text before it is the business and the text after
        // it is the location; getSearchQuery rebuilds the query with "in".
        BusinessSearchTerms terms = new BusinessSearchTerms(context, "bed and breakfast near Peoria, IL");
        assertEquals("bed and breakfast", terms.getBusiness());
        assertEquals("Peoria, IL", terms.getLocation());
        assertEquals("bed and breakfast in Peoria, IL", terms.getSearchQuery());

        // With no preposition the whole text is the business and no location is set.
        terms = new BusinessSearchTerms(context, "pizza");
        assertEquals("pizza", terms.getBusiness());
        assertFalse(terms.hasLocation());

        // Only the last preposition splits the text: "at" stays in the business and "in" divides
        // it from the location.
        terms = new BusinessSearchTerms(context, "coffee at in Madison, WI");
        assertEquals("coffee at", terms.getBusiness());
        assertEquals("Madison, WI", terms.getLocation());
    }

    /**
     * The location is stored before the activity is built so Dashboard can read it when created;
     * setup() takes the activity through create, start and resume.
     */
    static Dashboard dashboardIn(String location) {
        PreferenceHelper.setPreferredLocation(RuntimeEnvironment.getApplication(), location);
        return Robolectric.buildActivity(Dashboard.class).setup().get();
    }

    /**
     * Acts on whatever dialog opened last, so it must follow the click that shows the search
     * dialog.
     */
    static void typeAndGo(int fieldId, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(fieldId)).setText(text);
        dialog.findViewById(R.id.go).performClick();
    }

    /**
     * Takes the next started intent from the shadow, which consumes it, and runs a new
     * BusinessSearch with it through setup.
     */
    static ActivityController<BusinessSearch> results(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(BusinessSearch.class, next).setup();
    }

    /**
     * The projection is an SQL expression joining term and location, and rows are joined with ";
     * ", so one stored search yields a single "term in location" string.
     */
    private static String recentSearches(Context context) {
        Cursor c = context.getContentResolver().query(RecentSearchesTable.CONTENT_URI,
                new String[] {"businessSearchTerm || ' in ' || businessLocation"}, null, null, null);
        StringBuilder all = new StringBuilder();
        while (c.moveToNext()) {
            all.append(all.length() > 0 ? "; " : "").append(c.getString(0));
        }
        c.close();
        return all.toString();
    }

    /** A finger drag up the list, as when scrolling to its bottom. */
    private static void drag(ListView list) {
        // All three events share downTime t; move and up come 500 and 1000 ms later, going from y
        // 200 to y 100 at mid-width, an upward drag of 100 pixels.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 100, 0));
    }
}
