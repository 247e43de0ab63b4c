/*
 * Activity with no content of its own that consumes the search key without opening a search.
 */
package com.ralbelor;

import android.app.Activity;
import android.os.Bundle;

public class FurtherBusinessDetail extends Activity {
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onSearchRequested() {
		return true;
	}
}
