/*
 * Login screen that offers three routes: a Facebook login, an e-mail and password login in a
 * dialog, and links to account creation and the dashboard. onClick dispatches on the id of the
 * tapped view, and both logins go through AccountUtils.login with a ProgressCallBack whose onError
 * turns a response code into a dialog id. onCreateDialog builds every dialog from that id, reusing
 * the server response codes 400, 404 and 500 as dialog ids, with -1 and any other unmatched id
 * falling to a generic connectivity error. Error dialogs built by createErrorDialog reopen the
 * login dialog when the user presses OK. onActivityResult forwards results to the Facebook object
 * kept in AccountUtils so its authorization can complete.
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
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.ralbelor.base.DialogCreator;
import com.ralbelor.base.util.AccountUtils;
import com.ralbelor.base.util.ActionBarHelper;
import com.ralbelor.base.util.DisplayUtils;

public class Login extends Activity {

  protected static final String LOG_TAG = Login.class.getSimpleName();

  /**
   * Dialog ids and response codes share the one id space of showDialog, so a new dialog id must
   * not clash with a response code used below.
   */
  public static final int DIALOG_PROGRESS = 100;
  static final int DIALOG_LOGIN = 0;
  private static final int DIALOG_FB_LOGIN_SERVER_ERROR = 501;
  private static final int DIALOG_FB_LOGIN_FB_ERROR = 502;
  private static final int DIALOG_FB_LOGIN_STILL_LOGGED_IN = 503;

  static final int LOGIN_RESPONSE_LOGIN_SUCCESSFUL = 202;
  static final int LOGIN_RESPONSE_EXTERNAL_ACCOUNT = 405;
  /**
   * Not handled in the error switch, so this code reaches the default branch and shows the generic
   * connectivity error.
   */
  static final int LOGIN_RESPONSE_INVALID_API = 401;
  static final int LOGIN_RESPONSE_PASSWORD_MISMATCH = 400;
  static final int LOGIN_RESPONSE_ACCOUNT_NOT_FOUND = 404;
  static final int LOGIN_RESPONSE_APPLICATION_ERROR = 500;

  private ActionBarHelper mActionBarHelper;
  /**
   * Shown and hidden only by the password login's progress callbacks.
   */
  private View mProgressBar;

  public static void launch(Context context) {
    context.startActivity(new Intent(context, Login.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.login);
    DisplayUtils.removeBackgroundBanding(getWindow());

    mActionBarHelper = new ActionBarHelper(this);
    mActionBarHelper.setBackground(getActionBarBackgroundResId());
    mProgressBar = findViewById(R.id.progress);
  }

  /**
   * Protected so subclasses can change the action bar background.
   */
  protected int getActionBarBackgroundResId() {
	  return R.drawable.bg_actionbar_grey;
  }

  /**
   * Each branch compares the tapped view's id; ids that match none of them do nothing.
   */
  public void onClick(final View v) {
    if (v.getId() == R.id.actionbar_title_logo) {
      startActivity(new Intent(this, Dashboard.class));
    } else if (v.getId() == R.id.btn_create_account) {
      startActivity(new Intent(this, CreateAccount.class));
    } else if (v.getId() == R.id.btn_zlconnect) {
      showDialog(DIALOG_LOGIN);
    } else if (v.getId() == R.id.btn_fbconnect) {
      // Keeps a typed reference to the activity for use inside the anonymous callback.
      final Login login = Login.this;
      // Login type 1: Facebook
      AccountUtils.login(AccountUtils.LOGIN_TYPE_FACEBOOK, null, null,
          Login.this, new AccountUtils.ProgressCallBack() {

        @Override
        public void onShowProgress() {
        }

        @Override
        public void onSuccessful() {
          Dashboard.launch(login);
        }

        @Override
        public void onError(int responseCode) {
          // The error code is read as an enum ordinal: 0 is SERVER, 1 is FB and 2 is
          // STILL_LOGGED_IN.
          FB_LOGIN_ERROR error = FB_LOGIN_ERROR.fromOrdinal(responseCode);

          switch (error) {
            case SERVER:
              showDialog(DIALOG_FB_LOGIN_SERVER_ERROR);
              break;
            case FB:
              showDialog(DIALOG_FB_LOGIN_FB_ERROR);
              break;
            case STILL_LOGGED_IN:
              showDialog(DIALOG_FB_LOGIN_STILL_LOGGED_IN);
              break;
          }
        }

        @Override
        public void onDismissProgress() {
        }
      });
    }
  }

  /**
   * Managed dialogs are created once per id and then reused, so the login dialog keeps its
   * inflated layout and the text typed into it across showings.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      case DIALOG_PROGRESS:
        dialog = DialogCreator.createSimpleProgressDialog(this, R.string.generic_progress);
        break;
      case DIALOG_LOGIN:
        final LayoutInflater factory = LayoutInflater.from(this);
        final View layoutView = factory.inflate(R.layout.dialog_login, null);
        final Login login = Login.this;

        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.login_to_zl).setView(layoutView)
                .setPositiveButton(R.string.log_in, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    // The fields are read from the dialog's own inflated layout, not from the
                    // activity's content view.
                    String email = ((EditText) layoutView.findViewById(R.id.dialog_login_email))
                            .getText().toString();
                    String pass = ((EditText) layoutView
                            .findViewById(R.id.dialog_login_password)).getText().toString();

                    AccountUtils.ProgressCallBack callBack = new AccountUtils.ProgressCallBack() {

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
                        // After the dashboard is opened and the toast is shown, finish() removes
                        // this screen, so Back does not return to the login form.
                        Dashboard.launch(login);
                        Toast.makeText(login, R.string.login_successful, Toast.LENGTH_SHORT).show();
                        finish();
                      }

                      @Override
                      public void onError(int responseCode) {
                        // Each handled code is passed to showDialog as a dialog id; any other code
                        // shows dialog -1, which onCreateDialog maps to its default branch.
                        switch (responseCode) {
                          case LOGIN_RESPONSE_PASSWORD_MISMATCH:
                            showDialog(LOGIN_RESPONSE_PASSWORD_MISMATCH);
                            break;
                          case LOGIN_RESPONSE_ACCOUNT_NOT_FOUND:
                            showDialog(LOGIN_RESPONSE_ACCOUNT_NOT_FOUND);
                            break;
                          case LOGIN_RESPONSE_APPLICATION_ERROR:
                            showDialog(LOGIN_RESPONSE_APPLICATION_ERROR);
                            break;
                          default:
                            showDialog(-1);
                            break;
                        }
                        Log.v(LOG_TAG, "LOGIN UNSUCCSESFUL - "
                                + "ERROR CODE " + responseCode);
                      }
                    };

                    // Login type 0: RalbeLor account
                    AccountUtils.login(AccountUtils.LOGIN_TYPE_RALBELOR, email, pass, Login.this,
                            callBack);
                  }
                }).setNegativeButton(R.string.login_forgot_password,
                        new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int whichButton) {
                            // Opens the forgot-password URL from resources in whatever app handles
                            // ACTION_VIEW for it.
                            String url = Login.this.getString(R.string.url_forgot_password);
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            Login.this.startActivity(i);
                          }
                        }).create();
        // Touching outside the dialog dismisses it without logging in.
        dialog.setCanceledOnTouchOutside(true);
        break;
      // These cases match the codes passed to showDialog by the password login callback.
      case LOGIN_RESPONSE_ACCOUNT_NOT_FOUND:
        dialog = createErrorDialog(getString(R.string.login_account_not_found));
        break;
      case LOGIN_RESPONSE_APPLICATION_ERROR:
        dialog = createErrorDialog(getString(R.string.login_server_error));
        break;
      case LOGIN_RESPONSE_PASSWORD_MISMATCH:
        dialog = createErrorDialog(getString(R.string.login_invalid_password));
        break;
      // The Facebook errors use DialogCreator's simple error dialog, so unlike the password errors
      // they do not offer to reopen the login dialog.
      case DIALOG_FB_LOGIN_SERVER_ERROR:
        dialog = DialogCreator.createSimpleErrorDialog(this,
                getString(R.string.cannot_login_via_facebook_server_error));
        break;
      case DIALOG_FB_LOGIN_FB_ERROR:
        dialog = DialogCreator.createSimpleErrorDialog(this,
                getString(R.string.cannot_login_via_facebook_fb_error));
        break;
      case DIALOG_FB_LOGIN_STILL_LOGGED_IN:
        dialog = DialogCreator.createSimpleErrorDialog(this,
                getString(R.string.cannot_login_session_still_alive_error));
        break;
      // Covers -1 and any id not listed above.
      default:
        dialog = createErrorDialog(getString(R.string.login_unsuccessful_check_internet));
        break;
    }
    return dialog;
  }

  protected AlertDialog createErrorDialog(String text) {
    return new AlertDialog.Builder(Login.this)
            .setTitle(R.string.error)
            .setMessage(text)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                // Reopens the login dialog so the user can retry; being a managed dialog, it still
                // holds the previously typed email and password.
                showDialog(DIALOG_LOGIN);
              }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              // Empty handler; the button still closes the dialog because AlertDialog buttons
              // dismiss it after their listener runs.
              public void onClick(DialogInterface dialog, int whichButton) {
              }
            }).create();
  }

  /**
   * Passes the result on to the Facebook authorization callback.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    AccountUtils.getFacebook().authorizeCallback(requestCode, resultCode, data);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Starts and stops analytics tracking with the activity's visible lifetime.
    EasyTracker.getInstance().activityStart(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EasyTracker.getInstance().activityStop(this);
  }

  @Override
  public boolean onSearchRequested() {
    // Consume the search key without starting a search
    return true;
  }

  public enum FB_LOGIN_ERROR {
    SERVER, FB, STILL_LOGGED_IN;

    /**
     * Scans values() and returns the constant whose ordinal equals id, or null when none matches,
     * for example for 3 or -1.
     */
    public static FB_LOGIN_ERROR fromOrdinal(int id) {
      for (FB_LOGIN_ERROR e : FB_LOGIN_ERROR.values()) {

        if (e.ordinal() == id) {
          return e;
        }
      }

      return null;
    }
  }

  class LoginHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      mActionBarHelper.hideProgress();
    }

    /**
     * Removes any pending message 0 before posting a new one, so repeated calls restart the delay
     * and hideProgress runs once, delayMillis after the last call.
     */
    public void sleep(long delayMillis) {
      this.removeMessages(0);
      sendMessageDelayed(obtainMessage(0), delayMillis);
    }
  }
}
