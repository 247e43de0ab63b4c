/*
 * Search dialog with one autocomplete field holding business text, optionally with a location.
 * Typing runs a suggestion query against the business suggestions provider, and picking a
 * suggestion stores its location as preferred and launches BusinessSearch at once. Typed or spoken
 * submissions go through populateSearchData, which rejects text without a business and opens the
 * location picker when no location can be found. The field's last input is saved to preferences
 * when the dialog closes and restored when it opens.
 */
package com.ralbelor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.CursorLoader;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.ralbelor.adapter.BusinessSuggestionAdapter;
import com.ralbelor.base.CustomSearchDialog;
import com.ralbelor.base.LocationAwareSearchDialog;
import com.ralbelor.base.SearchAutoComplete;
import com.ralbelor.base.util.Projection;
import com.ralbelor.model.BusinessSearchSuggestionsQuery;
import com.ralbelor.util.BusinessSearchTerms;
import com.ralbelor.util.PreferenceHelper;

public class GovernmentSearchDialog extends LocationAwareSearchDialog {
	private static final String LOG_TAG = "GovernmentSearchDialog";

	// response columns
	private static final Projection PROJ = new Projection("_id", "type",
			"name", "location");

	// autocompletes
	private SearchAutoComplete mBusinessAutoComplete;

	// toasts
	private Toast mMissingBusinesNameToast;

	public GovernmentSearchDialog(final Context context) {
		super(context, R.layout.government_search_dialog);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupAutoComplete();

		// The toast is built once and shown whenever a submission lacks a business; the gravity
		// setting puts it at the top of the screen.
		mMissingBusinesNameToast = Toast.makeText(
				getContext(),
				getContext().getString(
						R.string.search_error_input_government_missing), Toast.LENGTH_SHORT);
		mMissingBusinesNameToast.setGravity(Gravity.TOP, 0, 0);

	}

