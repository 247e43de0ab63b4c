/*
 * Maps each setting to a fixed key in the app's default shared preferences through static getter
 * and setter pairs. String settings read back as an empty string when never stored, the boolean
 * ones as false, and every write is committed before the setter returns.
 */
package com.ralbelor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the user's location and recent search inputs in the default shared preferences.
 */
public class PreferenceHelper {

    /**
     * These strings are the names stored on the device; changing one makes earlier saved values
     * unreachable.
     */
    private static final String PREFERRED_LOCATION = "preferredLocation";
    private static final String RECENT_BUSINESS_SEARCH_INPUT = "recentBusinessSearchInput";
    /**
     * First and last name are stored under separate keys, so each setter updates one part alone.
     */
    private static final String RECENT_PEOPLE_SEARCH_INPUT_FIRST_NAME = "recentPeopleSearchInputFirstName";
    private static final String RECENT_PEOPLE_SEARCH_INPUT_LAST_NAME = "recentPeopleSearchInputLastName";
    private static final String RECENT_REVERSE_SEARCH_INPUT = "recentReverseSearchInput";
    private static final String SHOULD_CONTINUE_ACQUIRE_LOC = "shouldContinueAcquireLoc";
    private static final String IN_TEST = "inTest";

    public static String getPreferredLocation(Context context) {
        return getString(context, PREFERRED_LOCATION);
    }

    public static void setPreferredLocation(Context context, String location) {
        putString(context, PREFERRED_LOCATION, location);
    }

    public static String getRecentBusinessSearchInput(Context context) {
        return getString(context, RECENT_BUSINESS_SEARCH_INPUT);
    }

    public static void setRecentBusinessSearchInput(Context context, String input) {
        putString(context, RECENT_BUSINESS_SEARCH_INPUT, input);
    }

    public static String getRecentPeopleSearchInputFirstName(Context context) {
        return getString(context, RECENT_PEOPLE_SEARCH_INPUT_FIRST_NAME);
    }

    public static void setRecentPeopleSearchInputFirstName(Context context, String firstName) {
        putString(context, RECENT_PEOPLE_SEARCH_INPUT_FIRST_NAME, firstName);
    }

    public static String getRecentPeopleSearchInputLastName(Context context) {
        return getString(context, RECENT_PEOPLE_SEARCH_INPUT_LAST_NAME);
    }

    public static void setRecentPeopleSearchInputLastName(Context context, String lastName) {
        putString(context, RECENT_PEOPLE_SEARCH_INPUT_LAST_NAME, lastName);
    }

    public static String getRecentReverseSearchInput(Context context) {
        return getString(context, RECENT_REVERSE_SEARCH_INPUT);
    }

    public static void setRecentReverseSearchInput(Context context, String number) {
        putString(context, RECENT_REVERSE_SEARCH_INPUT, number);
    }

    public static boolean getShouldContinueAcquireLoc(Context context) {
        // False until setShouldContinueAcquireLoc has stored a value.
        return getPrefs(context).getBoolean(SHOULD_CONTINUE_ACQUIRE_LOC, false);
    }

    public static void setShouldContinueAcquireLoc(Context context, boolean shouldContinue) {
        // commit() writes the file before returning, so it blocks the calling thread.
        getPrefs(context).edit().putBoolean(SHOULD_CONTINUE_ACQUIRE_LOC, shouldContinue).commit();
    }

    /** True only when a test has set the "inTest" preference; the app never sets it. */
    public static boolean inTest(Context context) {
        return getPrefs(context).getBoolean(IN_TEST, false);
    }

    /**
     * Every helper goes through this one lookup, so all keys share the default preferences file of
     * the context's package.
     */
    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String getString(Context context, String key) {
        // The empty default means callers never get null here, e.g. getPreferredLocation before
        // any pick returns an empty string.
        return getPrefs(context).getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        // Passing a null value removes the key, so the matching getter afterwards returns the
        // empty default.
        getPrefs(context).edit().putString(key, value).commit();
    }
}
