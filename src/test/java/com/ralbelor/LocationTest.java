/*
 * Tests the preferred location in three ways: typed into the picker Dashboard shows before a
 * business search, taken from a device fix that is turned into a place name, and the prompt
 * Dashboard shows when both location providers are off. setUp marks the device online over Wi-Fi
 * and keeps the LocationManager so tests can simulate fixes or switch providers off through its
 * shadow. A separate test checks ZlLocation built from a fix that has no address.
 */
package com.ralbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbelor.base.ZlLocation;
import com.ralbelor.model.ZlContentProvider;
import com.ralbelor.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServers;

/**
 * The preferred location: typed in the picker, acquired from the device, and the error when location is off.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Set in setUp and used by tests to feed a simulated fix or disable providers.
     */
    private LocationManager mLocationManager;

    @Before
    public void setUp() {
        StubServers.start();
        // the platform creates the provider when the process starts, before any table class is loaded
        ZlContentProvider.enableNotification();
        // the device is online (LocateMeWorker needs the network to name the place); GPS is on by default
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        mLocationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void typedLocationIsUsedByBusinessSearch() {
        // No location is stored here, so the find-business button opens the location picker rather
        // than the search dialog.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.findViewById(R.id.dashboard_btn_findbus).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        EditText query = (EditText) picker.findViewById(R.id.location_query);
        query.setText("Madison, WI");
        // The keyboard's Go action on the query field submits the typed place.
        query.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Runs queued main-looper work so the picker has closed and the location is saved before
        // the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(picker.isShowing());
        assertEquals("Madison, WI", PreferenceHelper.getPreferredLocation(dashboard));

        // A second click, now with a location stored, opens the business search dialog, which
        // shows that location after "in".
        dashboard.findViewById(R.id.dashboard_btn_findbus).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(search instanceof BusinessSearchDialog);
        assertEquals("in Madison, WI", ((TextView) search.findViewById(R.id.location_picker_view)).getText().toString());
    }

    @Test
    public void currentLocationIsReverseGeocoded() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.findViewById(R.id.dashboard_btn_findbus).performClick();
        final Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.use_current_location).performClick();

        Location nearPeoria = new Location(LocationManager.GPS_PROVIDER);
        nearPeoria.setLatitude(40.70);
        nearPeoria.setLongitude(-89.60);
        // The GPS fix is turned into "Peoria, IL" and the picker closes only once that is done, so
        // the test waits for it to close before reading the preference.
        shadowOf(mLocationManager).simulateLocation(nearPeoria);
        UiWait.until(() -> !picker.isShowing());
        assertEquals("Peoria, IL", PreferenceHelper.getPreferredLocation(dashboard));
    }

    @Test
    public void aFixWithoutAddressNamesNoCityAndComparesByName() {
        // Two fixes from different providers with no address compare equal, so the provider does
        // not decide equality; the fix is not coarse and its city text is empty.
        ZlLocation fix = new ZlLocation(new Location(LocationManager.GPS_PROVIDER));
        assertEquals(fix, new ZlLocation(new Location(LocationManager.NETWORK_PROVIDER)));
        assertFalse(fix.isCoarseLocation());
        assertEquals("", fix.getCityString());
    }

    @Test
    public void disabledProvidersAskToOpenLocationSettings() {
        // Both providers are off before Dashboard is built, so the error dialog is already showing
        // once setup returns.
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dashboard.getString(R.string.location_not_enabled), shadowOf(error).getMessage().toString());

        // The positive button opens the system location-source settings screen.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(dashboard).getNextStartedActivity().getAction());
    }
}
