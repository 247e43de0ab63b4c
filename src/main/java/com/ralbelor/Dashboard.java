/*
 * Main menu screen: a set of buttons that open search dialogs or other screens, plus an action-bar
 * button that shows the login state. The location helper is created in onCreate, where two flags
 * are restored from saved state. It is initialised in onPostCreate, resumed in onStart, paused in
 * onStop and released in onDestroy, and onSaveInstanceState writes the same two flags back. Search
 * dialogs are built by DialogCreator and handed to the location helper in onPrepareDialog. On each
 * onStart the stored session is checked and the login button is relabelled either with the user's
 * email, which offers logout, or with a log-in prompt.
 */
package com.ralbelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;
import com.ralbelor.base.ActivityLocationHelper;
import com.ralbelor.base.CustomSearchDialog;
import com.ralbelor.base.DialogCreator;
import com.ralbelor.base.LocationAwareSearchDialog;
import com.ralbelor.base.util.AccountUtils;
import com.ralbelor.base.util.ActionBarHelper;
import com.ralbelor.base.util.DisplayUtils;
import com.ralbelor.base.util.MenuHelper;
import com.ralbelor.model.ZlContentProvider;

import java.util.ArrayList;

public class Dashboard extends Activity {
    private static final String LOG_TAG = "Dashboard";

    private DialogCreator mDialogCreator;
    private LocationAwareSearchDialog mBSearchDialog;

    private View mProgressBar;
    private View mActionBar;
    private View mLoginOnActionBar;
    private ActionBarHelper mActionBarHelper;

    private ActivityLocationHelper mLocationHelper;

    private static final int DIALOG_CONFIRM_LOGOUT = 0;
    /**
     * onCreateDialog handles the ids declared here itself and passes every other id to
     * mDialogCreator.
     */
    private static final int DIALOG_FB_LOG_OUT_ERROR = 500;

    /**
     * Static entry point that other screens use to open the dashboard from any Context.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, Dashboard.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayUtils.removeBackgroundBanding(getWindow());

        setContentView(R.layout.dashboard);

        mActionBarHelper = new ActionBarHelper(this);
        mDialogCreator = new DialogCreator(this);

        mProgressBar = findViewById(R.id.progress);
        mLoginOnActionBar = findViewById(R.id.btn_actionbar_login);

        // The action-bar login button keeps its layout visibility unless the user feature flag is
        // on.
        if (ZlContentProvider.USER_ENABLED_FLAG) {
            mLoginOnActionBar.setVisibility(View.VISIBLE);
        }
        mActionBar = findViewById(R.id.action_bar);

        // Title logo is not clickable on the dashboard
        findViewById(R.id.actionbar_title_logo).setClickable(false);

        mLocationHelper = new ActivityLocationHelper(this);
        // A missing key falls back to showing the provider error (true) and not continuing
        // acquisition (false). These are the same values onDestroy resets to.
        if (savedInstanceState != null) {
            mLocationHelper.setShouldShowLocProvidersError(savedInstanceState.getBoolean(
                    ActivityLocationHelper.SAVE_BUNDLE_ERR_MSG, true));
            mLocationHelper.setShouldContinueAcquireLoc(savedInstanceState.getBoolean(
                    ActivityLocationHelper.SAVE_BUNDLE_ACQ_CONT, false));
        }
        
        String isEnabled;
        
        // Decide if traffic cam should be shown
        isEnabled = getString(R.string.is_traffic_cam_enabled);
        // Only the exact resource text "false" hides the button; any other value, such as "False",
        // leaves it visible.
        if (isEnabled != null && isEnabled.equals("false")){
        	Button trafficCamBtn = (Button)findViewById(R.id.dashboard_btn_trafficcam);
        	trafficCamBtn.setVisibility(View.GONE);
        }
        
        // Decide if government search should be shown
        isEnabled = getString(R.string.is_gov_search_enabled);
        if (isEnabled != null && isEnabled.equals("false")){
        	Button govSearchBtn = (Button)findViewById(R.id.dashboard_btn_findgov);
        	govSearchBtn.setVisibility(View.GONE);
        }
        changeDashboardIconTint();
        
        AccountUtils.setFacebookAppId(getString(R.string.facebook_app_id));
    }
    
    /**
     * Applies the dashboard tint to every compound drawable of each child of dashboard_layout.
     * Each child is cast to Button, so that layout must hold only Buttons. Empty drawable slots
     * come back as null and are skipped.
     */
    private void changeDashboardIconTint() {
    	ViewGroup container = (ViewGroup) findViewById(R.id.dashboard_layout);
    	int childCount = container.getChildCount();
    	int tintColor = getResources().getColor(R.color.dashboard_tint);
    	
    	for (int i = 0; i < childCount; i++) {
    		Button b = (Button) container.getChildAt(i);
    		Drawable [] drawables = b.getCompoundDrawables();
    		for (Drawable d : drawables) {
    			if (d != null) {
    				// MULTIPLY scales each pixel's channels by the tint, so white areas take the
    				// tint colour and black areas stay black.
    				d.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
    			}
    		}
    	}
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The helper is initialised here, after onCreate has restored its flags.
        mLocationHelper.init();

    }

