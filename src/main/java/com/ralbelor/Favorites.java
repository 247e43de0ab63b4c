/*
 * Shows the user's saved favorites on a tabbed screen, with one list each for businesses and
 * people, plus cams when the traffic cam string resource reads "true". Most methods switch on the
 * current tab index to choose the content URI, projection, list view or id column, so the tab
 * order in onCreate must match the index constants. The base list activity calls loadListCursor
 * and the Poi hooks to fill the visible list, and each tab change asks it to populate again.
 * Editing works through a dialog: row clicks toggle a toDelete flag, OK deletes every flagged row,
 * and Cancel or back clears every flag.
 */
package com.ralbelor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.ralbelor.adapter.BusinessListingAdapter;
import com.ralbelor.adapter.EditFavouritesAdapter;
import com.ralbelor.adapter.PeopleListingAdapter;
import com.ralbelor.adapter.TrafficCamsAdapter;
import com.ralbelor.base.ListMapEyeActivity;
import com.ralbelor.base.Poi;
import com.ralbelor.base.util.ActionBarHelper;
import com.ralbelor.base.util.Projection;
import com.ralbelor.model.FavoritesTable;
import com.ralbelor.model.Listing;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class Favorites extends ListMapEyeActivity {

	/**
	 * Tab positions, which hold only because onCreate adds the business, people and cams tabs in
	 * that order. When the cams tab is not added, the cams index never becomes current.
	 */
	private static final int BUSINESS_TAB_INDEX = 0;
	private static final int PEOPLE_TAB_INDEX = 1;
	private static final int CAMS_TAB_INDEX = 2;

	/**
	 * Dialog ids handled in onCreateDialog; any other id goes to the inherited dialog creator.
	 */
	public static final int DIALOG_EDIT_FAVORITES = 0;
	public static final int DIALOG_NO_FAVORITES = 1;

	protected static final String TAG = Favorites.class.getSimpleName();

	/**
	 * Flag columns shared by all favorite types, used for marking and deleting, while the
	 * projections below list the display columns read for one tab each.
	 */
	private static final Projection FAVS_PROJ = new Projection("_id",
			"uniqueId", "type", "toDelete");

	private static final Projection BUSINESS_PROJ = new Projection("_id",
			"name", "address", "city", "state", "zipCode", "latitude",
			"longitude", "phone", "logoUrl", "pageUrl", "tollFree", "url",
			"enticerLine", "videoUrl", "email", "listingId");

	private static final Projection PEOPLE_PROJ = new Projection("_id",
			"firstName", "lastName", "address", "latitude", "longitude",
			"phone", "city", "state", "zipCode", "personId");

	private static final Projection CAM_PROJ = new Projection("_id", "name",
			"source", "latitude", "longitude", "url", "width", "height",
			"city", "state", "webcamId");

	/**
	 * Holds the three list views, one per tab, looked up once in onCreate.
	 */
	class ViewHolder {
		ListView businessFavs;
		ListView peopleFavs;
		ListView camFavs;
	}

	private ActionBarHelper mActionBarHelper;
	private Context mContext;
	private TabHost mTabHost;
	private Cursor mFavsCursor;

	private ViewHolder mVh;
	private BusinessListingAdapter mBusinessAdapter;
	private PeopleListingAdapter mPeopleAdapter;
	private TrafficCamsAdapter mCamsAdapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);

		mActionBarHelper = new ActionBarHelper(this);
		ActionBarHelper.setActionBarLogoListener(this);

		// The edit action opens the edit dialog; showDialog reuses the cached dialog until
		// removeDialog drops it.
		mActionBarHelper.addAction(R.id.btn_actionbar_star,
				R.drawable.ic_actionbar_edit,
				new android.view.View.OnClickListener() {
					public void onClick(final View view) {
						showDialog(DIALOG_EDIT_FAVORITES);
					}
				});

		mVh = new ViewHolder();
		mVh.businessFavs = ((ListView) findViewById(R.id.fav_businesses));
		mVh.peopleFavs = ((ListView) findViewById(R.id.fav_people));
		mVh.camFavs = ((ListView) findViewById(R.id.fav_cams));

		// Adapters start with no cursor; rows arrive when the base activity populates the list for
		// the current tab.
		mBusinessAdapter = new BusinessListingAdapter(this, null, BUSINESS_PROJ);
		mPeopleAdapter = new PeopleListingAdapter(this, null, PEOPLE_PROJ);
		mCamsAdapter = new TrafficCamsAdapter(this, null, CAM_PROJ);

		mVh.businessFavs.setAdapter(mBusinessAdapter);
		mVh.peopleFavs.setAdapter(mPeopleAdapter);
		mVh.camFavs.setAdapter(mCamsAdapter);

		// setup must run before addTab because this TabHost is found by id rather than hosted by a
		// TabActivity.
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		mTabHost.setup();
		final Resources res = getResources();
		mTabHost.addTab(mTabHost
				.newTabSpec("tab_businesses")
				.setIndicator(getString(R.string.fav_tab_businesses),
						res.getDrawable(R.drawable.ic_fav_biz))
				.setContent(R.id.fav_businesses));

		mTabHost.addTab(mTabHost
				.newTabSpec("tab_people")
				.setIndicator(getString(R.string.fav_tab_people),
						res.getDrawable(R.drawable.ic_fav_people))
				.setContent(R.id.fav_people));
		String isCameraEnabled = getString(R.string.is_traffic_cam_enabled);

		// The cams tab is added only when this check passes; otherwise there are two tabs and the
		// cams index is never current.
		if (isCameraEnabled == null || isCameraEnabled.equals("true")) {

		mTabHost.addTab(mTabHost
				.newTabSpec("tab_cams")
				.setIndicator(getString(R.string.fav_tabs_cams),
						res.getDrawable(R.drawable.ic_fav_cams))
				.setContent(R.id.fav_cams));
		}
		// Each tab switch reloads the newly shown list, since every loader and lookup method reads
		// the current tab at call time.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(final String tabId) {
				populate(false);

			}
		});

		mTabHost.setCurrentTab(BUSINESS_TAB_INDEX);

		ActionBarHelper.setActionBarLogoListener(this);

	}

	/**
	 * Queries the current tab's favorites URI with that tab's projection, with no filter or sort
	 * order. loadInBackground runs the query directly on the calling thread and hands the cursor
	 * to the caller. An unknown tab index throws IllegalStateException.
	 */
	@Override
	protected Cursor loadListCursor() {

		Cursor favoritesCursor;
		Uri uri;
		Projection proj;
		switch (mTabHost.getCurrentTab()) {
		case BUSINESS_TAB_INDEX:
			uri = FavoritesTable.LISTINGS_CONTENT_URI;
			proj = BUSINESS_PROJ;
			break;
		case PEOPLE_TAB_INDEX:
			uri = FavoritesTable.PEOPLE_CONTENT_URI;
			proj = PEOPLE_PROJ;
			break;
		case CAMS_TAB_INDEX:
			uri = FavoritesTable.CAMS_CONTENT_URI;
			proj = CAM_PROJ;
			break;
		default:
			throw new IllegalStateException("Invalid current tab");
		}

		CursorLoader cursorLoader = new CursorLoader(this, uri, proj.columns(),
				null, null, null);
		favoritesCursor = cursorLoader.loadInBackground();

		return favoritesCursor;
	}
	
	/**
	 * Chooses the same URI and projection as loadListCursor, narrowed by the caller's selection
	 * and arguments.
	 */
	protected Cursor loadListCursor(String selection, String[] selectionArgs) {

		Cursor newListCursor;
		Uri uri;
		Projection proj;
		switch (mTabHost.getCurrentTab()) {
		case BUSINESS_TAB_INDEX:
			uri = FavoritesTable.LISTINGS_CONTENT_URI;
			proj = BUSINESS_PROJ;
			break;
		case PEOPLE_TAB_INDEX:
			uri = FavoritesTable.PEOPLE_CONTENT_URI;
			proj = PEOPLE_PROJ;
			break;
		case CAMS_TAB_INDEX:
			uri = FavoritesTable.CAMS_CONTENT_URI;
			proj = CAM_PROJ;
			break;
		default:
			throw new IllegalStateException("Invalid current tab");
		}

		CursorLoader cursorLoader = new CursorLoader(this, uri, proj.columns(),
				selection, selectionArgs, null);
		newListCursor = cursorLoader.loadInBackground();
		return newListCursor;
	}
	
	/**
	 * Queries the current tab's URI with the shared flag columns, so the cursor carries uniqueId,
	 * type and toDelete instead of display fields.
	 */
	protected Cursor loadFavsListCursor(final String selection, final String[] selectionArgs) {

		Cursor newListCursor;
		Uri uri;
		switch (mTabHost.getCurrentTab()) {
		case BUSINESS_TAB_INDEX:
			uri = FavoritesTable.LISTINGS_CONTENT_URI;
			break;
		case PEOPLE_TAB_INDEX:
			uri = FavoritesTable.PEOPLE_CONTENT_URI;
			break;
		case CAMS_TAB_INDEX:
			uri = FavoritesTable.CAMS_CONTENT_URI;
			break;
		default:
			throw new IllegalStateException("Invalid current tab");
		}

		CursorLoader cursorLoader = new CursorLoader(this, uri, FAVS_PROJ.columns(),
				selection, selectionArgs, null);
		newListCursor = cursorLoader.loadInBackground();

		return newListCursor;
	}

	/**
	 * Favorites are read only from the local provider, so no server fetch happens and zero is
	 * returned.
	 */
	@Override
	protected int fetchDataFromServer(final int offsetStart)
			throws IOException, JSONException {
		return 0;
	}

	/**
	 * Returns the list shown by the current tab, or null for an index outside the three known
	 * tabs.
	 */
	@Override
	protected ListView getListView() {

		ListView lv = null;
		switch (mTabHost.getCurrentTab()) {
		case BUSINESS_TAB_INDEX:
			lv = mVh.businessFavs;
			break;
		case PEOPLE_TAB_INDEX:
			lv = mVh.peopleFavs;
			break;
		case CAMS_TAB_INDEX:
			lv = mVh.camFavs;
			break;
		default:
		}
		return lv;
	}

	@Override
	protected int getSearchDialogId() {
		return -1;
	}

	/**
	 * Builds a map point from the cursor's current row for the business or people tab; the cams
	 * tab, like any other index, yields null.
	 */
	@Override
	protected Poi createPoiFromCursorAtCurrentPosition(final Cursor cursor) {

		Poi poi = null;

		switch (mTabHost.getCurrentTab()) {
		case BUSINESS_TAB_INDEX:
			poi = createBusinessListing(cursor);
			break;
		case PEOPLE_TAB_INDEX:
			poi = createPeopleListing(cursor);
			break;
		}
		return poi;
	}

	/**
	 * Column positions come from BUSINESS_PROJ, so the cursor must have been queried with those
	 * columns, as loadListCursor does for the business tab.
	 */
	private Listing createBusinessListing(final Cursor cursor) {
		Listing listing = null;

		String name = cursor.getString(BUSINESS_PROJ.index(("name")));
		Double lat = cursor.getDouble(BUSINESS_PROJ.index(("latitude")));
		Double lng = cursor.getDouble(BUSINESS_PROJ.index(("longitude")));
		String id = cursor.getString(BUSINESS_PROJ.index(("listingId")));
		String enticerLine = cursor.getString(BUSINESS_PROJ
				.index("enticerLine"));
		String url = cursor.getString(BUSINESS_PROJ.index("url"));

		listing = new Listing(name, lat, lng, id, enticerLine, url);

		return listing;
	}

	private Listing createPeopleListing(final Cursor cursor) {

		Listing listing = null;

		// The display name joins the first and last names with one space, e.g. "A" and "B" give "A
		// B".
		String name = cursor.getString(PEOPLE_PROJ.index(("firstName")))
				+ " " + cursor.getString(PEOPLE_PROJ.index(("lastName")));
		Double lat = cursor.getDouble(PEOPLE_PROJ.index(("latitude")));
		Double lng = cursor.getDouble(PEOPLE_PROJ.index(("longitude")));
		String id = cursor.getString(PEOPLE_PROJ.index(("personId")));
		listing = new Listing(id, name, lat, lng);

		return listing;
	}

	@Override
	protected void onMapInfoBubbleClicked(final View infoBubbleView,
			final Poi poi) {
		// TODO implement handling when an info bubble is clicked on the map

	}

	/**
	 * Counts every row in the cursor, since loadListCursor loads all favorites of the tab without
	 * a limit.
	 */
	@Override
	protected int getTotalCountFound(final Cursor cursor) {
		return cursor.getCount();
	}

	@Override
	protected void saveSearchTerms() {

	}

	@Override
	protected boolean setSearchTerms(final Intent intent) {
		return false;
	}

	/**
	 * Returns the localized tab title used in the edit dialog heading, or null for an unknown
	 * index.
	 */
	protected String getTabString() {
		String string = null;
		switch (mTabHost.getCurrentTab()) {
		case BUSINESS_TAB_INDEX:
			string = getString(R.string.fav_tab_businesses);
			break;
		case PEOPLE_TAB_INDEX:
			string = getString(R.string.fav_tab_people);
			break;
		case CAMS_TAB_INDEX:
			string = getString(R.string.fav_tabs_cams);
			break;
		default:
		}
		return string;
	}

	/**
	 * Returns the cursor adapter depending which tab has been selected.
	 * 
	 * @return
	 * @throws Exception
	 */
	protected EditFavouritesAdapter getEditFavsAdapter() throws Exception {

		int tabIndex = mTabHost.getCurrentTab();
		String[] from = null;

		Cursor cursor = loadListCursor();
		// *************************************************************//
		// check that there are favourites added overall if not then
		// a general dialog displays, otherwise a null pointer will
		// occur
		// *************************************************************//

		if (cursor.moveToFirst() == false) {
			tabIndex = -1; // outofbounds on purpose to display no favs
		}

		Projection proj = null;
		ArrayList<String> fromVec = new ArrayList<String>();
		int type = 0;

		// The column named in from depends on the tab: phone for businesses and people, city for
		// cams. type passes the tab index on to the adapter.
		switch (tabIndex) {

		case BUSINESS_TAB_INDEX: {
			fromVec.add("phone");
			proj = BUSINESS_PROJ;
			type = BUSINESS_TAB_INDEX;
		}
			break;
		case PEOPLE_TAB_INDEX: {
			fromVec.add("phone");
			proj = PEOPLE_PROJ;
			type = PEOPLE_TAB_INDEX;
		}
			break;

		case CAMS_TAB_INDEX: {
			fromVec.add("city");
			proj = CAM_PROJ;
			type = CAMS_TAB_INDEX;
		}
			break;

		default: // nothing
		}

		// An empty from list means the tab had no rows or an unknown index. The cursor is closed
		// here because no adapter will take it, and the exception makes onCreateDialog show the
		// no-favorites dialog.
		if (fromVec.size() <= 0) {
			cursor.close();
			throw new Exception(
					"There are no favourites added, therefore EditFavouritesAdapter will be null");
		}

		from = fromVec.toArray(new String[fromVec.size()]);
		// moveToFirst above advanced the cursor, so it is rewound to before the first row before
		// the adapter takes it over.
		cursor.moveToPosition(-1);
		return new EditFavouritesAdapter(this, cursor, proj, type, from);
	}

	/**
	 * Retrieves the unique Id of the current cursor item
	 * 
	 * @param cursor
	 * @return
	 */
	public String getUniqueIdFromCursor(Cursor cursor) {
		// Reads the current tab's id column at the position given by that tab's display
		// projection, so the cursor must come from loadListCursor. An unknown tab gives an empty
		// string.
		String uniqueId = "";
		switch (mTabHost.getCurrentTab()) {
		case BUSINESS_TAB_INDEX:
			uniqueId = cursor.getString(BUSINESS_PROJ.index("listingId"));
			break;
		case PEOPLE_TAB_INDEX:
			uniqueId = cursor.getString(PEOPLE_PROJ.index("personId"));
			break;
		case CAMS_TAB_INDEX:
			uniqueId = cursor.getString(CAM_PROJ.index("webcamId"));
			break;
		default: // nothing
		}
		return uniqueId;
	}

	/**
	 * Builds the edit dialog from a fresh adapter each time it is created. The OK and Cancel
	 * handlers call removeDialog, which forces this rebuild on the next showDialog so the list
	 * reflects any deletions.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog d = null;
		AlertDialog.Builder b = new AlertDialog.Builder(this);

		switch (id) {
		case DIALOG_EDIT_FAVORITES: {
			EditFavouritesAdapter adapter;
			try {
				adapter = getEditFavsAdapter();
			} catch (Exception e) {
				// With no favorites, the no-favorites dialog is shown instead, and break leaves d
				// null for this id.
				showDialog(DIALOG_NO_FAVORITES);
				break;
			}
				final ListView catList = (ListView) getLayoutInflater().inflate(
						R.layout.list, null);
				catList.setSelector(android.R.drawable.list_selector_background);
				catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(final AdapterView<?> lv,
							final View v, final int position, final long id) {

						final Cursor cursor = (Cursor) lv
								.getItemAtPosition(position);
						// *********************************************************//
						// getListing uniqueId
						// *********************************************************//
						final String selection = "uniqueId= ?";
						// The clicked row's id selects its matching row in the shared favorites
						// table through the generic URI.
						String[] whereArgs = new String[1];
						whereArgs[0] = getUniqueIdFromCursor(cursor);

						// toggle the deletion flag of the clicked favourite
						ContentValues cv = new ContentValues();
						// Worked case: a stored 0 writes "1", marking the item; any other value
						// writes "0", unmarking it. Nothing is deleted until OK is pressed.
						if (isFlaggedForDeletion(selection, whereArgs) == 0) {
							cv.put("toDelete", "1");
						} else {
							cv.put("toDelete", "0");
						}

						getContentResolver().update(
								FavoritesTable.GENERIC_CONTENT_URI, cv,
								selection, whereArgs);

					}
				});
				catList.setAdapter(adapter);

				b.setTitle("Edit Favorite " + getTabString()).setView(catList)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										String whereClause = "toDelete"
												+ "= ?";
										String[] whereArgs = new String[1];
										whereArgs[0] = "1";

										// Deletes every row marked "1" in the shared table, across
										// all favorite types, then drops the cached dialog and
										// reloads the visible list.
										getContentResolver().delete(
												FavoritesTable.GENERIC_CONTENT_URI,
												whereClause, whereArgs);
										removeDialog(DIALOG_EDIT_FAVORITES);
										populate(false);

									}
								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// **********************************//
										// set the todelete value to false
										// **********************************//
										ContentValues cv = new ContentValues();
										cv.put("toDelete", "0");

										// The reset covers all rows, so every item toggled in this
										// session survives; the cached dialog is then dropped so
										// the next open rebuilds from current data.
										getContentResolver()
												.update(
														FavoritesTable.GENERIC_CONTENT_URI,
														cv, "toDelete= ?",
														new String[] { "1" });
										removeDialog(DIALOG_EDIT_FAVORITES);
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										// the back key forgets the marks as Cancel does
										((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
									}
								});

				d = b.create();

		}
			break;

		case DIALOG_NO_FAVORITES:
			b.setMessage(getString(R.string.no_favs)).setNegativeButton(
					getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.dismiss();
						}
					});

			d = b.create();
			break;

		default: {
			// Ids this class does not define are handled by the inherited dialog creator.
			d = mDialogCreator.createDialog(id);
		}
			break;
		}
		return d;
	}

	/**
	 * Looks up the first row that matches the selection in the shared table and returns its
	 * toDelete value read as an int, where 0 means not marked. The cursor is closed before
	 * returning.
	 */
	private int isFlaggedForDeletion(final String selection, final String[] whereArgs) {

		Cursor c = getContentResolver().query(
				FavoritesTable.GENERIC_CONTENT_URI, FAVS_PROJ.columns(),
				selection, whereArgs, null);
		c.moveToFirst();
		int flagged = c.getInt(FAVS_PROJ.index("toDelete"));
		c.close();
		return flagged;
	}

	/**
	 * Returns true without starting a search, so the search key opens nothing on this screen.
	 */
	@Override
	public boolean onSearchRequested() {
		return true;
	}

}
