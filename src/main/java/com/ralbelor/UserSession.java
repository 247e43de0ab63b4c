/*
 * Stores the signed-in user's session id, user id, email and expiry time in a private
 * SharedPreferences file. Saving a session first removes all four keys and then writes the new
 * values in one commit. Reading builds a UserSessionInfo snapshot, whose isSessionValid check
 * needs a non-empty session id and an expiry that is either zero or still in the future.
 */
package com.ralbelor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UserSession {
    private static final String LOG_TAG = UserSession.class.getSimpleName();
    /**
     * 1000 * 60 * 60 = 3,600,000 ms; the long literals keep the product in long arithmetic.
     */
    private static final long DEFAULT_EXPIRE = 1000l * 60l * 60l; // 1 hour

    private static final String USER_ID = "userId";
    private static final String USER_EMAIL = "userEmail";
    private static final String EXPIRE_AT = "expiresAt";
    private static final String SESSION_ID = "sessionId";
    private static final String SHARED_PREFS_NAME = "user-session";

    /**
     * Plain holder filled by getUserSessionInfo; changing its fields does not write anything back
     * to preferences.
     */
    public static class UserSessionInfo {
        public String userId;
        public String sessionId;
        public long expires;
        public String userEmail;

        public boolean isSessionValid() {
            // An expires of 0 means no expiry was stored, and such a session is never treated as
            // expired; for example, expires = now + 60,000 stays valid for one more minute.
            boolean isExpired = (expires != 0 && System.currentTimeMillis() >= expires);
            return sessionId != null && sessionId != "" && !sessionId.equals("") && !isExpired;
        }
    }

    public static UserSessionInfo getUserSessionInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        UserSessionInfo info = new UserSessionInfo();
        info.sessionId = prefs.getString(SESSION_ID, null);
        info.userId = prefs.getString(USER_ID, null);
        info.userEmail= prefs.getString(USER_EMAIL, null);
        // Missing keys read as null strings and an expiry of 0, which isSessionValid treats as no
        // session.
        info.expires = prefs.getLong(EXPIRE_AT, 0);
        return info;
    }

    public static void setUserSession(Context context, String sessionId,
                                      String userId, String userEmail, long expiresAt) {
        Log.d(LOG_TAG, "setUserSession " + userId+" "+userEmail+" "+ expiresAt);
        // For example, an expiresAt one hour ahead logs 60 minutes; integer division drops partial
        // minutes.
        Log.d(LOG_TAG, "expire in "+((expiresAt-System.currentTimeMillis())/1000/60) + " minutes");
        // Clears the previous values before the new ones are written; the removal does not use the
        // sessionId argument.
        removeUserSession(context, sessionId);

        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_ID, userId);
        editor.putString(SESSION_ID, sessionId);
        editor.putString(USER_EMAIL, userEmail);
        editor.putLong(EXPIRE_AT, expiresAt);
        editor.commit();
    }

    public static void setUserSession(Context context, String sessionId,
            String userId, String userEmail) {
        setUserSession(context, sessionId, userId, userEmail,
                DEFAULT_EXPIRE + System.currentTimeMillis());
    }

    /**
     * Removes all four session keys whatever sessionId is passed in.
     */
    public static void removeUserSession(Context context, String sessionId) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(USER_ID);
        editor.remove(USER_EMAIL);
        editor.remove(SESSION_ID);
        editor.remove(EXPIRE_AT);
        editor.commit();
    }
}
