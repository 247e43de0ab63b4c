/*
 * Robolectric tests that walk the traffic-cam screens as a user would: from the dashboard to
 * states, to cities, to a city's cams and to one cam's detail, plus the favourites tab and the
 * cities screen's network-error dialog. Each step clicks a view or list row and then hands the
 * current activity to startNext for the next screen. Lists fill in the background, so every check
 * waits first through waitForRows or UiWait.until. UiWait.until idles the main looper and retries
 * every 50 ms, giving up after 400 tries. StubServers.sFailStatus is static state shared by all
 * tests, so any test that sets it resets it in a finally block.
 */
package com.ralbelor;

import static com.ralbelor.TestHelper.rowTexts;
import static com.ralbelor.TestHelper.startNext;
import static com.ralbelor.TestHelper.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.ralbelor.model.ZlContentProvider;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServers;

/**
 * Traffic cams: states, cities (refreshed from the stand-in), cams of a city, the camera screen, a favourite cam,
 * and the network-error dialog of the cities screen with its "Try again".
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficCamsTest {

    @Before
    public void setUp() {
        // Runs before every test so that each screen's background requests get an answer.
        StubServers.start();
        // the platform creates the provider when the process starts, before any table class is loaded
        ZlContentProvider.enableNotification();
    }

    @Test
    public void statesCitiesCamsAndCameraImage() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        TrafficCamStates states = (TrafficCamStates) openDashboardButton(dashboard, R.id.dashboard_btn_trafficcam);
        // The loader fills the list after the screen starts, so reading it at once would find a
        // null adapter or no rows; waiting for exactly 2 rows also fixes the order checked:
        // Illinois, then Wisconsin.
        assertEquals(Arrays.asList("Illinois", "Wisconsin"), waitForRows(loaderList(states), android.R.id.text1, 2));

        // The states activity stays alive after starting a city screen, so its list can be clicked
        // again: row 0 is Illinois and, below, row 1 is Wisconsin.
        TrafficCamCities illinois = (TrafficCamCities) pickRow(states, loaderList(states), 0);
        assertEquals(Arrays.asList("Peoria", "Springfield"), waitForRows(loaderList(illinois), android.R.id.text1, 2));
        TrafficCamCities wisconsin = (TrafficCamCities) pickRow(states, loaderList(states), 1);
        assertEquals(Arrays.asList("Madison"), waitForRows(loaderList(wisconsin), android.R.id.text1, 1));

        // Cam screens keep their list at android.R.id.list of the activity, not in a ListFragment,
        // so camList is used here instead of loaderList; each row's name is in R.id.text.
        TrafficCams peoria = (TrafficCams) pickRow(illinois, loaderList(illinois), 0);
        assertEquals(Arrays.asList("I-74 at Murray Baker Bridge", "I-474 at Airport Rd"),
                waitForRows(camList(peoria), R.id.text, 2));
        TrafficCams springfield = (TrafficCams) pickRow(illinois, loaderList(illinois), 1);
        // Illinois has more cams than a page of the other searches: the city lists all of its own
        assertEquals(Arrays.asList("I-55 at Clear Lake Ave", "I-72 at Veterans Pkwy", "I-55 at Sangamon Ave",
                "Dirksen Pkwy at Stevenson Dr"), waitForRows(camList(springfield), R.id.text, 4));

        // Position 1 is the second row asserted just above, so the detail must show "I-72 at
        // Veterans Pkwy".
        TrafficCamDetail cam = openCam(springfield, 1);
        assertEquals("I-72 at Veterans Pkwy", text(cam, R.id.name));
        assertEquals("Springfield, IL", text(cam, R.id.location));
        ImageView image = (ImageView) cam.findViewById(R.id.image);
        // The picture arrives in the background after the text fields are filled, so it is awaited
        // on its own.
        UiWait.until(() -> image.getDrawable() != null);

        // tapping the picture downloads it again
        image.setImageDrawable(null);
        // The drawable was cleared just before, so the following wait can only pass once the
        // download started by this tap sets it again.
        cam.findViewById(R.id.image_clickable).performClick();
        UiWait.until(() -> image.getDrawable() != null);
    }

    @Test
    public void starredCamIsListedUnderFavoritesCams() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        TrafficCamStates states = (TrafficCamStates) openDashboardButton(dashboard, R.id.dashboard_btn_trafficcam);
        waitForRows(loaderList(states), android.R.id.text1, 2);
        TrafficCamCities wisconsin = (TrafficCamCities) pickRow(states, loaderList(states), 1);
        waitForRows(loaderList(wisconsin), android.R.id.text1, 1);
        TrafficCams madison = (TrafficCams) pickRow(wisconsin, loaderList(wisconsin), 0);
        waitForRows(camList(madison), R.id.text, 2);
        TrafficCamDetail cam = openCam(madison, 0);
        // Stars Madison's first cam; the favourites check below expects that row's name.
        cam.findViewById(R.id.btn_actionbar_star).performClick();

        Favorites favorites = (Favorites) openDashboardButton(dashboard, R.id.dashboard_btn_favorites);
        TabHost tabs = (TabHost) favorites.findViewById(R.id.tabhost);
        // Robolectric's TabHost draws no tab indicators to tap: choose the tab as a tap on it does
        tabs.setCurrentTabByTag("tab_cams");
        ListView camFavs = (ListView) favorites.findViewById(R.id.fav_cams);
        // Only the starred cam may appear, so the wait asks for exactly one row.
        assertEquals(Arrays.asList("Beltline at Park St"), waitForRows(camFavs, R.id.text, 1));
    }

    @Test
    public void unreachableSearchShowsNetworkErrorDialog() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        TrafficCamStates states = (TrafficCamStates) openDashboardButton(dashboard, R.id.dashboard_btn_trafficcam);
        waitForRows(loaderList(states), android.R.id.text1, 2);
        // Set before the row click so that the city screen's first request fails; the finally
        // block resets it even when the wait times out, so later tests and the retry below get
        // normal answers.
        StubServers.sFailStatus = 500;
        ActivityController<TrafficCamCities> illinois;
        try {
            // Done by hand instead of pickRow because the ActivityController is needed later for
            // recreate().
            shadowOf(loaderList(states)).performItemClick(0);
            illinois = Robolectric.buildActivity(TrafficCamCities.class,
                    shadowOf(states).getNextStartedActivity()).setup();
            // Throws an AssertionError if no dialog appears within the 400 tries.
            UiWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            StubServers.sFailStatus = 0;
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dashboard.getString(R.string.network_problem), shadowOf(dialog).getMessage().toString());
        assertEquals(dashboard.getString(R.string.error), shadowOf(dialog).getTitle().toString());

        // the device turns with the dialog open, and the stand-in answers again: "Try again" lists the state's cities
        illinois.recreate();
        // recreate() replaces the activity, so the dialog is found again through the new
        // activity's fragment manager by its tag instead of reusing the dialog read above;
        // sFailStatus is already 0, so the retry succeeds.
        DialogFragment networkError = (DialogFragment) illinois.get().getSupportFragmentManager()
                .findFragmentByTag("networkError");
        ((AlertDialog) networkError.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("Peoria", "Springfield"),
                waitForRows(loaderList(illinois.get()), android.R.id.text1, 2));
    }

    private static Activity openDashboardButton(Dashboard dashboard, int buttonId) {
        dashboard.findViewById(buttonId).performClick();
        return startNext(dashboard);
    }

    private static Activity pickRow(Activity from, ListView list, int position) {
        shadowOf(list).performItemClick(position);
        return startNext(from);
    }

    private static TrafficCamDetail openCam(TrafficCams cams, int position) {
        ListView list = camList(cams);
        // Builds the row's view from the adapter and clicks its cam_layout child instead of
        // calling performItemClick on the list.
        list.getAdapter().getView(position, null, list).findViewById(R.id.cam_layout).performClick();
        TrafficCamDetail detail = (TrafficCamDetail) startNext(cams);
        // The detail screen fills its fields after starting; an empty name means it is not ready
        // yet.
        UiWait.until(() -> text(detail, R.id.name).length() > 0);
        return detail;
    }

    private static ListView loaderList(FragmentActivity activity) {
        // Assumes the activity's R.id.content holds a ListFragment; any other fragment makes the
        // cast fail.
        return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).getListView();
    }

    private static ListView camList(TrafficCams cams) {
        return (ListView) cams.findViewById(android.R.id.list);
    }

    /** Waits until the list holds count rows and answers the text each row shows in the view textId. */
    private static List<String> waitForRows(ListView list, int textId, int count) {
        // Requires an exact count: a list that gets more rows than expected keeps the wait going
        // until it times out.
        UiWait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return rowTexts(list, textId);
    }
}
