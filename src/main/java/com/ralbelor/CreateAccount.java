/*
 * Collects a name, an email and a password typed twice, checks them locally, and asks AccountUtils
 * to create the account on a server. A click on the create button runs validateAllFields, which
 * copies the EditText contents into mStringHolder and shows or hides one error label per check.
 * Only when every check passes does createAccount disable the button and start the request. The
 * request's callback reports back through showDialog, using either an HTTP status or
 * LOGIN_SUCCESSFUL as the dialog id, and onCreateDialog turns that id into an alert. Confirming
 * the success alert logs in with the stored email and password, and confirming the login alert
 * opens the Dashboard.
 */
package com.ralbelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ralbelor.base.util.AccountUtils;
import com.ralbelor.base.util.DisplayUtils;

public class CreateAccount extends Activity {
	
	protected static final String LOG_TAG = "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!";
	/**
	 * Dialog ids reuse the HTTP status codes that the account callback reports, so onError can
	 * pass its responseCode straight to showDialog. Any code not listed here falls to the generic
	 * server-error alert in onCreateDialog.
	 */
	private static final int HTTP_REG_SUCCESSFUL = 201;
	private static final int HTTP_REG_VALIDATION_ERROR = 400;
	private static final int HTTP_REG_ACCOUNT_EXISTS = 409;
	private static final int HTTP_REG_APP_ERROR = 500;
	
	/**
	 * Dialog id for a finished login, kept outside the HTTP status values above so it cannot
	 * collide with a server response code.
	 */
	private static final int LOGIN_SUCCESSFUL = 600;
	
	/**
	 * Test ids understood by isFieldValid; any other id leaves the test failed, so its error label
	 * is shown.
	 */
	private static final int TEST_EMPTY_FIELD = 1000;
	private static final int TEST_PASSWORD_LENGTH = 1001;
	private static final int TEST_PASSWORD_MATCH = 1002;
	
	
	
	private Context mContext;
	
	private View mProgressBar;
	private View mCreateAccount;

	
	private ViewHolder mViewHolder;
	private StringHolder mStringHolder;
	
	/**
	 * Holds the views looked up once in onCreate, so validation and the callbacks don't need to
	 * repeat findViewById.
	 */
	static class ViewHolder{
		Button buttonCreateAccount;
		
		EditText fieldFirstName;
		EditText fieldLastName;
		EditText fieldEmail;		
		EditText fieldPass1;
		EditText fieldPass2;
		
		TextView errorEmailEmpty;
		TextView errorFirstNameEmpty;
		TextView errorLastNameEmpty;		
		TextView errorPasswordLength;
		TextView errorPasswordMismatch;
	} 
	/**
	 * Holds the text last read from the form. validateAllFields refreshes it before each attempt,
	 * and the login that follows a successful registration reads strEmail and strPass1 from it.
	 */
	static class StringHolder{
		String strFirstName;
		String strLastName;
		String strEmail;
		String strPass1;
		String strPass2;
		
		String [] stringArray = {strFirstName, strLastName, strEmail, strPass1, strPass2};
		
		boolean allValid;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.ralbelor.R.layout.create_account);
		
		DisplayUtils.removeBackgroundBanding(getWindow());
		
		
		mProgressBar = findViewById(com.ralbelor.R.id.progress);
		mCreateAccount = findViewById(R.layout.create_account);
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		

		mViewHolder = new ViewHolder();
		mViewHolder.buttonCreateAccount = (Button) findViewById(R.id.btn_create_account);
		mViewHolder.fieldFirstName = (EditText) findViewById(R.id.EditTextFirstName); 
		mViewHolder.fieldLastName = (EditText) findViewById(R.id.EditTextLastName); 
		mViewHolder.fieldEmail = (EditText) findViewById(R.id.EditTextEmail);
		mViewHolder.fieldPass1 = (EditText) findViewById(R.id.EditTextChoosePassword);
		mViewHolder.fieldPass2 = (EditText) findViewById(R.id.EditTextConfirmPassword);
		
