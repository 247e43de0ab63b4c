package com.facebook.android;

/**
 * Stand-in for the Facebook Android SDK's DialogError: an error of the sign-in dialog.
 */
public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
