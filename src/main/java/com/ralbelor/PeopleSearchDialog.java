/*
 * Collects a people search with two autocomplete name fields; the location comes from the stored
 * preferred location, not from a field. Typing in either field runs SuggestionFilterQueryProvider,
 * which queries the suggestions provider with both names and the location and reports progress
 * through the dialog's handler. Picking a suggestion fills the fields, stores its location as
 * preferred and launches the search at once. Otherwise populateSearchDataByText checks the typed
 * names and writes them with the location under the keys PeopleSearch.setSearchTerms reads.
 */
package com.ralbelor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.CursorLoader;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.ralbelor.adapter.PeopleSuggestionAdapter;
import com.ralbelor.base.CustomSearchDialog;
import com.ralbelor.base.LocationAwareSearchDialog;
import com.ralbelor.base.SearchAutoComplete;
import com.ralbelor.base.util.StringUtils;
import com.ralbelor.model.PeopleSearchSuggestionsQuery;
import com.ralbelor.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/*
 * Search dialog for people searches.
 * - Takes first and last name as input
 * - Offers autocomplete suggestions for both name fields
*/

public class PeopleSearchDialog extends LocationAwareSearchDialog {

    private final static String LOG_TAG = "PeopleSearchDialog";

    private SearchAutoComplete mFirstName;
    private SearchAutoComplete mLastName;
    /**
     * Created once in onCreate and reused each time the last name is missing.
     */
    private Toast mMissingLastNameToast;

    private static final int TOAST_LAST_NAME_MISSING = Toast.LENGTH_SHORT;

    public PeopleSearchDialog(Context context) {  super(context, R.layout.people_search_dialog);  }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shown at the top of the screen when a search is tried without a last name.
        mMissingLastNameToast = Toast.makeText(getContext(), getContext().getString(R.string.search_input_last_name_missing), TOAST_LAST_NAME_MISSING);
        mMissingLastNameToast.setGravity(Gravity.TOP, 0, 0);

        // create the suggestions dropdowns for the people search
        setupFirstNameAutoComplete();
        setupLastNameAutoComplete();

