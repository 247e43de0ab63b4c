/*
 * Provides the reverse phone lookup search dialog: a phone field with autocomplete suggestions
 * that hands its number to ReverseLookup. Suggestions come from a filter query against
 * ReverseLookupSuggestionsQuery, wrapped in start and stop messages sent to mHandler. Choosing a
 * suggestion launches the search at once, while typed input goes through populateSearchDataByText.
 * Either way the number is stored under ReverseLookup.EXTRA_INTENT_DATA_REVERSE_NUMBER in the
 * search data bundle. The last input is restored from preferences and saved back to them.
 */
package com.ralbelor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.ralbelor.adapter.ReverseLookupSuggestionAdapter;
import com.ralbelor.base.CustomSearchDialog;
import com.ralbelor.base.SearchAutoComplete;
import com.ralbelor.base.util.StringUtils;
import com.ralbelor.model.ReverseLookupSuggestionsQuery;
import com.ralbelor.util.PreferenceHelper;

/*
 * ReverseLookup Dialog
 */

public class ReverseLookupDialog extends CustomSearchDialog {
	private static final String LOG_TAG = "ReverseLookupDialog";
	/**
	 * Request code reported through getVoiceSearchCode for voice search results.
	 */
	private static final int REVERSE_LOOKUP_VOICE_SEARCH_CODE = 984726;
	/**
	 * Phone number entry
	 */
	private SearchAutoComplete mPhoneNumber;

	/**
	 * The number column of the suggestion cursor fills the single summary text view of each row.
	 */
	private static final String[] ADAPTER_FROM_COLUMN = { "number" };
	private static final int[] ADAPTER_TO_VIEW = { R.id.suggestion_oneline_summary };

	public ReverseLookupDialog(Context context) {
		super(context, R.layout.reverse_lookup_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPhoneNumber = (SearchAutoComplete) findViewById(R.id.search_reverse_number);
		mPhoneNumber.setHostDialog(this);
		mPhoneNumber.setOnEditorActionListener(new SoftInputListener());

		ReverseLookupSuggestionAdapter adapter = new ReverseLookupSuggestionAdapter(
				getContext(), R.layout.autocomplete_item, null,
				ADAPTER_FROM_COLUMN, ADAPTER_TO_VIEW);
		mPhoneNumber.setAdapter(adapter);

		mPhoneNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Arguments:
				// parent is the AdapterView that was clicked.
				// view is the (Text)View that was clicked within the
				// ListView.
				// position is the numerical position of the view in the
				// adapter.
				// id is the row id of the item that was clicked.
				
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				// The number is trimmed before it is shown and searched.
				String number = cursor.getString(cursor
						.getColumnIndexOrThrow("number"))
						.trim();

				mPhoneNumber.setText(number);
				
				// A blank suggestion only fills the field; a non-blank one launches the search and
				// closes the dialog.
				if (!StringUtils.isNullOrEmptyOrSpace(number)) {
					Bundle appData = new Bundle();
					Bundle searchData = new Bundle();
					searchData.putString(
							ReverseLookup.EXTRA_INTENT_DATA_REVERSE_NUMBER,
							number);
					launchSearch(appData, searchData);
					dismiss();
				}
			}
		});

		adapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {

			public String convertToString(Cursor cursor) {
				// This string replaces the field's text when a suggestion is chosen; trimming
				// keeps it equal to the number onItemClick searches.
				final String number = cursor
						.getString(
								cursor.getColumnIndexOrThrow("number"))
						.trim();
				Log.d(LOG_TAG, "setCursorToStringConverter " + number);
				return number;
			}
		});

		adapter.setFilterQueryProvider(new FilterQueryProvider() {

			public Cursor runQuery(CharSequence constraint) {
				Cursor result = null;

				// A null or blank constraint returns a null cursor, which leaves the suggestion
				// list empty.
				if (constraint != null) {
					String filter = constraint.toString().trim();

					if (!StringUtils.isNullOrEmptyOrSpace(filter)) {
						Uri uri = ReverseLookupSuggestionsQuery.CONTENT_URI;
					
						// Start and stop messages wrap the query so the handler can follow a
						// suggestion lookup in progress; arg1 is 0 in both.
						Message msg_start = Message.obtain();
						msg_start.what = MESSAGE.SGST_STARTED.ordinal();
						msg_start.arg1 = 0;
						mHandler.sendMessage(msg_start);
						// The trimmed filter is passed only as a selection argument, with no
						// projection or selection, so the suggestion provider decides how it is
						// matched. loadInBackground blocks until the cursor is ready, which suits
						// runQuery being called off the UI thread by the adapter's filter.
						CursorLoader loader = new CursorLoader(getOwnerActivity(), uri,
								null, null, new String[] { filter }, null);
						result = loader.loadInBackground();
						Message msg_stop = Message.obtain();
						msg_stop.what = MESSAGE.SGST_STOPPED.ordinal();
						msg_stop.arg1 = 0;
						mHandler.sendMessage(msg_stop);
					}
				}

				return result;
			}
		});

	}

	protected void initializeEntries() {
		// Restores the last input with the caret at its end; turning off select-all keeps focus
		// from selecting the restored text.
		mPhoneNumber.setText(PreferenceHelper.getRecentReverseSearchInput(getContext()));
		mPhoneNumber.setSelection(mPhoneNumber.getText().length());
		mPhoneNumber.setSelectAllOnFocus(false);
	}

	protected void deInitializeEntries() {
		/** Saves the recent reverse phone lookup input */
		PreferenceHelper.setRecentReverseSearchInput(getContext(), mPhoneNumber.getText()
				.toString());
	}

	@Override
	protected Class getSearchClass() {
		return ReverseLookup.class;
	}

	@Override
	protected int getVoiceSearchCode() {
		return REVERSE_LOOKUP_VOICE_SEARCH_CODE;
	}

	@Override
	protected boolean populateSearchDataBySpeech(Bundle searchData, String searchText) {
		// Returns false without adding anything, so speech produces no search data in this dialog.
		return false;
	}

	@Override
	protected boolean populateSearchDataByText(Bundle searchData) {

		boolean success = true;

		final String query = mPhoneNumber.getText().toString().trim();
		// A blank field fails without sending an analytics event; otherwise the event carries the
		// query as its label and 0 as its value.
		if (StringUtils.isNullOrEmptyOrSpace(query)) {
			success = false;
		} else {
			// Send event to Google Analytics: category, action, label, value.
			Tracker myTracker = EasyTracker.getTracker();
			myTracker.sendEvent("search", "reverse",
					query /* label */, 0L);
			
			searchData.putString(
					ReverseLookup.EXTRA_INTENT_DATA_REVERSE_NUMBER, query);
		}

		return success;
	}
}
