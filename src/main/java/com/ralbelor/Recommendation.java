/*
 * Shows the recommendations stored locally for one business listing, identified by the listingId,
 * businessName and pageUrl extras read once in onCreate. The inherited list machinery gets rows
 * through loadListCursor and refreshes them through fetchDataFromServer. That method downloads the
 * business, rewrites its recommendations through DbRefresher and reports how many rows are now
 * stored. While the activity is started, a receiver listens for ACTION_RECOMMENDATION_UPDATED and
 * calls populate(true), so a recommendation written elsewhere shows up in the list. Writing a
 * recommendation needs a logged-in account, and the button is hidden when user features are off.
 */
package com.ralbelor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelor.adapter.RecommendationsAdapter;
import com.ralbelor.base.DialogCreator;
import com.ralbelor.base.ListMapEyeActivity;
import com.ralbelor.base.Poi;
import com.ralbelor.base.util.AccountUtils;
import com.ralbelor.base.util.ActionBarHelper;
import com.ralbelor.base.util.Projection;
import com.ralbelor.model.DbRefresher;
import com.ralbelor.model.ListingRecommendationsTable;
import com.ralbelor.model.ZlContentProvider;
import com.ralbelor.server.BusinessResult;
import com.ralbelor.server.ResultSet;
import com.ralbelor.server.ServerApi;

import java.io.IOException;

import org.json.JSONException;

public class Recommendation extends ListMapEyeActivity {

	/**
	 * Broadcast action this activity listens for between onStart and onStop; sending it makes the
	 * list repopulate.
	 */
	public static final String ACTION_RECOMMENDATION_UPDATED = "Action_recommendation_updated";

	private static final int DIALOG_WRITE_RECOMMENDATION = 0;
	private static final int DIALOG_LOGIN_ERROR = 1;

	static final String LOG_TAG = Recommendation.class.getSimpleName();

	/**
	 * The column order here fixes the cursor indexes the adapter reads, and loadListCursor
	 * requests exactly these columns.
	 */
	private static final Projection PROJ = new Projection(
			"_id", "listingId",
			"userName", "userCity",
			"recommendationDate", "recommendationText",
			"userImageUrl", "searchLocation",
			"searchTerms");

	private DialogCreator mDialogCreator;
	private ListView mList;

	private TextView mEmptyView;

	private RecommendationsAdapter mAdapter;

	private String mBusinessName;
	private String mListingId;
	private String mPageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommendations);

		Intent i = getIntent();
		mBusinessName = i.getStringExtra("businessName");
		mListingId = i.getStringExtra("listingId");
		mPageUrl = i.getStringExtra("pageUrl");

		mDialogCreator = new DialogCreator(
				this);
		mActionBarHelper = new ActionBarHelper(this);

		// Hide the write_recommendation button when user features are disabled
		if (ZlContentProvider.USER_ENABLED_FLAG == false) {
			// INVISIBLE hides the button but keeps its space in the layout.
			Button writeBtn = (Button) findViewById(R.id.btn_write_recommendation);
			writeBtn.setVisibility(View.INVISIBLE);
		}

		mEmptyView = ((TextView) findViewById(R.id.empty_view));
		// The empty text is formatted with the business name, so the extra must be read before
		// this line.
		mEmptyView.setText(getString(R.string.no_recommendations, mBusinessName));
		((TextView) findViewById(R.id.txt_businessname)).setText(mBusinessName);
		mList = (ListView) findViewById(android.R.id.list);

		// The adapter starts without a cursor; rows appear only once one is supplied.
		mAdapter = new RecommendationsAdapter(
				this, null, PROJ);

		mList.setAdapter(mAdapter);
		mList.setEmptyView(mEmptyView);

	}

	@Override
	protected  void onStart() {
		super.onStart();
		// Registering in onStart and unregistering in onStop keeps the pair balanced;
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		registerReceiver(mRecommendationUpdateReceiver, new IntentFilter(ACTION_RECOMMENDATION_UPDATED));

	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mRecommendationUpdateReceiver);
	}

	@Override
	protected void populateActionBar(ActionBarHelper actionBarHelper) {
		mActionBarHelper.hideAction(R.id.view_eye);
		mActionBarHelper.hideAction(R.id.view_map);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_write_recommendation) {


			// A logged-in user gets the write dialog, which receives the action bar's progress
			// bar; anyone else gets only an error prompt asking them to log in.
			if(AccountUtils.isLoggedIn(this)) {
				DialogCreator.createWriteRecommendationDialog(this, mListingId, mBusinessName, mPageUrl, mActionBarHelper.getProgressBar()).show();
			}
			else {
				DialogCreator.createSimpleErrorDialog(this, getString(R.string.write_recommendation_login_prompt)).show();
			}
		}
	}

	@Override
	protected Cursor loadListCursor() {

		String where = null;
		String[] wherePars = null;

		// The listing id is encoded in the content URI, so no selection or arguments are needed;
		// the sort order is left to the provider.
		return getContentResolver().query(
				ListingRecommendationsTable.getContentUriForListingId(mListingId),
				PROJ.columns(), where,
				wherePars, null);
	}

	@Override
	protected int fetchDataFromServer(int startId) throws IOException, JSONException {
		// The returned value is the number of rows stored for this listing after the refresh,
		// counted with a fresh local query rather than taken from the server. The cursor is closed
		// here because it is used only for counting.
		refreshBusinessRecommendation();

		Cursor cursor = loadListCursor();
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private void refreshBusinessRecommendation() throws IOException,
	JSONException {

		ResultSet<BusinessResult> result = ServerApi
				.getBusinessById(this, mListingId);
		// Only the first business in the result is used, and an empty result leaves the stored
		// recommendations as they were. Network and parse failures propagate as IOException or
		// JSONException.
		if (result.resultList.size() > 0) {
			DbRefresher.refreshRecommendations(this, result.resultList.get(0),
					result.params);
		}
	}

	@Override
	protected ListView getListView() {
		return mList;
	}

	@Override
	protected int getSearchDialogId() {
		return DialogCreator.DialogEnum.BUSINESS_SEARCH.ordinal();
	}

	@Override
	protected Poi createPoiFromCursorAtCurrentPosition(Cursor cursor) {
		// Returning null means no row of this list yields a map point.
		return null;
	}

	@Override
	protected void onMapInfoBubbleClicked(View infoBubble, Poi poi) {

	}

	@Override
	protected void saveSearchTerms() {

	}

	@Override
	protected boolean setSearchTerms(Intent intent) {
		return false;
	}


	@Override
	public boolean onSearchRequested() {
		// Returning true without calling super keeps the search UI from opening on this screen.
		return true;
	}

	BroadcastReceiver mRecommendationUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			populate(true);
		}
	};
}
