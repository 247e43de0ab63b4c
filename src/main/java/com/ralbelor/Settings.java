/*
 * Shows the settings screen loaded from the settings XML and handles its clear-search-history
 * preference. A click on that preference opens a confirmation dialog; confirming deletes every row
 * of the recent searches table and shows a toast. Analytics tracking starts and stops with the
 * activity.
 */
package com.ralbelor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.ralbelor.model.RecentSearchesTable;

public class Settings extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {

	private static final int DIALOG_CLEAR_SEARCH_HISTORY = 124;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings);

		// The preference key comes from a string resource, which onPreferenceClick also compares
		// against.
		Preference clearSearchHistory = findPreference(getString(R.string.pref_clear_search_history));
		clearSearchHistory.setOnPreferenceClickListener(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;

		switch (id) {
		case DIALOG_CLEAR_SEARCH_HISTORY:
			DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// A null selection with no arguments deletes all recent searches.
					getContentResolver().delete(
							RecentSearchesTable.CONTENT_URI, null, null);
					Toast.makeText(getApplicationContext(),
							R.string.search_history_cleared_,
							Toast.LENGTH_SHORT).show();
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.confirm)
					.setMessage(R.string.clear_search_history_confirmation)
					.setPositiveButton(R.string.clear_now, dialogListener)
					.setNegativeButton(android.R.string.cancel, null);
			d = builder.create();
			break;
		}

		// Any other id returns null, so no dialog is shown.
		return d;
	}

	public static void launch(Context context) {
		Intent i = new Intent(context, Settings.class);
		context.startActivity(i);
	}

	public boolean onPreferenceClick(Preference preference) {
		final String prefKey = preference.getKey();
		if (getString(R.string.pref_clear_search_history).equals(prefKey)) {
			showDialog(DIALOG_CLEAR_SEARCH_HISTORY);
		}

		// True is returned for every preference, marking each click as handled.
		return true;
	}
	
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	public boolean onSearchRequested() {
		return true;
	}

}
