/*
 * Tests app start and the Dashboard's options menu under Robolectric. Splash is run by advancing
 * the main looper three seconds and must then have started Dashboard. Settings clears the
 * recent-searches table once its confirmation is accepted, and About shows a fixed version line.
 * Each test builds its own Dashboard.
 */
package com.ralbelor;

import static com.ralbelor.TestHelper.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralbelor.model.RecentSearchesTable;
import com.ralbelor.model.ZlContentProvider;
import com.ralbelor.util.BusinessSearchTerms;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServers;

/**
 * The start (Splash to Dashboard), the options menu's Settings and About.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Runs before every test method, so each method starts the servers and enables provider
        // notification again.
        StubServers.start();
        // the platform creates the provider when the process starts, before any table class is loaded
        ZlContentProvider.enableNotification();
    }

    @Test
    public void splashFadesIntoDashboard() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Advancing the looper three seconds runs what Splash posted within that time, after which
        // Dashboard's intent is recorded.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());

        ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class, next).setup();
        Dashboard dashboard = controller.get();
        ViewGroup buttons = (ViewGroup) dashboard.findViewById(R.id.dashboard_layout);
        // The title and button labels are only printed to standard output; the cast fails with
        // ClassCastException if a child is not a Button.
        System.out.println(dashboard.getTitle());
        for (int i = 0; i < buttons.getChildCount(); i++) {
            System.out.println("  [" + ((Button) buttons.getChildAt(i)).getText() + "]");
        }
        // Only the count of seven buttons is asserted, not their labels.
        assertEquals(7, buttons.getChildCount());

        // what the views show is kept for the screen made anew when the device turns
        Bundle saved = new Bundle();
        // Saving through the controller shows the views' state reaches the bundle under the view
        // hierarchy key.
        controller.saveInstanceState(saved);
        assertTrue(saved.containsKey("android:viewHierarchyState"));
    }

    @Test
    public void settingsClearsSearchHistoryAfterConfirming() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // One saved search gives one history row; a null selection counts every row.
        new BusinessSearchTerms(dashboard, "pizza", "Peoria, IL").saveToHistory(dashboard);
        assertEquals(1, count(dashboard, RecentSearchesTable.CONTENT_URI, null));

        shadowOf(dashboard).clickMenuItem(R.id.menu_settings);
        Settings settings = (Settings) Robolectric.buildActivity(Settings.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        // Item 0 of Settings' list asks for confirmation; the count is read after the positive
        // button and an idle looper, so the deletion has run.
        shadowOf(settings.getListView()).performItemClick(0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, count(dashboard, RecentSearchesTable.CONTENT_URI, null));
    }

    @Test
    public void aboutShowsVersion() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        shadowOf(dashboard).clickMenuItem(R.id.menu_about);
        About about = (About) Robolectric.buildActivity(About.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        String text = ((TextView) about.findViewById(R.id.text)).getText().toString();
        // The whole line, build number included, must match exactly.
        assertEquals("Local Search version 1.0 (build 1)", text);
    }
}