	/**
	 * Wires the autocomplete: the host dialog and soft-keyboard listener, an adapter with no
	 * initial cursor whose rows come only from the filter query provider, and the handlers that
	 * pick and render suggestions.
	 */
	private void setupAutoComplete() {
		mBusinessAutoComplete = (SearchAutoComplete) findViewById(R.id.search_government_autocomplete);
		mBusinessAutoComplete.setHostDialog(this);
		mBusinessAutoComplete
				.setOnEditorActionListener(new CustomSearchDialog.SoftInputListener());
		BusinessSuggestionAdapter adapter = new BusinessSuggestionAdapter(
				getContext(), R.layout.autocomplete_item, null,
				new String[] {}, new int[] {});
		mBusinessAutoComplete.setAdapter(adapter);
		mBusinessAutoComplete
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(final AdapterView<?> view,
							final View cursorView, final int pos, final long id) {
						Cursor cursor = (Cursor) view.getItemAtPosition(pos);
						// Suggestion rows carry name and location columns, and both are trimmed
						// before use.
						String suggestion = cursor.getString(
								cursor.getColumnIndexOrThrow("name")).trim();
						final String location = cursor.getString(
								cursor.getColumnIndexOrThrow("location"))
								.trim();

						mBusinessAutoComplete.setText(suggestion);
						PreferenceHelper.setPreferredLocation(getContext(),
								location);
						// A location was just chosen, so any acquisition in progress is stopped;
						// otherwise updateLocation is called with the new preference in place.
						if (mLocationViewCallback.isAcquiring()) {
							mLocationViewCallback.stopAcquiring();
						} else {
							updateLocation();
						}
						// appData stays empty; the business and location go into searchData for
						// BusinessSearch, and then the dialog closes.
						Bundle appData = new Bundle();
						Bundle searchData = new Bundle();
						searchData.putString(BusinessSearch.EXTRA_INTENT_DATA_BUSINESS,
								suggestion);
						searchData.putString(BusinessSearch.EXTRA_INTENT_DATA_LOCATION,
								location);
						launchSearch(appData, searchData);
						dismiss();
					}
				});
		// Sets the text placed in the field for a row, e.g. name "Library " and location "
		// Springfield" give "Library in Springfield".
		adapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
			public String convertToString(final Cursor cursor) {
				final String business = cursor.getString(
						cursor.getColumnIndexOrThrow("name")).trim();
				final String location = cursor.getString(
						cursor.getColumnIndexOrThrow("location")).trim();
				return business + " in " + location;
			}
		});
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			public Cursor runQuery(final CharSequence constraint) {
				Cursor newCursor = null;
				// No query runs when the constraint is null, when it has no business part, or when
				// it has no location even after falling back to the preferred one; null is
				// returned in those cases.
				if (constraint != null) {
					BusinessSearchTerms terms = new BusinessSearchTerms(
							getOwnerActivity(), constraint.toString());
					if (terms.hasBusiness()) {
						if (!terms.hasLocation()) {
							terms.updateLocation(PreferenceHelper
									.getPreferredLocation(getContext()));
						}
						if (terms.hasLocation()) {
							Uri uri = BusinessSearchSuggestionsQuery.CONTENT_URI;
							// The SGST_STARTED and SGST_STOPPED messages bracket the load.
							// loadInBackground runs the query on the current thread, so STOPPED
							// follows the finished query.
							Message msg_start = Message.obtain();
							msg_start.what = CustomSearchDialog.MESSAGE.SGST_STARTED
									.ordinal();
							msg_start.arg1 = 0;
							mHandler.sendMessage(msg_start);

							// The parsed search query goes in as the only selection argument, with
							// no selection string.
							CursorLoader cursorLoader = new CursorLoader(
									getOwnerActivity(), uri, PROJ.columns(),
									null, new String[] { terms
											.getSearchQuery() }, null);
							newCursor = cursorLoader.loadInBackground();

							Message msg_stop = Message.obtain();
							msg_stop.what = CustomSearchDialog.MESSAGE.SGST_STOPPED
									.ordinal();
							msg_stop.arg1 = 0;
							mHandler.sendMessage(msg_stop);
						}
					}
				}
				return newCursor;
			}
		});
	}

	@Override
	protected void initializeEntries() {
		super.initializeEntries();

		// Restores the last saved input and moves the caret to its end; select-all-on-focus
		// highlights the whole text when the field gains focus.
		mBusinessAutoComplete.setText(PreferenceHelper
				.getRecentBusinessSearchInput(getContext()));
		mBusinessAutoComplete.setSelectAllOnFocus(true);
		mBusinessAutoComplete.setSelection(mBusinessAutoComplete.getText()
				.length());
	}

	@Override
	protected void deInitializeEntries() {
		// Saves the trimmed text so initializeEntries can restore it next time.
		PreferenceHelper.setRecentBusinessSearchInput(getContext(),
				mBusinessAutoComplete.getText().toString().trim());
	}

	@Override
	protected boolean populateSearchDataByText(final Bundle searchData) {
		return populateSearchData(searchData);
	}

	@Override
	protected boolean populateSearchDataBySpeech(final Bundle searchData,
			final String recognizedText) {
		// Spoken text replaces the field's text so it is parsed exactly like typed text.
		mBusinessAutoComplete.setText(recognizedText);
		return populateSearchData(searchData);
	}

	/**
	 * Returns true only when searchData received both a business and a location.
	 */
	private boolean populateSearchData(final Bundle searchData) {
		boolean succeeded = false;
		BusinessSearchTerms terms = new BusinessSearchTerms(getOwnerActivity(),
				mBusinessAutoComplete.getText().toString());
		if (!terms.hasBusiness()) {
			mMissingBusinesNameToast.show();
		} else {
			// A typed location becomes the new preferred one, and the field keeps only the
			// business part.
			if (terms.hasLocation()) {
				PreferenceHelper.setPreferredLocation(getContext(),
						terms.getLocation());
				if (mLocationViewCallback.isAcquiring()) {
					mLocationViewCallback.stopAcquiring();
				} else {
					updateLocation();
				}
				mBusinessAutoComplete.setText(terms.getBusiness());

			} else {
				// While a location is still being acquired, the picker opens and false is
				// returned.
				if (mLocationViewCallback.isAcquiring()) {
					mCallback.onPickerClicked();
					return succeeded;
				}
				// Without a typed location the preferred one is used; if the terms still have
				// none, the picker opens and false is returned.
				terms.updateLocation(PreferenceHelper
						.getPreferredLocation(getContext()));
				if (!terms.hasLocation()) {
					mCallback.onPickerClicked();
					return succeeded;
				}
			}
			searchData.putString(BusinessSearch.EXTRA_INTENT_DATA_BUSINESS,
					terms.getBusiness());
			searchData.putString(BusinessSearch.EXTRA_INTENT_DATA_LOCATION,
					terms.getLocation());
			// The heading id is sent as the same fixed value with every search from this dialog.
			searchData.putString(BusinessSearch.EXTRA_INTENT_HEADING_ID,
					"I1");
			succeeded = true;
		}
		return succeeded;
	}

	@Override
	protected int getVoiceSearchCode() {
		return VOICE_RECOGNITION_REQUEST_CODE_BUSINESS;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected Class getSearchClass() {
		// Searches from this dialog open BusinessSearch, whose extra keys are used to fill
		// searchData.
		return BusinessSearch.class;
	}
}
