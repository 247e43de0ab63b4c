/*
 * Lists the nearby business categories marked as selected, lets the user toggle which categories
 * are selected in a dialog, and starts a business search for a tapped category. Both the list and
 * the dialog query NearbyCategoriesTable through a CursorLoader with the shared PROJ projection;
 * the main list is filtered on selected = 1 and ordered by position, while the dialog lists every
 * category. Location state lives in ActivityLocationHelper: lifecycle calls resume and pause it,
 * the title bar reports to it, and it is handed references to dialogs. If a location is still
 * being acquired when a category is tapped, the location picker opens instead of the search.
 */
package com.ralbelor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.ralbelor.adapter.NearbyAdapter;
import com.ralbelor.base.ActivityLocationHelper;
import com.ralbelor.base.DialogCreator;
import com.ralbelor.base.LocationTitleBar;
import com.ralbelor.base.util.ActionBarHelper;
import com.ralbelor.base.util.DisplayUtils;
import com.ralbelor.base.util.MenuHelper;
import com.ralbelor.base.util.Projection;
import com.ralbelor.model.NearbyCategoriesTable;

public class Nearby extends ListActivity implements View.OnClickListener {
  private static final String LOG_TAG = "Nearby";

  /**
   * Column order matters, because column positions are read through PROJ.index by name from
   * cursors built with PROJ.columns().
   */
  private static final Projection PROJ = new Projection(BaseColumns._ID,
      "categoryName", "readableName",
      "selected", "position");


  private ActivityLocationHelper mLocationHelper;
  private LocationTitleBar mLocationTitleBar;
  private ActionBarHelper mActionBarHelper;
  private View mActionBar;
  private DialogCreator mDialogCreator;

