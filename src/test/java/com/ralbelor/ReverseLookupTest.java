/*
 * Tests reverse phone lookup reached two ways under Robolectric. One is the Dashboard dialog,
 * through lookUp, which submits a number and builds ReverseLookup from the intent Dashboard
 * recorded. The other is a tel: VIEW intent that the package manager resolves to ReverseLookup.
 * rowText reads only the first row, so callers first wait for exactly one child.
 */
package com.ralbelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelor.model.ZlContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/**
 * Reverse phone lookup from Dashboard and from a tel: link, and the listing's detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReverseLookupTest {

    @Before
    public void setUp() {
        // Runs before every test method, so each method starts the servers and enables provider
        // notification again.
        StubServers.start();
        // the platform creates the provider when the process starts, before any table class is loaded
        ZlContentProvider.enableNotification();
    }

    @Test
    public void numberFoundOpensDetailAndUnknownNumberFindsNothing() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        ReverseLookup found = lookUp(dashboard, "217-555-0101");
        // The lookup finishes after setup; one laid-out row must exist before rowText reads child
        // 0.
        UiWait.until(() -> list(found).getChildCount() == 1);
        assertEquals("Lincoln Grill", rowText(found, R.id.name));
        assertEquals("101 S 5th St", rowText(found, R.id.address));
        assertEquals("217-555-0101", rowText(found, R.id.phone));

        // Clicking layout_info in the row starts the detail screen, whose header is filled later.
        list(found).getChildAt(0).findViewById(R.id.layout_info).performClick();
        ReverseLookupDetailActivity detail = Robolectric.buildActivity(ReverseLookupDetailActivity.class,
                shadowOf(found).getNextStartedActivity()).setup().get();
        TextView header = (TextView) detail.findViewById(R.id.people_detail_header);
        UiWait.until(() -> header.getText().length() > 0);
        assertEquals("Lincoln Grill", header.getText().toString());
        assertEquals("217-555-0101", ((TextView) detail.findViewById(R.id.people_detail_phone)
                .findViewById(R.id.firstLine)).getText().toString());
        // The phone row starts ACTION_DIAL, not a call.
        detail.findViewById(R.id.people_detail_phone).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(detail).getNextStartedActivity().getAction());

        // the dialog suggests the number looked up; a number nobody has finds nothing
        dashboard.findViewById(R.id.dashboard_btn_reverselookup).performClick();
        AutoCompleteTextView number = ShadowDialog.getLatestDialog().findViewById(R.id.search_reverse_number);
        // The prefix "217-555" matches the number looked up above, so the suggestion comes from
        // that earlier lookup.
        number.setText("217-555");
        UiWait.until(() -> number.getAdapter().getCount() > 0);
        Cursor suggestion = (Cursor) number.getAdapter().getItem(0);
        assertEquals("217-555-0101", suggestion.getString(suggestion.getColumnIndexOrThrow("number")));
        // An unknown number gives an empty list; the result summary appears in a custom toast view
        // only once the lookup is done, hence the wait on its text.
        ReverseLookup none = lookUp(dashboard, "999-555-0000");
        UiWait.until(() -> "0 found for 999-555-0000".equals(((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.search_result_summary)).getText().toString()));
        assertEquals(0, list(none).getAdapter().getCount());
    }

    @Test
    public void telLinkLooksUpThePerson() {
        Intent tel = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:217-555-0211"));
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // The manifest's filter must map a tel VIEW intent to ReverseLookup.
        assertEquals(ReverseLookup.class.getName(),
                dashboard.getPackageManager().resolveActivity(tel, 0).activityInfo.name);
        // Here the intent goes straight to ReverseLookup without the dialog.
        ReverseLookup screen = Robolectric.buildActivity(ReverseLookup.class, tel).setup().get();
        UiWait.until(() -> list(screen).getChildCount() == 1);
        assertEquals("John Smith", rowText(screen, R.id.name));
    }

    private static ReverseLookup lookUp(Dashboard dashboard, String number) {
        dashboard.findViewById(R.id.dashboard_btn_reverselookup).performClick();
        ReverseLookupDialog dialog = (ReverseLookupDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.search_reverse_number)).setText(number);
        dialog.findViewById(R.id.go).performClick();
        return Robolectric.buildActivity(ReverseLookup.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    private static ListView list(ReverseLookup screen) {
        return (ListView) screen.findViewById(android.R.id.list);
    }

    private static String rowText(ReverseLookup screen, int id) {
        // Reads child 0 only, so at least one row must be laid out.
        return ((TextView) list(screen).getChildAt(0).findViewById(id)).getText().toString();
    }
}
