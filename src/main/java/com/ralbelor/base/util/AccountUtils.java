/*
 * Static helpers for accounts, sessions and favorites. They build sign-on forms, send them through
 * ServerApi on background tasks and report back through a ProgressCallBack. SsoAsyncTask is the
 * shared pipeline: it shows progress, runs the request off the UI thread, then turns the response
 * code into onSuccessful or onError. Sessions are stored and cleared through UserSession. The
 * Facebook paths use the static Facebook instance, which setFacebookAppId must create before any
 * Facebook login or logout. Favorites are content-provider rows keyed on uniqueId.
 */
package com.ralbelor.base.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.ralbelor.Login;
import com.ralbelor.UserSession;
import com.ralbelor.model.FavoritesTable;
import com.ralbelor.server.ServerApi;
import com.ralbelor.server.SignonForm;
import com.ralbelor.server.SignonResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountUtils {
	static final String LOG_TAG = AccountUtils.class.getSimpleName();
	public static final int FAV_TYPE_CAM = 12;
	public static final int FAV_TYPE_BUSINESS = 11;
	public static final int FAV_TYPE_PEOPLE = 10;

	/**
	 * Values for login()'s loginType switch; any other value makes login do nothing.
	 */
	public static final int LOGIN_TYPE_FACEBOOK = 1;
	public static final int LOGIN_TYPE_RALBELOR = 0;

	/**
	 * Status codes a registration request can answer with. SsoAsyncTask tests the numbers
	 * directly, so 201 counts as success and the others reach onError as the code itself.
	 */
	public static final int HTTP_REG_SUCCESSFUL = 201;
	public static final int HTTP_REG_ACCOUNT_EXISTS = 409;
	public static final int HTTP_REG_VALIDATION_ERROR = 400;
	public static final int HTTP_REG_APP_ERROR = 500;
	/**
	 * Column list for the lookup in isAlreadyFavorite, which only tests whether any row comes
	 * back.
	 */
	private static final Projection FAVS_PROJ = new Projection("_id", "uniqueId",
			"type", "toDelete");

	/**
	 * Shared Facebook client. It stays null until setFacebookAppId runs, and the login, link and
	 * logout paths dereference it.
	 */
	static Facebook mFacebook;

	/**
	 * Creates the client only once; an id passed on a later call is ignored while the first
	 * instance exists.
	 */
	public static void setFacebookAppId(String fbAppId) {
		if (mFacebook == null) {
			mFacebook = new Facebook(fbAppId);
		}
	}

	/**
	 * Delete-then-insert means re-adding the same uniqueId replaces the row rather than
	 * duplicating it, when uri points at the same table. The removal matches uniqueId alone, and
	 * the type argument is not stored.
	 */
	public static void addToFavourites(Activity activity, Uri uri, String type, String uniqueId) {
		//remove any existing entry first
		removeFromFavorites(activity, uri, type, uniqueId);

		ContentValues cv = new ContentValues();
		cv.put("uniqueId", uniqueId);
		activity.getContentResolver().insert(uri, cv);
	}

	/**
	 * Create a RalbeLor account (via server).
	 */
	public static void createAccount(final String firstName, final String lastName, final String email,
			final String password, final Activity activity, ProgressCallBack progressCallBack) {
		// Runs the request on a background thread. An exception gives a null result, which reaches
		// the callback as onError(-1).
		new SsoAsyncTask() {
			protected SignonResponse.RegistrationResponse doInBackground(Void... params) {
				SignonForm.UserRegistrationForm form = new SignonForm.UserRegistrationForm();
				form.put("first_name", firstName);
				form.put("last_name", lastName);
				form.put("email", email);
				form.put("password", password);
				// Display name is first and last name joined by one space, e.g. "A" and "B" give
				// "A B".
				form.put("display_name", firstName + " " + lastName);
				// The form needs a reminder question and answer, so a fixed question id and a
				// random UUID answer fill them. The answer is generated, not chosen by the user,
				// and the location fields are fixed values.
				form.put("reminder_question_id", "1");
				form.put("reminder_answer", UUID.randomUUID().toString());
				form.put("city", "Vancouver");
				form.put("province_state", "BC");
				form.put("country", "Canada");

				try {
					return ServerApi.registerUser(activity, form);
				} catch (IOException e) {
					Log.e(LOG_TAG, "Failed to create account.", e);
				} catch (JSONException e) {
					Log.e(LOG_TAG, "Failed to create account.", e);
				}
				return null;
			}
		}.execute(progressCallBack);
	}

	/**
	 * Maps the Graph "me" JSON into the import form. optString gives an empty string for any
	 * missing key, so absent profile fields are sent as empty values rather than failing.
	 */
	private static SignonForm.ImportFacebookUserForm createFbUserForm(String json, String accessToken) throws JSONException {
		JSONObject userObj = new JSONObject(json);
		SignonForm.ImportFacebookUserForm form = new SignonForm.ImportFacebookUserForm();
		form.put("access_token", accessToken);
		form.put("id", userObj.optString("id"));
		form.put("email", userObj.optString("email"));
		form.put("name", userObj.optString("name"));
		form.put("first_name", userObj.optString("first_name"));
		form.put("last_name", userObj.optString("last_name"));
		form.put("link", userObj.optString("link"));
		form.put("gender", userObj.optString("gender"));
		form.put("timezone", userObj.optString("timezone"));
		form.put("locale", userObj.optString("locale"));
		form.put("updated_time", userObj.optString("updated_time"));
		// Sent as "true" whatever the profile says.
		form.put("verified", "true");
		return form;
	}

	public static Facebook getFacebook() {
		return mFacebook;
	}

	/**
	 * Runs the CursorLoader query synchronously on the calling thread via loadInBackground, so it
	 * blocks until the provider answers. It matches on uniqueId only; the type argument plays no
	 * part.
	 */
	public static boolean isAlreadyFavorite(Activity c, String uniqueId, String type) {
		//Check whether the favorites entry is already in the DB
		CursorLoader favsLoader = new CursorLoader(c, FavoritesTable.GENERIC_CONTENT_URI,
				FAVS_PROJ.columns(), // Columns to return
				"uniqueId= ?",
				new String[] { uniqueId }, // Selection args
				null);

		Cursor cursor = favsLoader.loadInBackground();
		// A null cursor, no first row or a zero count all mean no match. The cursor is closed on
		// every path.
		if (cursor == null || !cursor.moveToFirst() || cursor.getCount() == 0) {
			if (cursor != null) cursor.close();
			return false;
		}

		cursor.close();
		return true;
	}

	/**
	 * Use to validate user session. Removes the stored session
	 * if the server does not confirm it.
	 * 
	 * @param c
	 */
	public static void validateSession(Context c) {

		// Starts at 0 so that a missing session id or a JSON parse failure leaves it unequal to
		// 200, and the stored session is then removed.
		int response = 0;
		UserSession.UserSessionInfo usi = UserSession.getUserSessionInfo(c);

		if (usi.sessionId != null && !usi.sessionId.isEmpty()) {

			try {
				SignonResponse r = ServerApi.validateSession(c, usi.sessionId);
				response = r.getResponseCode();
			} catch (IOException e) {
				// no answer: the session stays until the server refuses it
				return;
			} catch (JSONException je) {
			}
		}

		// Only an exact 200 keeps the session; e.g. a 401 or the default 0 removes it.
		if (response != 200) {
			UserSession.removeUserSession(c, usi.sessionId);
		}
	}

	/**
	 * Use to check login status.
	 *
	 * @return true if user is logged in; otherwise false.
	 */
	public static boolean isLoggedIn(Context c) {
		UserSession.UserSessionInfo usi = UserSession.getUserSessionInfo(c);
		return usi.isSessionValid();
	}

	/**
	 * Links fb User session with IMM. Logs user in into IMM using fb
	 * account session.
	 */
	private static void linkFacebookWithIMMServer(final ProgressCallBack progressCallBack, final Activity activity) {
		Log.d(LOG_TAG, "linkFacebookWithIMMServer");
		// Shows the activity's own progress dialog instead of using ProgressCallBack's show and
		// dismiss. onPostExecute dismisses it on both outcomes.
		activity.showDialog(Login.DIALOG_PROGRESS);

		new AsyncTask<Void, Void, Void>() {
			// Written by doInBackground and read in onPostExecute. AsyncTask runs the two in that
			// order, so the value is visible on the UI thread.
			SignonResponse.UserDetailsResponse userDetails = null;

			@Override
			protected Void doInBackground(Void... params) {
				userDetails = linkFacebookWithIMMServerHelper(activity);
				return null;
			}

			protected void onPostExecute(Void param) {
				if (userDetails != null) {
					// Stores the session with the Facebook token's expiry time, unlike the
					// password login, which uses the overload without one.
					registerSession(userDetails, mFacebook.getAccessExpires(), activity);
					progressCallBack.onSuccessful();
					Log.v(LOG_TAG, "linking facebook user with server succeeded");
				} else {
					// Errors on this path are FB_LOGIN_ERROR ordinals, not HTTP codes.
					progressCallBack.onError(Login.FB_LOGIN_ERROR.SERVER.ordinal());
					Log.v(LOG_TAG, "failed to link facebook user with server");
				}

				activity.dismissDialog(Login.DIALOG_PROGRESS);
			}

		}.execute();
	}

	/**
	 * Takes four steps in order: fetch the Facebook profile, build the import form with the
	 * current token, import the user, then fetch the server's details by the returned id. Any
	 * exception, or details without a non-blank sessionId, yields null.
	 */
	private static SignonResponse.UserDetailsResponse linkFacebookWithIMMServerHelper(Context context) {
		SignonResponse.UserDetailsResponse userDetails = null;

		try {
			String json = mFacebook.request("me");
			SignonForm.ImportFacebookUserForm form = createFbUserForm(json, mFacebook.getAccessToken());
			SignonResponse.FbServiceResponse res = ServerApi.importFacebookUser(context, form);
			userDetails = ServerApi.getUserDetailsByEmailOrId(context, res.userId);

			if (userDetails == null || StringUtils.isNullOrEmptyOrSpace(userDetails.sessionId)) {
				userDetails = null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return userDetails;
	}

	public static void login(int loginType, String zlEmail, String zlPassword, Activity activity,
			ProgressCallBack progressCallBack) {
		// Any loginType other than the two constants is ignored, and the callback is never called.
		switch (loginType) {
			case LOGIN_TYPE_FACEBOOK:
				loginFacebook(activity, progressCallBack);
				break;
			case LOGIN_TYPE_RALBELOR:
				loginRalbelor(zlEmail, zlPassword, activity, progressCallBack);
				break;
		}
	}

	private static void loginFacebook(final Activity activity, final ProgressCallBack progressCallBack) {
		Log.d(LOG_TAG, "loginFacebook");
		// A stored app session blocks a new login. An existing Facebook session skips the
		// authorize dialog and goes straight to linking. Otherwise the user is asked to authorize
		// with the email permission.
		if (UserSession.getUserSessionInfo(activity).isSessionValid()) {
			Log.d(LOG_TAG, "session is still valid, won't let you log in again");
			progressCallBack.onError(Login.FB_LOGIN_ERROR.STILL_LOGGED_IN.ordinal());
		} else if (mFacebook.isSessionValid()) {
			Log.d(LOG_TAG, "facebook session still valid, trying to use the same facebook session to link to server");
			linkFacebookWithIMMServer(progressCallBack, activity);
		} else {
			Log.d(LOG_TAG, "mFacebook.authorize");
			mFacebook.authorize(activity, new String[] { "email" }, new Facebook.DialogListener() {

				// Cancelling only logs; the callback gets neither success nor error.
				public void onCancel() {

					Log.v(LOG_TAG, "ON CANCEL");
					Log.d(LOG_TAG, "Canceled");
				}

				public void onComplete(Bundle values) {
					Log.d(LOG_TAG, "onComplete");
					linkFacebookWithIMMServer(progressCallBack, activity);
				}

				// Dialog errors and Facebook errors both map to the FB ordinal.
				public void onError(DialogError e) {
					Log.v(LOG_TAG, "ON ERROR");
					Log.d(LOG_TAG, e.getMessage());
					progressCallBack.onError(Login.FB_LOGIN_ERROR.FB.ordinal());
				}

				public void onFacebookError(FacebookError e) {
					Log.v(LOG_TAG, "ON FACEBOOK ERROR");
					Log.d(LOG_TAG, e.getMessage());
					progressCallBack.onError(Login.FB_LOGIN_ERROR.FB.ordinal());
				}
			});
		}
	}

	private static void loginRalbelor(final String zlEmail, final String zlPassword, final Activity activity,
			final ProgressCallBack progressCallBack) {
		new SsoAsyncTask() {
			// Saves the session in the background before returning, so it is stored before
			// onPostExecute reports success. registerSession runs for any non-null response,
			// whatever its code.
			protected SignonResponse.UserDetailsResponse doInBackground(Void... params) {
				Log.v(LOG_TAG, "LOGGING YOU IN");
				SignonForm.LoginForm form = new SignonForm.LoginForm();
				form.put("email", zlEmail);
				form.put("password", zlPassword);
				SignonResponse.UserDetailsResponse res;
				try {
					res = ServerApi.login(activity, form);
					Log.v(LOG_TAG, "LOGIN RESPONSE = " + res.getResponseCode());

					if (res != null) {
						registerSession(res, activity);
					}
					return res;
				} catch (IOException io) {
					Log.e(LOG_TAG, "Failed to log in.", io);
				} catch (JSONException je) {
					Log.e(LOG_TAG, "Failed to log in.", je);
				}
				return null;
			}
		}.execute(progressCallBack);
	}

	/**
	 * de-register session controls
	 */
	public static void logout(final Context c, final String sessionId, ProgressCallBack progressCallBack) {
		Log.d(LOG_TAG, "logout");
		new SsoAsyncTask() {
			// Clears the local session first, so the user is logged out locally even if the later
			// calls fail. A Facebook logout failure returns null before the server is told, which
			// SsoAsyncTask reports as onError(-1).
			protected SignonResponse doInBackground(Void... params) {
				SignonResponse.NoContentResponse res = null;

				UserSession.removeUserSession(c, sessionId);
				if (mFacebook.isSessionValid()) {
					//de-register facebook
					Log.d(LOG_TAG, "facebook session has been valid");
					try {
						mFacebook.logout(c);
					} catch (MalformedURLException e) {
						Log.e(LOG_TAG, "facebook logout exception.", e);
						return res;
					} catch (IOException e) {
						Log.e(LOG_TAG, "facebook logout exception.", e);
						return res;
					}
				}

				try {

					// The returned response code decides success in SsoAsyncTask; an exception
					// leaves res null.
					res = ServerApi.terminateSession(c, sessionId);
				} catch (IOException io) {
					Log.e(LOG_TAG, "ServerApi logout exception.", io);
				} catch (JSONException je) {
					Log.e(LOG_TAG, "ServerApi logout exception.", je);
				}
				return res;
			};
		}.execute(progressCallBack);
	}

	public static void postRecommendation(final Activity activity, final String text, final String listingId,
			final String wallMessage, final String pageUrl, ProgressCallBack progressCallBack) {
		new SsoAsyncTask() {
			// Reads the user id and session id from the stored session. The wall post is sent only
			// after the server answers 201 to the recommendation.
			protected SignonResponse.NoContentResponse doInBackground(Void... params) {
				SignonResponse.NoContentResponse res;
				final UserSession.UserSessionInfo usi = UserSession.getUserSessionInfo(activity);

				SignonForm.RecommendationForm recommendationForm = new SignonForm.RecommendationForm();
				recommendationForm.put("user_id", usi.userId);
				recommendationForm.put("text", text);
				// The timestamp is UTC in the pattern yyyy-MM-dd'T'HH:mm:ss'Z'. Locale.US keeps
				// the digits ASCII whatever the device locale.
				SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
				utc.setTimeZone(TimeZone.getTimeZone("UTC"));
				recommendationForm.put("timestamp", utc.format(new Date()));

				SignonForm.FacebookWallPostForm wallPostForm = new SignonForm.FacebookWallPostForm();
				wallPostForm.put("link", pageUrl);
				wallPostForm.put("message", wallMessage);
				try {
					res = ServerApi.postRecommendation(activity, recommendationForm, listingId, usi.sessionId);
					Log.v(LOG_TAG, "Recommendation post response: " + res.getResponseCode());

					//Post to FB if recommendation was successfully sent to server
					if (res.getResponseCode() == 201) {
						// The wall-post response is only logged, and the task still returns the
						// recommendation response. An exception thrown by the wall post, however,
						// turns that result into null.
						SignonResponse.NoContentResponse fbRes = ServerApi.postToWall(activity, wallPostForm,
								usi.userId);
						Log.v(LOG_TAG, "FB Wall Recommendation post response: " + fbRes.getResponseCode());
					}
				} catch (IOException io) {
					Log.e(LOG_TAG, "Failed to post recommendation.", io);
					res = null;
				} catch (JSONException je) {
					Log.e(LOG_TAG, "Failed to post recommendation.", je);
					res = null;
				}

				return res;
			}

		}.execute(progressCallBack);
	}

	/**
	 * Use to persist user session information. Sets up session to be valid 
	 * at launch. If user logs out or session is expired it resets the session 
	 * to be invalid. <br/>NOTE: Works directly on the server response
	 */
	private static void registerSession(SignonResponse.UserDetailsResponse userDetails, Context c) {
		// Saves session id, user id and email with no expiry argument.
		UserSession.setUserSession(c, userDetails.sessionId, userDetails.userId, userDetails.email);
	}

	private static void registerSession(SignonResponse.UserDetailsResponse userDetails, long expireAt, Context c) {
		UserSession.setUserSession(c, userDetails.sessionId, userDetails.userId, userDetails.email, expireAt);
	}

	/**
	 * Deletes every row under FavoritesTable.GENERIC_CONTENT_URI whose uniqueId matches, whatever
	 * its type.
	 */
	public static void removeFromFavorites(Activity c, Uri uri, String type, String uniqueId) {
		c.getContentResolver().delete(FavoritesTable.GENERIC_CONTENT_URI,
				"uniqueId= ?", new String[] { uniqueId });
	}

	/**
	 * SsoAsyncTask calls these on the UI thread. onError gets an HTTP status, -1 for no response,
	 * or an FB_LOGIN_ERROR ordinal from the Facebook paths.
	 */
	static public interface ProgressCallBack {
		void onShowProgress();

		void onDismissProgress();

		void onSuccessful();

		void onError(int responseError);
	}

	/**
	 * Subclasses supply doInBackground, and the response code of its result picks the callback.
	 */
	static abstract class SsoAsyncTask extends AsyncTask<Void, Void, SignonResponse> {
		private ProgressCallBack progressCallBack;

		/**
		 * Stores the callback before starting so that onPreExecute and onPostExecute can see it.
		 * Calling plain execute() leaves it null, and then no callback fires.
		 */
		void execute(ProgressCallBack callBack) {
			progressCallBack = callBack;
			execute();
		}

		@Override
		protected void onPostExecute(SignonResponse result) {

			// onDismissProgress always comes before the outcome callback. 200, 201 and 202 count
			// as success; e.g. a 409 from registration reaches onError(409).
			if (progressCallBack != null) {
				progressCallBack.onDismissProgress();
				if (result == null) {
					Log.d(LOG_TAG, "result == null");

					progressCallBack.onError(-1);
				} else {
					int responseCode = result.getResponseCode();
					Log.d(LOG_TAG, "responseCode:" + responseCode);

					switch (responseCode) {
						case 200:
						case 201:
						case 202:
							progressCallBack.onSuccessful();
							break;
						default:
							progressCallBack.onError(responseCode);
							break;
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			if (progressCallBack != null) {
				progressCallBack.onShowProgress();
			}
		}
	}
}