  private static final int DIALOG_EDIT_CATEGORIES = 123;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.nearby);
    DisplayUtils.removeBackgroundBanding(getWindow());

    // Only rows whose selected column equals "1" appear in the main list, ordered by their
    // position column.
    String selection = "selected" + "=?";
    String[] selectionArgs = new String[] {"1"};
    CursorLoader cursorLoader = new CursorLoader(this, NearbyCategoriesTable.CONTENT_URI,
        PROJ.columns(), selection, selectionArgs, "position");

    // loadInBackground is called directly, so the query runs here on the calling thread and
    // returns the cursor before the adapter is built.
    Cursor cursor = cursorLoader.loadInBackground();
    // The last argument is false for the main list and true for the edit dialog's adapter.
    ListAdapter adapter = new NearbyAdapter(this, cursor, PROJ, false);

    setListAdapter(adapter);

    mDialogCreator = new DialogCreator(this);
    mActionBar = findViewById(R.id.action_bar);
    mActionBarHelper = new ActionBarHelper(this);
    mActionBarHelper.addAction(R.id.edit_nearby_categories, R.drawable.ic_actionbar_edit, this);
    mLocationHelper = new ActivityLocationHelper(this);
    mLocationTitleBar = (LocationTitleBar) findViewById(R.id.location_title_bar);
    // The helper is passed twice, in both of the title bar's callback roles.
    mLocationTitleBar.setCallback(mLocationHelper, mLocationHelper);
    mLocationHelper.addLocationAwareView(mLocationTitleBar);
    // The flag is restored only after a recreation; when the bundle lacks the key, it defaults to
    // true.
    if (savedInstanceState != null)
      mLocationHelper.setShouldShowLocProvidersError(savedInstanceState
          .getBoolean(ActivityLocationHelper.SAVE_BUNDLE_ERR_MSG, true));
  }

  @Override
  protected void onStart() {
    super.onStart();
    mLocationHelper.resume();
    EasyTracker.getInstance().activityStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    mLocationHelper.pause();
    EasyTracker.getInstance().activityStop(this);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;

    switch (id) {
      case DIALOG_EDIT_CATEGORIES:
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // No selection or order here, so the dialog lists every category, selected or not.
        CursorLoader loader = new CursorLoader(this, NearbyCategoriesTable.CONTENT_URI, PROJ
                .columns(), null, null, null);

        Cursor cursor = loader.loadInBackground();
        NearbyAdapter adapter = new NearbyAdapter(this, cursor, PROJ, true);
        ListView catList = (ListView) getLayoutInflater().inflate(R.layout.list, null);
        catList.setSelector(android.R.drawable.list_selector_background);
        catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> lv, View v, int position, long id) {
            // The list's items are rows of the cursor, so the clicked row's columns can be read
            // directly.
            Cursor c = (Cursor) lv.getItemAtPosition(position);

            int sel = c.getInt(PROJ.index("selected"));

            // Toggle the category's selected flag
            ContentValues values = new ContentValues();
            // Example: a row with selected 1 is written as 0, and a row with 0 or any other value
            // is written as 1.
            values.put("selected", (sel == 1) ? 0 : 1);
            // Updates only the row whose _ID equals the clicked item's id.
            getContentResolver().update(NearbyCategoriesTable.CONTENT_URI, values,
                BaseColumns._ID + "=?", new String[] { "" + id});
          }
        });
        catList.setAdapter(adapter);

        builder.setTitle(R.string.edit_categories).setView(catList).setPositiveButton(
            android.R.string.ok, new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {

              }
            });
        dialog = builder.create();
        break;
      default:
        dialog = mDialogCreator.createDialog(id);
        break;
    }

    // For the location picker id, the dialog is built by DialogCreator, made non-cancelable so it
    // can only be closed through its own controls, and registered with the helper.
    if (id == DialogCreator.DialogEnum.LOCATION_PICKER.ordinal()) {
      dialog = mDialogCreator.createDialog(id);
      dialog.setCancelable(false);
      mLocationHelper.updateDialogReference(ActivityLocationHelper.LocationDialogType.PICKER, dialog);
    }
    return dialog;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    // Managed dialogs are reused, so the helper's reference is refreshed each time a dialog is
    // about to be shown.
    if (id == DialogCreator.DialogEnum.BUSINESS_SEARCH.ordinal()) {
      mLocationHelper.updateDialogReference(ActivityLocationHelper.LocationDialogType.BUSINESS, dialog);
    } else if (id == DialogCreator.DialogEnum.PEOPLE_SEARCH.ordinal()) {
      mLocationHelper.updateDialogReference(ActivityLocationHelper.LocationDialogType.PEOPLE, dialog);
    } else if (id == DialogCreator.DialogEnum.LOCATION_PICKER.ordinal()) {
      mLocationHelper.updateDialogReference(ActivityLocationHelper.LocationDialogType.PICKER, dialog);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return MenuHelper.onCreateOptionsMenu(this, menu);
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    return MenuHelper.onMenuItemSelected(item, this);
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    // While a location is still being acquired, a tap opens the location picker instead of
    // searching.
    if (mLocationHelper.isAcquiring()) {
      showDialog(DialogCreator.DialogEnum.LOCATION_PICKER.ordinal());
    } else {
      Cursor cursor = (Cursor) l.getItemAtPosition(position);
      // The category's readable name is used as the business search term.
      String category = cursor.getString(PROJ.index("readableName"));
      Bundle searchData = new Bundle();

      // The location extra is always sent as null.
      String location = null;

      Tracker myTracker = EasyTracker.getTracker();
      // Sends an analytics event with the category name as the label before the search starts.
      myTracker.sendEvent("search", "business_nearby", category, 0l);

      searchData.putString(BusinessSearch.EXTRA_INTENT_DATA_BUSINESS, category);
      searchData.putString(BusinessSearch.EXTRA_INTENT_DATA_LOCATION, location);
      // ACTION_SEARCH is sent explicitly to BusinessSearch, with the term and location bundled
      // under the "search_data" extra.
      Intent intent = new Intent(Intent.ACTION_SEARCH);
      intent.setComponent(new ComponentName(this, BusinessSearch.class));
      intent.putExtra("search_data", searchData);
      startActivity(intent);
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.edit_nearby_categories) {
      showDialog(DIALOG_EDIT_CATEGORIES);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved here so onCreate can restore the flag after the activity is recreated.
    outState.putBoolean(ActivityLocationHelper.SAVE_BUNDLE_ERR_MSG, mLocationHelper.getShouldShowLocProvidersError());
  }

  @Override
  public boolean onSearchRequested() {
    // Consume the search key without starting a search
    return true;
  }
}
