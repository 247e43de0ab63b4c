/*
 * Plays a fade-in and then a fade-out on the splash image, then opens the Dashboard. The activity
 * listens to both animations and tells them apart by identity in onAnimationEnd, so the fade-out
 * starts only after the fade-in ends.
 */
package com.ralbelor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * Splash page.
 */
public class Splash extends Activity implements Animation.AnimationListener {

	private ImageView mSplash;

	private Animation mAnimFadein;
	private Animation mAnimFadeout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		mSplash = (ImageView) findViewById(R.id.splash);

		mAnimFadein = AnimationUtils.loadAnimation(this,
				R.anim.transition_fade_in);
		mAnimFadeout = AnimationUtils.loadAnimation(this,
				R.anim.transition_fade_out);
		mAnimFadein.setAnimationListener(this);
		mAnimFadeout.setAnimationListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starting the animation in onStart replays the sequence each time the activity becomes
		// visible.
		mSplash.startAnimation(mAnimFadein);
	}

	public void onAnimationEnd(Animation animation) {
		if (animation == mAnimFadein) {
			mSplash.startAnimation(mAnimFadeout);
		} else if (animation == mAnimFadeout) {
			mSplash.setVisibility(View.GONE);
			// Finishing before Dashboard starts removes the splash from the back stack, so Back
			// from Dashboard does not return here.
			finish();
			goToNext();
		}
	}

	public void onAnimationRepeat(Animation animation) {

	}

	public void onAnimationStart(Animation animation) {

	}

	private void goToNext() {
		startActivity(new Intent(this, Dashboard.class));
	}
	
	@Override
	public boolean onSearchRequested() {
		return true;
	}
}
