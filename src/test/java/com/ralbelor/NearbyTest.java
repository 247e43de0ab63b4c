/*
 * Drives the Nearby screen end to end under Robolectric. One test goes from Dashboard into Nearby,
 * then into a category's business search, the edit-categories dialog, the location picker and
 * state saving. It keeps the views it found early on, so later assertions see what earlier steps
 * changed. A second test passes one semicolon-separated line straight to
 * DbUtils.getContentValuesFromCsv. Rows are read through TestHelper, which builds each row from
 * the adapter rather than reading on-screen children.
 */
package com.ralbelor;

import static com.ralbelor.TestHelper.plusMinus;
import static com.ralbelor.TestHelper.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelor.base.LocationPickerDialog;
import com.ralbelor.base.util.DbUtils;
import com.ralbelor.model.ZlContentProvider;
import com.ralbelor.util.PreferenceHelper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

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

import stubserver.StubServers;

/**
 * Nearby from Dashboard: the selected categories near the stored location, a category's business search,
 * the edit categories dialog and the location title bar.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    @Before
    public void setUp() {
        // Runs before every test method, so each method starts the StubServers servers and enables
        // provider notification again.
        StubServers.start();
        // the platform creates the provider when the process starts, before any table class is loaded
        ZlContentProvider.enableNotification();
    }

    @Test
    public void selectedCategoriesSearchEditAndLocation() {
        // The location is stored before Dashboard is built, and the title bar later shows exactly
        // this text.
        PreferenceHelper.setPreferredLocation(RuntimeEnvironment.getApplication(), "Springfield, IL");
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.findViewById(R.id.dashboard_btn_nearby).performClick();
        // The click does not start Nearby by itself; the intent Dashboard recorded is replayed
        // into a controller, which is kept so its state can be saved at the end.
        ActivityController<Nearby> controller = Robolectric.buildActivity(Nearby.class,
                shadowOf(dashboard).getNextStartedActivity()).setup();
        Nearby nearby = controller.get();
        TextView where = (TextView) nearby.findViewById(R.id.btn_location_title_bar_picker);
        assertEquals("Springfield, IL", where.getText().toString());
        ListView list = nearby.getListView();
        // Five selected categories in this order; "Dentists" is missing here but is row 5 in the
        // edit dialog.
        assertEquals(Arrays.asList("Restaurants", "Pizza", "Coffee Shops", "Hotels", "Gas Stations"), rowTexts(list, R.id.text));
        // Position 2 is "Coffee Shops" in the list above, so its icon is expected from
        // ic_nearby_coffee; a null convertView makes getView build a fresh row.
        ImageView icon = (ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.icon);
        assertEquals(R.drawable.ic_nearby_coffee, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // a category runs its business search in the stored location
        shadowOf(list).performItemClick(2);
        // The click on row 2 started BusinessSearch; the result arrives after setup, so the test
        // waits for exactly one row before reading its name.
        BusinessSearch search = Robolectric.buildActivity(BusinessSearch.class,
                shadowOf(nearby).getNextStartedActivity()).setup().get();
        ListView found = (ListView) search.findViewById(android.R.id.list);
        UiWait.until(() -> found.getChildCount() == 1);
        assertEquals("Bean and Leaf Coffee", ((TextView) found.getChildAt(0).findViewById(R.id.name)).getText());

        // the edit dialog lists every category; unselecting one hides it
        nearby.findViewById(R.id.edit_nearby_categories).performClick();
        // The edit_nearby_categories click opened an AlertDialog whose content view is the list of
        // every category.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView all = (ListView) shadowOf(dialog).getView();
        assertEquals(Arrays.asList("Restaurants", "Pizza", "Coffee Shops", "Hotels", "Gas Stations", "Dentists"),
                rowTexts(all, R.id.text));
        // Row 5, Dentists, shows the plus icon, matching its absence from the selected list.
        assertEquals(R.drawable.ic_plus, plusMinus(all, 5));
        shadowOf(all).performItemClick(2);
        // Toggling Coffee Shops turns its icon to plus, but not at once, hence the wait.
        UiWait.until(() -> plusMinus(all, 2) == R.drawable.ic_plus);
        // Confirming, then idling the main looper, lets the change reach Nearby's list, which
        // drops Coffee Shops and keeps the other four in order.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Restaurants", "Pizza", "Hotels", "Gas Stations"), rowTexts(list, R.id.text));

        // the title bar opens the location picker and shows the picked location
        where.performClick();
        // The query is submitted through the editor action IME_ACTION_GO rather than a button.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LocationPickerDialog);
        EditText query = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.location_query);
        query.setText("Peoria, IL");
        query.onEditorAction(EditorInfo.IME_ACTION_GO);
        // The title bar only shows Peoria, IL after the main looper has run.
        ShadowLooper.idleMainLooper();
        assertEquals("Peoria, IL", where.getText().toString());

        // what the views show is kept for the screen made anew when the device turns
        Bundle saved = new Bundle();
        // The kept controller saves the activity; the view hierarchy key shows the views' state
        // went into the bundle.
        controller.saveInstanceState(saved);
        assertTrue(saved.containsKey("android:viewHierarchyState"));
    }

    @Test
    public void csvRowWithAnEmptyLastColumnIsImported() throws Exception {
        // Nothing follows the last separator, yet the third column still comes back as an empty
        // string rather than a missing value.
        List<ContentValues> rows = DbUtils.getContentValuesFromCsv(
                new String[] {"categoryName", "readableName", "selected"},
                new ByteArrayInputStream("dentist;Dentists;".getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals("Dentists", rows.get(0).getAsString("readableName"));
        assertEquals("", rows.get(0).getAsString("selected"));
    }
}
