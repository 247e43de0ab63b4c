/*
 * Shared options-menu handling: inflates the general menu and routes its settings and about items
 * to their screens.
 */
package com.ralbelor.base.util;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ralbelor.About;
import com.ralbelor.R;
import com.ralbelor.Settings;

public class MenuHelper {
	public static boolean onCreateOptionsMenu(Activity aActivity, Menu aMenu) {
		MenuInflater inflater = aActivity.getMenuInflater();
		inflater.inflate(R.menu.general, aMenu);

		return true;
	}

	public static boolean onMenuItemSelected(MenuItem item, Activity aActivity) {
		if (item.getItemId() == R.id.menu_settings) {
			Settings.launch(aActivity);
		} else if(item.getItemId() == R.id.menu_about) {
			About.launch(aActivity);
		}

		// Returns true for every item, so unmatched items are also reported as handled.
		return true;
	}
}
