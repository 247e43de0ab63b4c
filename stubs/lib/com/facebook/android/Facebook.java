package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the Facebook Android SDK's Facebook: signing in succeeds at once with a made-up access token, and
 * the "me" request answers a fixed made-up user; nothing reaches Facebook.
 */
public class Facebook {
    /** How long a made-up access token lasts. */
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static final String ME_JSON = "{\"id\":\"100000000000001\",\"email\":\"fb.user@example.com\","
            + "\"name\":\"Sam Sample\",\"first_name\":\"Sam\",\"last_name\":\"Sample\","
            + "\"link\":\"http://www.facebook.com/sam.sample\",\"gender\":\"male\",\"timezone\":-8,"
            + "\"locale\":\"en_US\",\"updated_time\":\"2012-01-01T00:00:00+0000\"}";

    private final String mAppId;
    private String mAccessToken;
    private long mAccessExpires;

    /** Callbacks of the sign-in dialog. */
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
        mAppId = appId;
    }

    /** Signs in at once: stores a token made from the app id and reports completion. */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        mAccessToken = "token-" + mAppId;
        mAccessExpires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        listener.onComplete(new Bundle());
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public boolean isSessionValid() {
        return mAccessToken != null && System.currentTimeMillis() < mAccessExpires;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /** The time the access token expires, in milliseconds since the epoch. */
    public long getAccessExpires() {
        return mAccessExpires;
    }

    /** Answers the graph path "me" with the made-up user, any other path with an empty object. */
    public String request(String graphPath) throws MalformedURLException, IOException {
        return "me".equals(graphPath) ? ME_JSON : "{}";
    }

    public String logout(Context context) throws MalformedURLException, IOException {
        mAccessToken = null;
        mAccessExpires = 0;
        return "true";
    }
}
