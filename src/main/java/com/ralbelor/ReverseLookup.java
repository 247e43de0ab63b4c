/*
 * Searches listings by phone number. The number can come from a standard search intent, from a
 * custom dialog's search_data bundle, or from a tel: VIEW intent that is rewritten into a search.
 * setSearchTerms extracts the number, trims it and stores it in mNumber, which every other hook
 * reads. fetchDataFromServer downloads matches and caches them through DbRefresher, and
 * loadListCursor reads the cached rows whose searchPhone contains the number. saveSearchTerms
 * records each distinct number in recent searches, and createPoiFromCursorAtCurrentPosition turns
 * a row into a map point.
 */
package com.ralbelor;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.ralbelor.adapter.ReverseLookupAdapter;
import com.ralbelor.base.DialogCreator;
import com.ralbelor.base.ListMapEyeActivity;
import com.ralbelor.base.Poi;
import com.ralbelor.base.util.Projection;
import com.ralbelor.base.util.StringUtils;
import com.ralbelor.model.DbRefresher;
import com.ralbelor.model.Listing;
import com.ralbelor.model.RecentSearchesTable;
import com.ralbelor.model.ReverseLookupsTable;
import com.ralbelor.server.ResultSet;
import com.ralbelor.server.ReverseLookupResult;
import com.ralbelor.server.ServerApi;

import java.io.IOException;

import org.json.JSONException;

public class ReverseLookup extends ListMapEyeActivity {

	/**
	 * Key under which the custom search dialog stores the number inside its search_data bundle.
	 */
	public static final String EXTRA_INTENT_DATA_REVERSE_NUMBER = "reverse_number";

	private static final Projection PROJ = new Projection(
			"_id",
			"listingType",
			"name",
			"address",
			"city",
			"state",
			"zipCode",
			"latitude",
			"longitude",
			"searchPhone");

	private ListView mList;

	private String mNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Intent intent = getIntent();
		// The rewrite runs before super.onCreate, so anything the base setup reads from getIntent
		// already sees an ACTION_SEARCH intent. For example, tel:5550100 yields the
		// scheme-specific part 5550100 as the search query.
		if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri data = intent.getData();
			if ("tel".equals(data.getScheme())) {
				String num = data.getSchemeSpecificPart();
				Intent searchIntent = new Intent(Intent.ACTION_SEARCH);
				searchIntent.putExtra(SearchManager.QUERY, num);
				setIntent(searchIntent);
			}
		}

		super.onCreate(savedInstanceState);

		mList = (ListView) findViewById(android.R.id.list);

		ReverseLookupAdapter adapter = new ReverseLookupAdapter(
				this, null, PROJ);
		mList.setAdapter(adapter);
	}

	@Override
	protected String getSearchConditionAsString() {
		// Null when no number is set; otherwise the number formatted into the
		// search_condition_reverse string.
		return StringUtils.isNullOrEmptyOrSpace(mNumber) ? null : getString(
				R.string.search_condition_reverse, mNumber);
	}

	@Override
	protected Cursor loadListCursor() {

		Cursor cursor = null;

		if (!StringUtils.isNullOrEmptyOrSpace(mNumber)) {

			// The number is bound as a selection argument between % wildcards, so it matches
			// anywhere in searchPhone: a number 5550 matches a stored 2125550100. Any % or _ in
			// the number also acts as a LIKE wildcard.
			String where = "searchPhone"
					+ " like ?";
			String[] wherePars = { "%" + mNumber + "%" };

			CursorLoader loader = new CursorLoader(this,
					ReverseLookupsTable.CONTENT_URI, PROJ.columns(), where, wherePars,
					null);
			// loadInBackground runs the query on the calling thread and returns the cursor
			// directly; with no number the method returns null.
			cursor = loader.loadInBackground();
		}

		return cursor;
	}

	@Override
	protected int fetchDataFromServer(int startId) throws IOException,
			JSONException {
		int resultCount = 0;

		if (!StringUtils.isNullOrEmptyOrSpace(mNumber)) {
			ResultSet<ReverseLookupResult> resultSet = ServerApi
					.searchReverseLookup(this, mNumber);
			DbRefresher.refreshReverseLookupCache(this, resultSet);
			// Returns the server's total match count, which can differ from the number of rows
			// cached locally.
			resultCount = resultSet.totalCount;
		}

		return resultCount;
	}

	@Override
	protected ListView getListView() {
		return mList;
	}

	@Override
	protected int getSearchDialogId() {
		return DialogCreator.DialogEnum.REVERSE_LOOKUP.ordinal();
	}

	@Override
	protected Poi createPoiFromCursorAtCurrentPosition(Cursor cursor) {
		// Column positions come from PROJ, so these reads rely on the query using the same
		// projection.
		final String name = cursor.getString(PROJ
				.index("name"));
		final double latitude = cursor.getDouble(PROJ
				.index("latitude"));
		final double longitude = cursor.getDouble(PROJ
				.index("longitude"));

		return new Listing(name, latitude, longitude);
	}

	@Override
	protected void onMapInfoBubbleClicked(View infoBubble, Poi poi) {
		Toast.makeText(this, poi.getName() + " is clicked", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected void saveSearchTerms() {

		// save search terms
		if (!StringUtils.isNullOrEmptyOrSpace(mNumber)) {
			CursorLoader searchCursorLoader = new CursorLoader(this,
					RecentSearchesTable.CONTENT_URI, new String[] {
							"_id",
							"reversePhoneNumber" },
					"reversePhoneNumber" + " = ?",
					new String[] { mNumber }, null);

			Cursor searchCursor = searchCursorLoader.loadInBackground();
			// A null cursor is treated like no match, so the number is inserted; an existing row
			// with the same number prevents a duplicate.
			if (searchCursor == null || searchCursor.getCount() <= 0) {
				ContentValues values = new ContentValues();
				values.put("reversePhoneNumber", mNumber);
				getContentResolver().insert(
						RecentSearchesTable.CONTENT_URI, values);
			}
			if (searchCursor != null) searchCursor.close();
		}
	}

	@Override
	protected boolean setSearchTerms(Intent intent) {
		boolean success = false;
		// Cleared first so a failed extraction leaves no number from an earlier search.
		mNumber = null;

		if (intent != null) {
			// try to get data from dialog
			Bundle searchData = intent.getBundleExtra("search_data");
			// A search_data bundle from the custom dialog takes precedence; the standard QUERY
			// extra is used only when that bundle is absent.
			if (searchData == null) {// get data from text search
				mNumber = intent.getStringExtra(SearchManager.QUERY);
			} else {// get data from customized search dialog
				mNumber = searchData
						.getString(EXTRA_INTENT_DATA_REVERSE_NUMBER);
			}
			
			// Only a number with non-space content counts, and it is stored trimmed, so " 555 "
			// becomes "555".
			if (!StringUtils.isNullOrEmptyOrSpace(mNumber)) {
				mNumber = mNumber.trim();
				success = true;
			}
		}

		return success;
	}

}