    /**
     * Rebuilds the button's text and click action from the session stored now. It runs on each
     * onStart and after every logout outcome, so the label follows the session.
     */
    protected void configureLoginButton() {
        Button loginButton = (Button) findViewById(R.id.btn_actionbar_login);
        UserSession.UserSessionInfo sessionInfo = UserSession.getUserSessionInfo(this);
        Log.v(LOG_TAG, "CONFIGURE LOGIN BUTTON");
        Log.v(LOG_TAG, "IS USER SESSION VALID? " + sessionInfo.isSessionValid());
        if (sessionInfo.isSessionValid()) {
            Log.v(LOG_TAG, "USER ID =  " + sessionInfo.userId);

            loginButton.setText(sessionInfo.userEmail);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Do you want to log out message
                	showDialog(DIALOG_CONFIRM_LOGOUT);	
                }
            });
        } else {
            loginButton.setText(R.string.log_in);
            final Activity dashboard = this;
            loginButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Login.launch(dashboard);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        mLocationHelper.resume();
        // The session check is made before configureLoginButton reads the session info.
        AccountUtils.validateSession(this);
        configureLoginButton();

        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLocationHelper.pause();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mLocationHelper.deInit();
        // Resets the flags to the same defaults used when there is no saved state.
        mLocationHelper.setShouldContinueAcquireLoc(false);
        mLocationHelper.setShouldShowLocProvidersError(true);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
            case DIALOG_CONFIRM_LOGOUT:
            	final Activity dashboard = this;
                result =  new AlertDialog.Builder(this)
					.setMessage(String.format(getString(R.string.logout_are_you_sure), UserSession.getUserSessionInfo(this).userEmail))
					.setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The session id is read when Yes is pressed, not when the dialog was
							// built.
							AccountUtils.logout(dashboard, UserSession.getUserSessionInfo(dashboard).sessionId, 
									new AccountUtils.ProgressCallBack() {
				                @Override
				                public void onShowProgress() {
				                    mProgressBar.setVisibility(View.VISIBLE);
				                }
				               
				                @Override
				                public void onDismissProgress() {
				                	mProgressBar.setVisibility(View.GONE);
				                	// The button is refreshed on dismissal as well as on success
				                	// and error, so it is updated whichever way the logout ends.
				                	configureLoginButton();                    
				                }
				
				                @Override
				                public void onSuccessful() {
				                	configureLoginButton();  
				                }
				
				                @Override
				                public void onError(int responseCode) {
				                	configureLoginButton();                    
				                }
				            });
						}
					})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).create();				
                break;
            case DIALOG_FB_LOG_OUT_ERROR:
            	result = DialogCreator.createSimpleErrorDialog(this, getString(R.string.logout_server_error));
            	break;
            default:
                // Other ids, such as the DialogEnum ordinals used by onClick, are built by
                // DialogCreator.
                result = mDialogCreator.createDialog(id);
        }
        return result;

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Runs before every display of a dialog, so the location helper gets the current dialog
        // object each time. Business and government search also store the dialog in
        // mBSearchDialog, which receives voice results in onActivityResult.
        if (id == DialogCreator.DialogEnum.BUSINESS_SEARCH.ordinal()) {
            mBSearchDialog = (LocationAwareSearchDialog) dialog;
            mLocationHelper.updateDialogReference(
                    ActivityLocationHelper.LocationDialogType.BUSINESS, mBSearchDialog);
        } else if (id == DialogCreator.DialogEnum.PEOPLE_SEARCH.ordinal()) {
            mLocationHelper
                    .updateDialogReference(ActivityLocationHelper.LocationDialogType.PEOPLE, dialog);
        } else if (id == DialogCreator.DialogEnum.GOVERNMENT_SEARCH.ordinal()) {
            mBSearchDialog = (LocationAwareSearchDialog) dialog;
            mLocationHelper.updateDialogReference(
                    ActivityLocationHelper.LocationDialogType.GOVERNMENT, mBSearchDialog);
        } else if (id == DialogCreator.DialogEnum.LOCATION_PICKER.ordinal()) {
            mLocationHelper.updateDialogReference(
                    ActivityLocationHelper.LocationDialogType.PICKER, dialog);
        } else if (id == DIALOG_CONFIRM_LOGOUT) {
            // the kept dialog names the account logged in now
            ((AlertDialog) dialog).setMessage(String.format(getString(R.string.logout_are_you_sure),
                    UserSession.getUserSessionInfo(this).userEmail));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both the options menu and item selection are delegated to MenuHelper.
        return MenuHelper.onCreateOptionsMenu(this, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return MenuHelper.onMenuItemSelected(item, this);
    }

    /**
     * Search is disabled on the dashboard
     */
    @Override
    public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData,
            boolean globalSearch) {
    }

    /**
     * Buttons that need a location open the location picker while the helper is still in its
     * initial state. Favorites, reverse lookup and traffic cams open directly.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.dashboard_btn_findbus) {
            if (mLocationHelper.isInitial()) {
                showDialog(DialogCreator.DialogEnum.LOCATION_PICKER.ordinal());
            } else {
                showDialog(DialogCreator.DialogEnum.BUSINESS_SEARCH.ordinal());
            }
        } else if (v.getId() == R.id.dashboard_btn_findppl) {
            if (mLocationHelper.isInitial()) {
                showDialog(DialogCreator.DialogEnum.LOCATION_PICKER.ordinal());
            } else {
                showDialog(DialogCreator.DialogEnum.PEOPLE_SEARCH.ordinal());
            }
        } else if (v.getId() == R.id.dashboard_btn_findgov) {
            if (mLocationHelper.isInitial()) {
                showDialog(DialogCreator.DialogEnum.LOCATION_PICKER.ordinal());
            } else {
                showDialog(DialogCreator.DialogEnum.GOVERNMENT_SEARCH.ordinal());
            }
        } else if (v.getId() == R.id.dashboard_btn_nearby) {
            if (mLocationHelper.isInitial()) {
                showDialog(DialogCreator.DialogEnum.LOCATION_PICKER.ordinal());
            } else {
                startActivity(new Intent(this, Nearby.class));
            }
        } else if (v.getId() == R.id.dashboard_btn_favorites) {
            startActivity(new Intent(this, Favorites.class));
        } else if (v.getId() == R.id.dashboard_btn_reverselookup) {
            showDialog(DialogCreator.DialogEnum.REVERSE_LOOKUP.ordinal());
        } else if (v.getId() == R.id.dashboard_btn_trafficcam) {
            startActivity(new Intent(this, TrafficCamStates.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Voice recognition result for the search dialog
        if (requestCode == CustomSearchDialog.VOICE_RECOGNITION_REQUEST_CODE_BUSINESS && resultCode == RESULT_OK) {
            ArrayList<String> matches = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the business voice request code is handled. The matches go to whichever search
            // dialog was prepared last, business or government, so mBSearchDialog must already be
            // set.
            mBSearchDialog.onVoiceRecognitionResult(matches);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the two flags that onCreate reads back when the activity is recreated.
        outState.putBoolean(ActivityLocationHelper.SAVE_BUNDLE_ERR_MSG,
                mLocationHelper.getShouldShowLocProvidersError());
        outState.putBoolean(ActivityLocationHelper.SAVE_BUNDLE_ACQ_CONT,
                mLocationHelper.getShouldContinueAcquireLoc());
    }
}
