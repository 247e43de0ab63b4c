/*
 * Stars business and person listings by clicking the star button on their detail screens, then
 * opens Favorites from Dashboard and checks its tabs and its edit dialog. The helpers chain in
 * order. searchSmiths runs a people search and waits for results, and openPerson taps a named row
 * and waits for its detail header. star then clicks the star, and openFavorites builds Favorites
 * from Dashboard's next started intent. Lists and headers fill later, so every check waits through
 * UiWait. markFirstRow opens the edit dialog and marks row 0, and each caller answers it with OK,
 * Cancel or back.
 */
package com.ralbelor;

import static com.ralbelor.TestHelper.plusMinus;
import static com.ralbelor.TestHelper.rowTexts;
import static com.ralbelor.TestHelper.startNext;
import static com.ralbelor.TestHelper.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralbelor.model.ZlContentProvider;
import com.ralbelor.util.PreferenceHelper;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServers;

/**
 * Favorites from Dashboard: the tabs list what the detail screens starred, and edit mode removes the marked ones.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Before
    public void setUp() {
        StubServers.start();
        // the platform creates the provider when the process starts, before any table class is loaded
        ZlContentProvider.enableNotification();
    }

    @Test
    public void starredBusinessAndPersonAreListedInTheirTabsAndOpenTheirDetail() {
        PreferenceHelper.setPreferredLocation(RuntimeEnvironment.getApplication(), "Springfield, IL");
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();

        // nothing stored yet: the edit icon says so
        Favorites empty = openFavorites(dashboard);
        // The star button on Favorites opens edit mode; with nothing stored it shows a message
        // instead of the edit list.
        empty.findViewById(R.id.btn_actionbar_star).performClick();
        assertEquals(empty.getString(R.string.no_favs),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // openDetail from BusinessDetailTest runs a business search and opens the named listing,
        // and clicking the star on that detail screen is what puts it in the favourites checked
        // below.
        star(BusinessDetailTest.openDetail("Restaurants", "Lincoln Grill"));
        star(openPerson(searchSmiths(dashboard), "Mary Smith"));

        // Favorites is built again after starring, so the lists it shows include both new
        // favourites.
        Favorites favorites = openFavorites(dashboard);
        ListView businesses = (ListView) favorites.findViewById(R.id.fav_businesses);
        assertEquals(Arrays.asList("Lincoln Grill"), waitForNames(businesses, 1));
        // tapRow returns the activity the row started; its header fills later, so it is awaited.
        BusinessDetail business = (BusinessDetail) tapRow(favorites, businesses, 0);
        UiWait.until(() -> "Lincoln Grill".equals(text(business, R.id.detail_header)));

        ((TabHost) favorites.findViewById(R.id.tabhost)).setCurrentTabByTag("tab_people");
        ListView people = (ListView) favorites.findViewById(R.id.fav_people);
        assertEquals(Arrays.asList("Mary Smith"), waitForNames(people, 1));
        PeopleDetail person = (PeopleDetail) tapRow(favorites, people, 0);
        UiWait.until(() -> "Mary Smith".equals(text(person, R.id.people_detail_header)));
    }

    @Test
    public void editModeRemovesTheMarkedFavouriteOnOkAndKeepsItOnCancel() {
        PreferenceHelper.setPreferredLocation(RuntimeEnvironment.getApplication(), "Springfield, IL");
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        PeopleSearch smiths = searchSmiths(dashboard);
        // Two people are starred so that one can be removed while the other is checked as kept, in
        // the order asserted below.
        star(openPerson(smiths, "John Smith"));
        star(openPerson(smiths, "Mary Smith"));
        Favorites favorites = openFavorites(dashboard);
        ((TabHost) favorites.findViewById(R.id.tabhost)).setCurrentTabByTag("tab_people");
        ListView people = (ListView) favorites.findViewById(R.id.fav_people);
        assertEquals(Arrays.asList("John Smith", "Mary Smith"), waitForNames(people, 2));

        // Cancel forgets the marks, and so does the back key
        markFirstRow(favorites).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the dialog's dismissal and any list refresh run before the rows are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(2, waitForNames(people, 2).size());
        // Back closes the dialog without removing anything; the next markFirstRow call asserts
        // that row 0 shows minus again, which proves the mark was dropped.
        markFirstRow(favorites).onBackPressed();
        ShadowLooper.idleMainLooper();

        // OK removes the marked one
        markFirstRow(favorites).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Mary Smith"), waitForNames(people, 1));
    }

    /** Opens edit mode, taps the first favourite (its - turns +) and answers the dialog. */
    private static AlertDialog markFirstRow(Favorites favorites) {
        // Each call opens a fresh edit dialog, and the asserts check that only the tapped row
        // turns from minus to plus while row 1 stays minus.
        favorites.findViewById(R.id.btn_actionbar_star).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the ListView of favourites being edited.
        ListView rows = (ListView) shadowOf(dialog).getView();
        assertEquals("John Smith", rowTexts(rows, R.id.editfavs_name).get(0));
        assertEquals(R.drawable.ic_minus, plusMinus(rows, 0));
        shadowOf(rows).performItemClick(0);
        // The icon changes only after the click is handled, so the test waits for it.
        UiWait.until(() -> plusMinus(rows, 0) == R.drawable.ic_plus);
        assertEquals(R.drawable.ic_minus, plusMinus(rows, 1));
        return dialog;
    }

    /** Searches the last name Smith in the stored location with the people search dialog. */
    private static PeopleSearch searchSmiths(Dashboard dashboard) {
        // The people button shows a PeopleSearchDialog in which only the last-name field is
        // filled.
        dashboard.findViewById(R.id.dashboard_btn_findppl).performClick();
        PeopleSearchDialog dialog = (PeopleSearchDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.search_people_last_autocomplete)).setText("Smith");
        dialog.findViewById(R.id.go).performClick();
        PeopleSearch results = Robolectric.buildActivity(PeopleSearch.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ListView list = (ListView) results.findViewById(android.R.id.list);
        UiWait.until(() -> list.getAdapter().getCount() > 0);
        return results;
    }

    private static PeopleDetail openPerson(PeopleSearch results, String name) {
        ListView list = (ListView) results.findViewById(android.R.id.list);
        // The row is found by the text of its name view; indexOf gives -1 for a missing name, so
        // the name must be among the results.
        PeopleDetail detail = (PeopleDetail) tapRow(results, list, rowTexts(list, R.id.name).indexOf(name));
        UiWait.until(() -> name.equals(text(detail, R.id.people_detail_header)));
        return detail;
    }

    private static void star(Activity detail) {
        detail.findViewById(R.id.btn_actionbar_star).performClick();
    }

    private static Favorites openFavorites(Dashboard dashboard) {
        // Each call builds a new Favorites from the next started intent, so it shows the
        // favourites stored up to that point.
        dashboard.findViewById(R.id.dashboard_btn_favorites).performClick();
        return Robolectric.buildActivity(Favorites.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    /** Taps the row's info part and starts the activity it asks for. */
    private static Activity tapRow(Activity from, ListView list, int position) {
        // The row view is built fresh from the adapter rather than taken from the list, so even a
        // row that is not laid out can be clicked; startNext picks up the intent that the click
        // started.
        list.getAdapter().getView(position, null, list).findViewById(R.id.layout_info).performClick();
        return startNext(from);
    }

    private static List<String> waitForNames(ListView list, int count) {
        // Waits until the adapter exists and holds exactly count items before reading each row's
        // name.
        UiWait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return rowTexts(list, R.id.name);
    }
}
