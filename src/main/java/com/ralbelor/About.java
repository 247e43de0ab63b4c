/*
 * Shows the about screen with the app's version info; launch() opens it from a caller's context,
 * and onStart and onStop report its visible span to Google Analytics through EasyTracker.
 */
package com.ralbelor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ralbelor.base.AppHelper;
import com.ralbelor.base.util.ActionBarHelper;

public class About extends Activity {

	private ActionBarHelper mActionBarHelper;

	public static void launch(Context context) {
		Intent i = new Intent(context, About.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		// also fills the build number, shown by a long press on the logo
		mActionBarHelper = new ActionBarHelper(this);
		((TextView) findViewById(R.id.text)).setText(AppHelper.getVersionInfo(this));
	}

	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so the tracker counts the screen only while it is
		// started.
		EasyTracker.getInstance().activityStart(this);
	}

	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