        // hide the first name field via config
        String isFirstNameHiddenStr = getContext().getString(R.string.is_hidden_first_name_field);
        // Only the exact resource text "true" hides the first name row; the field's parent layout
        // is hidden, not just the field.
        if(isFirstNameHiddenStr != null && isFirstNameHiddenStr.equals("true")) {
            ((RelativeLayout)findViewById(R.id.search_people_first_autocomplete).getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Shared by both name fields: a tapped suggestion launches the search immediately instead of
     * only filling in the text.
     */
    private class SuggestionOnItemListener implements AdapterView.OnItemClickListener {
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            Cursor cursor = (Cursor)adapterView.getItemAtPosition(position);

            // Each of the three columns must exist, since getColumnIndexOrThrow throws otherwise.
            String firstname = cursor.getString(cursor.getColumnIndexOrThrow("firstname")).trim();
            String lastname = cursor.getString(cursor.getColumnIndexOrThrow("lastname")).trim();
            String location = cursor.getString(cursor.getColumnIndexOrThrow("location")).trim();

            mFirstName.setText(firstname);
            mLastName.setText(lastname);
            // The suggestion's location becomes the preferred location, which
            // populateSearchDataByText and later suggestion queries read.
            PreferenceHelper.setPreferredLocation(getContext(), location);

            // Either stops an ongoing location lookup so it cannot overwrite the chosen location,
            // or refreshes the location area to show it.
            if(mLocationViewCallback.isAcquiring()) {
                mLocationViewCallback.stopAcquiring(); // Manually stop GPS location finder.
            } else {
                updateLocation(); // Update the location area's location info.
            }
            
            // Launching search action
            Bundle appData = new Bundle();
            // The terms go in searchData while appData stays empty.
            Bundle searchData = new Bundle();
            searchData.putString(PeopleSearch.EXTRA_INTENT_DATA_NAME_FIRST, firstname);
            searchData.putString(PeopleSearch.EXTRA_INTENT_DATA_NAME_LAST, lastname);
            searchData.putString(PeopleSearch.EXTRA_INTENT_DATA_LOCATION, location);
            launchSearch(appData, searchData);
            dismiss();
        }
    }

    /**
     * Sets the text placed in the field for a suggestion, e.g. "Ann", "Lee", "Austin" becomes "Ann
     * Lee in Austin".
     */
    private class SuggestionCursorToStringConverter implements SimpleCursorAdapter.CursorToStringConverter {
        public String convertToString(android.database.Cursor cursor) {
            String firstname = cursor.getString(cursor.getColumnIndexOrThrow("firstname")).trim();
            String lastname = cursor.getString(cursor.getColumnIndexOrThrow("lastname")).trim();
            String location = cursor.getString(cursor.getColumnIndexOrThrow("location")).trim();
            return firstname + " " + lastname + " in " + location;
        }
    }

    /**
     * One instance per field; the index tells the handler which field's progress bar to start and
     * stop.
     */
    private class SuggestionFilterQueryProvider implements FilterQueryProvider {
        private int mProgressBarIndex;

        public void setProgressBarIndex(int progressBarIndex) {
          mProgressBarIndex = progressBarIndex;
        }

        /**
         * Called by the filter on a worker thread, so progress is reported by posting messages to
         * mHandler rather than by touching views. Returns null, meaning no suggestions, when the
         * constraint is null, the location is blank, or both names are blank.
         */
        public Cursor runQuery(CharSequence constraint) {
          Cursor cursor = null;

          if (constraint != null) {

            // the query uses the current field contents rather than the constraint
            Uri uri = PeopleSearchSuggestionsQuery.CONTENT_URI;
            // The constraint text is not used; both fields are read whole so a suggestion can
            // match on first and last name together.
            String firstName = mFirstName.getText().toString();
            String lastName = mLastName.getText().toString();
            String location = PreferenceHelper.getPreferredLocation(getContext());

            // Needs a location plus at least one non-blank name; a single name is enough.
            if(!StringUtils.isNullOrEmptyOrSpace(location)
                && (!StringUtils.isNullOrEmptyOrSpace(firstName) || !StringUtils.isNullOrEmptyOrSpace(lastName))) {
                // update progress bar
                Message msg = Message.obtain();
                msg.what = MESSAGE.SGST_STARTED.ordinal();
                msg.arg1 = mProgressBarIndex;
                mHandler.sendMessage(msg);

                // No projection or selection is given; the two names and the location go as
                // selection arguments in that order for the suggestions provider to use.
                CursorLoader cl = new CursorLoader(getOwnerActivity(), uri, null, null, new String[] {firstName, lastName, location}, null);
                cursor = cl.loadInBackground();

                // update progress bar
                msg = Message.obtain();
                // The stop message is sent after the query returns, pairing with the start message
                // above.
                msg.what = MESSAGE.SGST_STOPPED.ordinal();
                msg.arg1 = mProgressBarIndex;
                mHandler.sendMessage(msg);
            }
          }
          return cursor;
        }
    }
    
    // called on starting of the dialog
    private void setupFirstNameAutoComplete() {
        // Must run after the view is created so findViewById finds the field.
        mFirstName = (SearchAutoComplete) findViewById(R.id.search_people_first_autocomplete);
        mFirstName.setHostDialog(this);
        // The Next key moves focus to the last name field; any other action is left to default
        // handling.
        mFirstName.setOnEditorActionListener(
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean consumed = false;
                    
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        mLastName.requestFocus();
                        consumed = true;
                    }
                    return consumed;
                }
            }
        );

        // Attach adapter for showing autocomplete dropdown
        PeopleSuggestionAdapter adapter = new PeopleSuggestionAdapter(getContext(), R.layout.autocomplete_item, null, new String[] {}, new int[] {});
        mFirstName.setAdapter(adapter);
        SuggestionOnItemListener onclickListener_first = new SuggestionOnItemListener();
        mFirstName.setOnItemClickListener(onclickListener_first);
        SuggestionCursorToStringConverter sctsc = new SuggestionCursorToStringConverter();
        adapter.setCursorToStringConverter(sctsc);
        PeopleSearchDialog.SuggestionFilterQueryProvider fqp = new PeopleSearchDialog.SuggestionFilterQueryProvider();
        // Index 0 for the first name field's progress bar, 1 for the last name field.
        fqp.setProgressBarIndex(0);
        adapter.setFilterQueryProvider(fqp);
    }

    // called on starting of the dialog
    private void setupLastNameAutoComplete() {
        mLastName = (SearchAutoComplete)findViewById(R.id.search_people_last_autocomplete);
        mLastName.setHostDialog(this);
        // The last name field uses the shared soft-input listener instead of the Next handler
        // above.
        mLastName.setOnEditorActionListener(new SoftInputListener());

        // Attach adapter for showing autocomplete dropdown
        PeopleSuggestionAdapter adapter = new PeopleSuggestionAdapter(getContext(), R.layout.autocomplete_item, null, new String[] {}, new int[] {});
        mLastName.setAdapter(adapter);
        SuggestionOnItemListener onclickListener = new SuggestionOnItemListener();
        mLastName.setOnItemClickListener(onclickListener);
        SuggestionCursorToStringConverter sctsc = new SuggestionCursorToStringConverter();
        adapter.setCursorToStringConverter(sctsc);
        SuggestionFilterQueryProvider fqp = new PeopleSearchDialog.SuggestionFilterQueryProvider();
        fqp.setProgressBarIndex(1);
        adapter.setFilterQueryProvider(fqp);
    }

    /*
        Initialize the name fields with the last entered values
    */
    @Override
    protected void initializeEntries() {
        // Both fields get their last saved text with the cursor at the end; focus is requested on
        // each in turn, so it ends on the last name field.
        super.initializeEntries();

        mFirstName.requestFocus();
        mFirstName.setText(PreferenceHelper.getRecentPeopleSearchInputFirstName(getContext()));
        mFirstName.setSelection(mFirstName.getText().length());
        mFirstName.setSelectAllOnFocus(false);
        mLastName.requestFocus();
        mLastName.setText(PreferenceHelper.getRecentPeopleSearchInputLastName(getContext()));
        mLastName.setSelection(mLastName.getText().length());
        mLastName.setSelectAllOnFocus(false);
    }

    /* 
        Save the currently entered names
    */
    @Override
    protected void deInitializeEntries() {
        super.deInitializeEntries();

        // Saves the raw text, untrimmed, so the next opening shows exactly what was typed.
        PreferenceHelper.setRecentPeopleSearchInputFirstName(getContext(), mFirstName.getText().toString());
        PreferenceHelper.setRecentPeopleSearchInputLastName(getContext(), mLastName.getText().toString());
    }
    
    /*
        Return the voice search code for this dialog
    */
    @Override
    protected int getVoiceSearchCode() {
        return VOICE_RECOGNITION_REQUEST_CODE_PEOPLE;
    }

    /*
        Return the class for people search 
    */
    @Override
    protected Class getSearchClass() {
        return PeopleSearch.class;
    }

    /*
        Voice input is not supported for people search
    */
    @Override
    protected boolean populateSearchDataBySpeech(Bundle bundle, String voice) {
        // Always false, so voice input never fills in search data for this dialog.
        return false;
    }

    /*
        This function populates the Search Data bundle with people name, location
        from the autocomplete edit fields in the People search dialog
    */
    @Override
    protected boolean populateSearchDataByText(Bundle bundle) {
      
        // Checks run in order: missing last name shows the toast, an ongoing location lookup hands
        // control to the picker, and a missing location throws. All three leave the bundle
        // untouched, and the first two return false.
        boolean isSuccessful = false;

        String firstName = mFirstName.getText().toString().trim();
        String lastName = mLastName.getText().toString().trim();
        String location = PreferenceHelper.getPreferredLocation(getContext());

        if (StringUtils.isNullOrEmptyOrSpace(lastName)) {
            // display a message if the last name is not input by the user
            mMissingLastNameToast.show();
        } else if (mLocationViewCallback.isAcquiring()) {
            // location is still being acquired
            mCallback.onPickerClicked();
        } else if (StringUtils.isNullOrEmptyOrSpace(location)) {
            throw new IllegalStateException("idle while missing initial location");
        } else {
            //Send people search terms to Google Analytics
            Tracker myTracker = EasyTracker.getTracker();
            // The analytics label joins the terms with colons: "Ann", "Lee", "Austin" gives
            // "Ann:Lee:Austin", and a blank first name gives ":Lee:Austin".
            List<String> params = new ArrayList<String>();
            params.add(firstName);
            params.add(lastName);
            params.add(location);
            myTracker.sendEvent("search", "people", StringUtils.join(params, ":"), 0L);

            // Add the parameters to the bundle
            bundle.putString(PeopleSearch.EXTRA_INTENT_DATA_NAME_FIRST, firstName);
            // The keys match the ones PeopleSearch.setSearchTerms reads, and the names stored here
            // are already trimmed.
            bundle.putString(PeopleSearch.EXTRA_INTENT_DATA_NAME_LAST, lastName);
            bundle.putString(PeopleSearch.EXTRA_INTENT_DATA_LOCATION, location);
            isSuccessful = true;
        }
        return isSuccessful;
    }
}