		mViewHolder.errorEmailEmpty = (TextView) findViewById(R.id.error_email_empty);
		mViewHolder.errorFirstNameEmpty = (TextView) findViewById(R.id.error_firstname_empty);
		mViewHolder.errorLastNameEmpty = (TextView) findViewById(R.id.error_lastname_empty);
		mViewHolder.errorPasswordLength = (TextView) findViewById(R.id.error_password_too_short);
		mViewHolder.errorPasswordMismatch = (TextView) findViewById(R.id.error_password_mismatch);
		
		mStringHolder = new StringHolder();
		mStringHolder.allValid = false;
		
		

	}
	/**
	 * Click handler for the action bar logo and the buttons of this screen
	 * 
	 * @param v the clicked view
	 */
	public void onClick(View v) {
		if (v.getId() == com.ralbelor.R.id.actionbar_title_logo) {
			startActivity(new Intent(this, Dashboard.class));
		}
		else if (v.getId() == R.id.btn_create_account){ 
			// A request is sent only after every local check passes; a failed check leaves its
			// error labels visible and sends nothing.
			if(validateAllFields()){
				createAccount();
			}
		}		
		else if (v.getId() == R.id.btn_terms){
			
			String url = getString(R.string.url_terms);
			
			// Open URL in device's browser
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}
		else if (v.getId() == R.id.btn_privacy){
			
			String url = getString(R.string.url_privacy_policy);
			
			// Open URL in device's browser
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}
	
	}
	
	/**
	 * Builds the progress callback shared by the create-account request and the login that follows
	 * it. isForCreateAccount picks which success dialog appears and whether a failure turns the
	 * create button back on.
	 */
	private AccountUtils.ProgressCallBack getCallback(final boolean isForCreateAccount) {
        return new AccountUtils.ProgressCallBack() {
            @Override
            public void onShowProgress() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDismissProgress() {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccessful() {
                if (isForCreateAccount) {
                    showDialog(HTTP_REG_SUCCESSFUL);
                } else {
                    showDialog(LOGIN_SUCCESSFUL);
                }
            }

            @Override
            public void onError(int responseCode) {
                if (isForCreateAccount) {
                    // the server refused the account: let the user correct the fields and try again
                    mViewHolder.buttonCreateAccount.setEnabled(true);
                }
                // responseCode becomes the dialog id, so 400, 409 and 500 get their own messages
                // and any other code, for example 503, gets the generic server error.
                showDialog(responseCode);
            }

        };
    }
	
	/**
	 * Launch task to create the account
	 */
	private void createAccount() {
		Log.v(LOG_TAG, "Launching create account async task.");
		// Disabling the button stops a second tap from sending a duplicate request while this one
		// runs; onError enables it again.
		mViewHolder.buttonCreateAccount.setEnabled(false);
		// strPass2 is not sent, because validation has already required it to equal strPass1.
		AccountUtils.createAccount(mStringHolder.strFirstName, mStringHolder.strLastName, mStringHolder.strEmail, mStringHolder.strPass1, this, getCallback(true));
	}
	
	/**
	 * Runs the given test on the input and shows or hides the error message
	 * @return whether the test passed
	 */
	protected boolean isFieldValid(String input, String secondInput, View errorMessage, int testId) {
		
		// Starts false, so an unknown testId or a null input counts as a failure.
		boolean doesTestPass = false;
		
		switch (testId){
			
			case TEST_EMPTY_FIELD:
				if (input != null && input.length() > 0){
					doesTestPass = true;
				}
				break;
			case TEST_PASSWORD_LENGTH:
				// Both passwords need at least six characters: "abc12" (length 5) fails and
				// "abc123" passes.
				if (input != null && input.length() > 5 && secondInput != null && secondInput.length() > 5){
					doesTestPass = true;
				}
				break;
			case TEST_PASSWORD_MATCH:
				// equals is case-sensitive, so "Secret1" and "secret1" do not match.
				if (input != null && secondInput != null &&  input.equals(secondInput)){
					doesTestPass = true;
				}
				break;
		}
		
		// The label is set on every check, so a message left over from an earlier failed attempt
		// disappears once that field is corrected.
		if (doesTestPass == false){
			errorMessage.setVisibility(View.VISIBLE);
		}
		else{
			errorMessage.setVisibility(View.GONE);			
		}
			
		return doesTestPass;	
		
	}
	
	/** 
	 * Copy the field contents into the String Holder and validate them
	 * @return whether all fields are valid
	 */
	protected boolean validateAllFields(){
		
		Log.v(LOG_TAG, "VALIDATING FIELDS");
		boolean returnBoolean = true;
		
		// The fields are read again on every attempt, so edits made after a failed attempt are
		// what get validated and sent.
		mStringHolder.strFirstName = mViewHolder.fieldFirstName.getText().toString();
		mStringHolder.strLastName = mViewHolder.fieldLastName.getText().toString();
		mStringHolder.strEmail = mViewHolder.fieldEmail.getText().toString();
		mStringHolder.strPass1 = mViewHolder.fieldPass1.getText().toString();
		mStringHolder.strPass2 =  mViewHolder.fieldPass2.getText().toString();
		
		// Uses &= rather than && so that every check runs even after one fails. This shows the
		// errors for all bad fields at once instead of only the first.
		returnBoolean &= isFieldValid(mStringHolder.strFirstName, null,  mViewHolder.errorFirstNameEmpty, TEST_EMPTY_FIELD);
		returnBoolean &= isFieldValid(mStringHolder.strLastName, null,  mViewHolder.errorLastNameEmpty, TEST_EMPTY_FIELD);
		returnBoolean &= isFieldValid(mStringHolder.strEmail, null,  mViewHolder.errorEmailEmpty, TEST_EMPTY_FIELD);
		returnBoolean &= isFieldValid(mStringHolder.strPass1, mStringHolder.strPass2,  mViewHolder.errorPasswordLength, TEST_PASSWORD_LENGTH);
		returnBoolean &= isFieldValid(mStringHolder.strPass1, mStringHolder.strPass2,  mViewHolder.errorPasswordMismatch, TEST_PASSWORD_MATCH);
		
		Log.v(LOG_TAG, "FIELDS VALID == " + returnBoolean);

		return returnBoolean;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		String alertMessage;
		// Most ids keep this default error title; only the success cases and the server-error
		// cases replace it.
		String title = getString(com.ralbelor.R.string.error);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The default positive action only closes the alert; the validation-error and email-exists
		// cases keep it.
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id) {
				//do nothing
			}
		};
		
		switch (id) {
		case HTTP_REG_SUCCESSFUL:
			alertMessage = getString(com.ralbelor.R.string.create_account_logging_in);
			title = getString(R.string.create_account_successful);
			
			final Activity account = this;
			clickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Logs in straight away with the credentials just registered.
					// getCallback(false) makes a successful login open the LOGIN_SUCCESSFUL alert
					// instead of another registration alert.
					AccountUtils.login(AccountUtils.LOGIN_TYPE_RALBELOR, mStringHolder.strEmail, mStringHolder.strPass1, account, getCallback(false));

				}
			};
			break;

		case LOGIN_SUCCESSFUL:
			alertMessage = getString(R.string.login_successful_goto_dashboard);
			title = getString(R.string.login_successful);

			final Activity activity = this;
			clickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Dashboard.launch(activity);
				}
			};
			break;
		case HTTP_REG_VALIDATION_ERROR:
			alertMessage = getString(R.string.create_account_validation_error);
			break;
		case HTTP_REG_ACCOUNT_EXISTS:
			alertMessage = getString(R.string.create_account_email_exists);			
			
			break;
		case HTTP_REG_APP_ERROR:
			alertMessage = getString(R.string.server_error_try_again);
			title = getString(R.string.server_error);
			break;
		default:
			alertMessage = getString(R.string.server_error_try_again);
			title = getString(R.string.server_error);
			break;
		}

		builder.setMessage(alertMessage).setTitle(title).setMessage(alertMessage)
				.setPositiveButton(com.ralbelor.R.string.ok, clickListener)
				.setNegativeButton(com.ralbelor.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		// Both buttons close the dialog, but only the positive one runs clickListener.
		return builder.create();
	}
	
	/*
	 * Tracking events */
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking starts and stops with the activity's visible lifetime, in onStart and
		// onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Consume the Search button press without starting a search
	 */
	@Override
	public boolean onSearchRequested() {
		// Returning true marks the Search key press as handled, so no search UI opens.
		return true;
	}

}
