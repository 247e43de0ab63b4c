/*
 * Tests people search from Dashboard under Robolectric. The search helper opens the dialog,
 * submits a last name with an empty first name and builds PeopleSearch from the intent Dashboard
 * recorded. The names helper joins the visible row names, and detail builds PeopleDetail from the
 * latest started intent and waits for its header. The main test changes the preferred location
 * between two searches of the same last name. It also relies on the recent-searches table still
 * holding the first search, so the dialog can suggest it.
 */
package com.ralbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.ralbelor.model.RecentSearchesTable;
import com.ralbelor.model.ZlContentProvider;
import com.ralbelor.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/**
 * People search from Dashboard: the search dialog, the result list and map, and the person's detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleSearchTest {

    @Before
    public void setUp() {
        // Runs before every test method, so each method starts the servers and enables provider
        // notification again.
        StubServers.start();
        // the platform creates the provider when the process starts, before any table class is loaded
        ZlContentProvider.enableNotification();
    }

    @Test
    public void smithsByCityOpenFromListAndMapBubble() {
        // The stored location becomes the city of every search from this Dashboard until it is
        // changed at the end.
        PreferenceHelper.setPreferredLocation(RuntimeEnvironment.getApplication(), "Springfield, IL");
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();

        PeopleSearch springfield = search(dashboard, "Smith");
        assertEquals("John Smith, Mary Smith", names(springfield));
        // Exactly one history row matches both last name and city, so this one search recorded one
        // row.
        Cursor history = dashboard.getContentResolver().query(RecentSearchesTable.CONTENT_URI, null,
                "personLastName = ? AND personCity = ?", new String[] {"Smith", "Springfield, IL"}, null);
        assertEquals(1, history.getCount());
        history.close();

        // a row opens the person: name, phone to dial, directions
        ListView list = (ListView) springfield.findViewById(android.R.id.list);
        // Child 1 is Mary Smith, given the order asserted above; the click goes to layout_info
        // inside the row, not to the row itself.
        list.getChildAt(1).findViewById(R.id.layout_info).performClick();
        PeopleDetail mary = detail(springfield);
        assertEquals("Mary Smith", ((TextView) mary.findViewById(R.id.people_detail_header)).getText().toString());
        // The phone row's firstLine shows the number; clicking the row starts ACTION_DIAL with a
        // tel URI, which opens the dialer rather than placing a call.
        assertEquals("217-555-0212", ((TextView) mary.findViewById(R.id.people_detail_phone).findViewById(R.id.firstLine)).getText().toString());
        mary.findViewById(R.id.people_detail_phone).performClick();
        Intent dial = shadowOf(mary).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        // Directions open a maps URL whose daddr is the person's latitude and longitude,
        // 39.81,-89.64.
        mary.findViewById(R.id.people_detail_directions).performClick();
        assertEquals("http://maps.google.com/maps?f=d&daddr=39.81,-89.64",
                shadowOf(mary).getNextStartedActivity().getData().toString());

        // the map bubble opens the same screen
        MapView map = (MapView) springfield.findViewById(R.id.map);
        ((ItemizedOverlay<?>) map.getOverlays().get(0)).onTap(new GeoPoint(39790000, -89660000), map);
        // GeoPoint takes microdegrees, so 39790000, -89660000 is 39.79, -89.66; the tap raises a
        // popup whose content view starts PeopleDetail for John Smith.
        shadowOf(springfield.getApplication()).getLatestPopupWindow().getContentView().performClick();
        assertEquals("John Smith", ((TextView) detail(springfield).findViewById(R.id.people_detail_header)).getText().toString());

        // the dialog suggests the saved search; in another city the same last name finds another Smith
        PreferenceHelper.setPreferredLocation(dashboard, "Peoria, IL");
        // The location changes to Peoria before the dialog reopens; the earlier Springfield search
        // stays in history.
        dashboard.findViewById(R.id.dashboard_btn_findppl).performClick();
        AutoCompleteTextView last = ShadowDialog.getLatestDialog().findViewById(R.id.search_people_last_autocomplete);
        // The prefix "Smi" fills suggestions after a delay. The first one carries Springfield, IL,
        // the saved search's city, even though the preferred city is now Peoria.
        last.setText("Smi");
        UiWait.until(() -> last.getAdapter().getCount() > 0);
        Cursor suggestion = (Cursor) last.getAdapter().getItem(0);
        assertEquals("Springfield, IL", suggestion.getString(suggestion.getColumnIndexOrThrow("location")));
        // The same last name in the new city finds a different person.
        assertEquals("Robert Smith", names(search(dashboard, "Smith")));
    }

    @Test
    public void emptyLastNameShowsMessageAndLaunchesNothing() {
        // An empty last name with a first name set must be refused.
        PreferenceHelper.setPreferredLocation(RuntimeEnvironment.getApplication(), "Springfield, IL");
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.findViewById(R.id.dashboard_btn_findppl).performClick();
        PeopleSearchDialog dialog = (PeopleSearchDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.search_people_first_autocomplete)).setText("John");
        ((TextView) dialog.findViewById(R.id.search_people_last_autocomplete)).setText("");
        dialog.findViewById(R.id.go).performClick();
        // The refusal shows the search_input_last_name_missing toast and starts no activity.
        assertEquals(dashboard.getString(R.string.search_input_last_name_missing), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    /** Searches the last name in the preferred location with the people search dialog and waits for the list. */
    private static PeopleSearch search(Dashboard dashboard, String lastName) {
        // Both fields are set every time, so text typed earlier, such as "Smi", cannot leak into
        // this search.
        dashboard.findViewById(R.id.dashboard_btn_findppl).performClick();
        PeopleSearchDialog dialog = (PeopleSearchDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.search_people_first_autocomplete)).setText("");
        ((TextView) dialog.findViewById(R.id.search_people_last_autocomplete)).setText(lastName);
        dialog.findViewById(R.id.go).performClick();
        PeopleSearch screen = Robolectric.buildActivity(PeopleSearch.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Waits until the adapter has rows and each one is laid out as a child, because names
        // reads children, not adapter items.
        UiWait.until(() -> list.getAdapter().getCount() > 0 && list.getChildCount() == list.getAdapter().getCount());
        return screen;
    }

    /**
     * Joins the names of the laid-out rows with ", "; rows not attached as children are not
     * included.
     */
    private static String names(Activity screen) {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(i > 0 ? ", " : "").append(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText());
        }
        return names.toString();
    }

    /**
     * The header is filled after setup, so the wait for non-empty text comes before any caller
     * reads it.
     */
    private static PeopleDetail detail(Activity from) {
        PeopleDetail detail = Robolectric.buildActivity(PeopleDetail.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        TextView header = (TextView) detail.findViewById(R.id.people_detail_header);
        UiWait.until(() -> header.getText().length() > 0);
        return detail;
    }
}
