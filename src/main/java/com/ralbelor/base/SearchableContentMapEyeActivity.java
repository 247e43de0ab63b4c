package com.ralbelor.base;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelor.R;

/**
 * A content/map screen showing the results of a search: it reads the search terms from the
 * intent (again on each new intent), saves them in the history, opens the screen's search
 * dialog on the search key and hands it the results of a voice search.
 */
public abstract class SearchableContentMapEyeActivity extends ContentMapEyeActivity {

    /**
     * @return the id of the dialog opened on the search key, or a negative value for none.
     */
    protected abstract int getSearchDialogId();

    /**
     * Reads the search terms from the intent, which may be null.
     * @return whether they make a search.
     */
    protected abstract boolean setSearchTerms(Intent intent);

    /** Stores the current search terms in the recent searches. */
    protected abstract void saveSearchTerms();

    protected abstract int getTotalCountFound(Cursor cursor);

    /** @return a description of the search shown with the count found, or null for none. */
    protected String getSearchConditionAsString() {
        return null;
    }

    /** @return the search dialog waiting for a voice recognition result, or null. */
    protected CustomSearchDialog getSearchDialog() {
        return null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // the terms have to be known before the first populate, which happens in super.onPostCreate
        if (setSearchTerms(getIntent())) {
            saveSearchTerms();
        }
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (setSearchTerms(intent)) {
            saveSearchTerms();
        }
        clearContentPage();
        populate(true);
    }

    @Override
    protected void afterPopulate(Cursor cursor) {
        String condition = getSearchConditionAsString();
        if (condition != null) {
            View summary = getLayoutInflater().inflate(R.layout.search_result_summary, null);
            ((TextView) summary.findViewById(R.id.search_result_summary)).setText(
                    getString(R.string.search_result_summary, getTotalCountFound(cursor), condition));
            Toast toast = new Toast(this);
            toast.setView(summary);
            toast.show();
        }
    }

    @Override
    public boolean onSearchRequested() {
        int dialogId = getSearchDialogId();
        if (dialogId >= 0) {
            showDialog(dialogId);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Voice recognition result for the search dialog
        boolean isVoiceSearch = requestCode == CustomSearchDialog.VOICE_RECOGNITION_REQUEST_CODE_BUSINESS
                || requestCode == CustomSearchDialog.VOICE_RECOGNITION_REQUEST_CODE_PEOPLE
                || requestCode == CustomSearchDialog.VOICE_RECOGNITION_REQUEST_CODE_REVERSE;
        if (isVoiceSearch && resultCode == RESULT_OK && getSearchDialog() != null) {
            getSearchDialog().onVoiceRecognitionResult(
                    data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
