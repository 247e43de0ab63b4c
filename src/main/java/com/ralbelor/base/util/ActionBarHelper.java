/*
 * Wraps a layout's custom action bar. The constructor looks up the bar, its action container,
 * progress bar and logo; the instance then adds image actions, toggles their visibility and shows
 * or hides progress. The logo is wired to return to the dashboard, and when a build-number view is
 * present, a long press on the logo toggles it. Static variants wire the logo on any activity
 * without building a helper.
 */
package com.ralbelor.base.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbelor.Dashboard;
import com.ralbelor.R;
import com.ralbelor.base.AppHelper;

public class ActionBarHelper {
	private Activity mActivity;
	private View mActionBar;
	private ProgressBar mProgressBar;
	private ViewGroup mActionContainer;
	private ImageView mLogo;

	/**
	 * Requires the activity's layout to hold the action bar views; a missing container or progress
	 * bar ends in IllegalStateException.
	 */
	public ActionBarHelper(Activity aActivity) {
		mActivity = aActivity;
		mActionBar = aActivity.findViewById(R.id.action_bar);
		mActionContainer = (ViewGroup) mActionBar.findViewById(R.id.action_container);
		mLogo = (ImageView) aActivity.findViewById(R.id.actionbar_title_logo);
		setActionBarLogoListener();
		mProgressBar = (ProgressBar) mActionBar.findViewById(R.id.progress);
		final TextView buildNumber = (TextView) aActivity.findViewById(R.id.build_number);

		if (buildNumber != null) {
			buildNumber.setText("Build: " + AppHelper.getBuildNumber(aActivity));
			mLogo.setLongClickable(true);
			mLogo.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Each long press flips between GONE and VISIBLE; any other state, such as
					// INVISIBLE, becomes GONE.
					buildNumber.setVisibility(buildNumber.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
					return true;
				}
			});
		}

		if (mActionContainer == null) {
			throw new IllegalStateException("missing \"action_container\", is layout/action_bar included?");
		}

		if (mProgressBar == null) {
			throw new IllegalStateException("missing \"progress\", is layout/action_bar included?");
		}
	}

	public ViewGroup getActionBarGroup() {
		return mActionContainer;
	}

	public void setBackground(int resource) {
		mActionBar.setBackgroundResource(resource);
	}

	public void setActionBarLogoListener() {
		mLogo.setClickable(true);
		mLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes the current screen before launching the dashboard, so it does not
				// remain behind it.
				mActivity.finish();
				Dashboard.launch(mActivity);
			}
		});
	}

	/**
	 * Unlike the instance version, this one does not finish the current activity.
	 */
	public static void setActionBarLogoListener(Activity activity) {
		final Context c = activity;
		ImageView logo = (ImageView) activity.findViewById(R.id.actionbar_title_logo);
		logo.setClickable(true);
		logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dashboard.launch(c);
			}
		});
	}

	/**
	 * The logo closes the given dialog instead of navigating.
	 */
	public static void setActionBarLogoListenerFromDialog(Activity activity, final Dialog dialog) {
		ImageView logo = (ImageView) activity.findViewById(R.id.actionbar_title_logo);
		logo.setClickable(true);
		logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * id must be a resource id, since getResourceEntryName throws for any other value. The same id
	 * is the key for showAction and hideAction.
	 */
	public View addAction(int id, int imageResId, View.OnClickListener listener) {
		ImageView action = new ImageView(mActivity);
		action.setId(id);
		action.setImageResource(imageResId);
		// the action shows by its image alone: its id names it
		action.setContentDescription(mActivity.getResources().getResourceEntryName(id));
		action.setBackgroundResource(android.R.drawable.list_selector_background);
		action.setFocusable(true);
		action.setClickable(true);
		action.setOnClickListener(listener);
		mActionContainer.addView(action);
		return action;
	}

	public void showProgress() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		mProgressBar.setVisibility(View.GONE);
	}

	public void showAction(int id) {
		setActionVisibility(id, View.VISIBLE);
	}

	public void hideAction(int id) {
		setActionVisibility(id, View.GONE);
	}

	/**
	 * Ids not found in the container are ignored.
	 */
	private void setActionVisibility(int id, int visibility) {
		View action = mActionContainer.findViewById(id);

		if (action != null) {
			action.setVisibility(visibility);
		}
	}

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}
}
