/*
 * Shows a full-screen search dialog that builds a search request from typed text or from speech,
 * then starts the subclass's search activity with ACTION_SEARCH. Typing flows from the go button
 * or the keyboard's search action into populateDataByTextAndLaunch. The subclass fills
 * mSearchData, populateAppData adds to mAppData, and launchSearch fires the intent before the
 * dialog closes. Speech goes out through the owner activity, and its matches must come back
 * through onVoiceRecognitionResult to join the same launch path. mHandler toggles two suggestion
 * progress icons, and onStart and onStop bracket the subclass's entry setup and teardown.
 */
package com.ralbelor.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ralbelor.R;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomSearchDialog extends Dialog implements View.OnClickListener {

    /**
     * Message kinds for mHandler; a sender puts the ordinal in msg.what and picks the progress
     * icon, 0 or 1, with msg.arg1.
     */
    protected enum MESSAGE {
        SGST_STARTED, SGST_STOPPED
    }
   
    /**
     * Request codes a subclass can return from getVoiceSearchCode, so the owner activity can tell
     * which search a recognition result belongs to.
     */
    public final static int VOICE_RECOGNITION_REQUEST_CODE_BUSINESS = 1234234;
    public final static int VOICE_RECOGNITION_REQUEST_CODE_PEOPLE = 435226;
    public final static int VOICE_RECOGNITION_REQUEST_CODE_REVERSE = 984726;

    public static String LOG_TAG = "CustomSearchDialog";

    private final SearchManager mSearchManager;

    /**
     * Set by show(String, boolean, Bundle) and created empty on first launch if still null.
     */
    protected Bundle mAppData;
    /**
     * Created on first launch and then reused, never cleared here, so keys from an earlier search
     * stay unless the subclass overwrites them.
     */
    protected Bundle mSearchData;

    /**
     * Null until onCreate runs, so progress messages can only be sent after the dialog is created.
     */
    protected Handler mHandler;

    private View mGoButton;
    private View mSpeakButton;

    /**
     * Hook for subclasses to add their application data to the AppData bundle
     * before the search intent is started. Does nothing by default.
     * 
     * @param appData {@link Bundle} containing the application data.
     */
    protected void populateAppData(Bundle appData) {
        return;
    }

    public CustomSearchDialog(final Context context, final int contentLayoutId) {
        super(context, R.style.Theme_SearchBar);
        // Android requires window features to be requested before setContentView, hence this
        // order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mSearchManager = (SearchManager)context.getSystemService(Context.SEARCH_SERVICE);

        setContentView(contentLayoutId);
    }

    /**
     * Fails fast with a localized message naming the missing view id when the content layout lacks
     * a required view.
     */
    protected void assertNotNull(final View viewToCheck, final String viewId) {
        if (viewToCheck == null) {
            throw new NullPointerException(getContext().getString(R.string.search_dialog_view_assertion, viewId));
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stretches the dialog across the whole window at the top and lets it shrink when the soft
        // keyboard appears.
        final Window theWindow = getWindow();
        final WindowManager.LayoutParams lp = theWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        lp.gravity = Gravity.FILL_HORIZONTAL | Gravity.TOP;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        theWindow.setAttributes(lp);

        setCanceledOnTouchOutside(true);

        mGoButton = findViewById(R.id.go);
        mSpeakButton = findViewById(R.id.speak);
        
        assertNotNull(mGoButton, "go");
        assertNotNull(mSpeakButton, "speak");

        mGoButton.setOnClickListener(this);
        mSpeakButton.setOnClickListener(this);
        
        // The speak button is only kept active if some installed activity handles speech
        // recognition; otherwise it becomes INVISIBLE, which still keeps its layout space.
        PackageManager pm = getContext().getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities( new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0) {
            mSpeakButton.setOnClickListener(this);
        } else {
            mSpeakButton.setVisibility(View.INVISIBLE);
        }
        
        // Shows or hides the suggestion progress icon selected by msg.arg1
        mHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                // Both branches map arg1 0 or 1 to a progress view; any other arg1 finds no view
                // and the message is ignored.
                if (msg.what == MESSAGE.SGST_STARTED.ordinal()) {
                    View progressView = null;
                    switch (msg.arg1) {
                    case 0:
                        progressView = findViewById(R.id.ic_search_suggestion_progress_0);
                        break;
                    case 1:
                        progressView = findViewById(R.id.ic_search_suggestion_progress_1);
                        break;
                    default:
                        break;
                    }
                    if (null != progressView) {
                        progressView.setVisibility(View.VISIBLE);
                        progressView.invalidate();
                    }

                } else if (msg.what == MESSAGE.SGST_STOPPED.ordinal()) {
                    View progressView = null;
                    switch (msg.arg1) {
                    case 0:
                        progressView = findViewById(R.id.ic_search_suggestion_progress_0);
                        break;
                    case 1:
                        progressView = findViewById(R.id.ic_search_suggestion_progress_1);
                        break;
                    default:
                        break;
                    }
                    if (null != progressView) {
                        progressView.setVisibility(View.INVISIBLE);
                        progressView.invalidate();
                    }
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subclass sets up its entries each time the dialog becomes visible; onStop tears them
        // down again.
        initializeEntries();
    }

    @Override
    public void onStop() {
        super.onStop();
        deInitializeEntries();
    }

    /**
     * Show the dialog with the given application data.
     * 
     * @param initialQuery Not used.
     * @param selectInitialQuery Not used.
     * @param appData An application-specific {@link Bundle} to pass to the search activity for
     *        use in performing the search, may be null.
     */
    public void show(final String initialQuery, final boolean selectInitialQuery,
            final Bundle appData) {
        // Stores the caller's bundle before showing so a later launch passes it on; a null bundle
        // is replaced by an empty one at launch time.
        mAppData = appData;
        show();
    }

    @Override
    public boolean onSearchRequested() {
        // Reports the search key as handled without acting, so pressing it while the dialog is
        // open does nothing.
        return true;
    }

    protected abstract void deInitializeEntries();

    protected abstract void initializeEntries();

    @Override
    public void onClick(View v) {
        // The go button is matched by reference and the speak button by id.
        if (v == mGoButton) {
            populateDataByTextAndLaunch();
        } else if (v.getId() == R.id.speak) {
            startVoiceRecognitionActivity();
        }
    }

    protected abstract int getVoiceSearchCode();
    
    /**
     * Returns false to keep the dialog open and launch nothing, for example when the typed input
     * is not usable.
     */
    protected abstract boolean populateSearchDataByText(Bundle searchData);
    
    protected abstract boolean populateSearchDataBySpeech(Bundle searchData, String searchText);

    protected abstract Class getSearchClass();

    /**
     * Shared by the go button and the keyboard search action; the dialog is dismissed only after a
     * successful launch.
     */
    private void populateDataByTextAndLaunch(){
        if(mSearchData == null){
            mSearchData = new Bundle();
        }
        if(populateSearchDataByText(mSearchData)){
            if(mAppData == null){
                mAppData = new Bundle();
            }
            populateAppData(mAppData);
            launchSearch(mAppData, mSearchData);
            dismiss();
        }
    }
    
    /**
     * Uses an explicit component from getSearchClass, so only that activity receives the search;
     * search data travels under the "search_data" extra.
     */
    protected void launchSearch(Bundle appData, Bundle searchData) {
        final Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setComponent(new ComponentName(getContext(), getSearchClass()));
        intent.putExtra(SearchManager.APP_DATA, appData);
        intent.putExtra("search_data", searchData);
        getContext().startActivity(intent);
    }
    
    /**
     * Attach to a text field so the keyboard's search action launches the same way as the go
     * button; other actions are left unhandled.
     */
    protected class SoftInputListener implements TextView.OnEditorActionListener{
        public SoftInputListener() {}

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                populateDataByTextAndLaunch();
                handled = true;
            }
            return handled;
        }        
    }
    
    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Requires an owner activity; the result goes to that activity's onActivityResult under
        // this code, so matches reach this dialog only through onVoiceRecognitionResult.
        getOwnerActivity().startActivityForResult(intent, getVoiceSearchCode());
    }
    
    /**
     * Handle the results from the recognition activity.
     */
    public void onVoiceRecognitionResult(final ArrayList<String> matches) {
        Log.d(LOG_TAG,"onVoiceRecognitionResult()");
        final Activity theOwner = getOwnerActivity();
        // An empty or missing list shows the owner's speech-unrecognized dialog and launches
        // nothing.
        if (matches == null || matches.size() == 0) {
            theOwner.showDialog(DialogCreator.DialogEnum.SPEECH_UNRECOGNIZED.ordinal());
            return;
        }
        if (matches.size() ==1){
            // A single match is trimmed and launched at once; with several matches a chooser
            // appears and the chosen entry is passed without trimming.
            String searchText = matches.get(0).trim();
            launchSearchFromSpeech(searchText);
        } else {
            // if there is more then 1 result, offer the user choices of what they said.
            final AlertDialog.Builder builder = new AlertDialog.Builder(theOwner).setTitle("Did you mean?").setItems(
                   matches.toArray(new String[matches.size()]),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            launchSearchFromSpeech(matches.get(which));
    
                        }
                    });
                final AlertDialog dialog = builder.create();

                dialog.show();
        }
    }

    private void launchSearchFromSpeech(String searchText) {
        // Empty text is ignored, leaving the dialog open; otherwise this follows the same fill,
        // app-data and launch order as the typed path.
        if(searchText.length() > 0){
            if(mSearchData == null){
                mSearchData = new Bundle();
            }
            if(populateSearchDataBySpeech(mSearchData, searchText)){
                if(mAppData == null){
                    mAppData = new Bundle();
                }
                populateAppData(mAppData);
                launchSearch(mAppData, mSearchData);
                dismiss();
            }
        }        
    }
}
