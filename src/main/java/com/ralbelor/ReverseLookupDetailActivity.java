/*
 * Shows one cached reverse lookup result, whose row id arrives in the EXTRA_ID extra set by
 * launch. loadContentCursor fetches that row, populateContentPage copies its columns into fields,
 * and fillAllFields writes them into the people_detail layout. Later clicks and
 * createPoiFromCursorAtCurrentPosition read those fields rather than the cursor. The favourites
 * hooks return null and afterPopulate does nothing.
 */
package com.ralbelor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ralbelor.base.DetailActivity;
import com.ralbelor.base.Poi;
import com.ralbelor.base.util.ActionBarHelper;
import com.ralbelor.base.util.Projection;
import com.ralbelor.base.util.StringUtils;
import com.ralbelor.model.Listing;
import com.ralbelor.model.ReverseLookupsTable;

public class ReverseLookupDetailActivity extends DetailActivity {

	/**
	 * Same columns in the same order as the reverse lookup list, so index positions match on both
	 * screens.
	 */
	private static final Projection PROJ = new Projection("_id", "listingType", "name", "address", "city",
			"state", "zipCode", "latitude", "longitude", "searchPhone");


	private static final String LOG_TAG = ReverseLookupDetailActivity.class.getSimpleName();

	private String mFullName;
	private String mAddress;
	private String mPhone;
	private double mLatitude;
	private double mLongitude;
	private String mCity;
	private String mState;
	private String mZipCode;
	private String mId;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}

	@Override
	protected void populateActionBar(ActionBarHelper actionBarHelper) {

		mActionBarHelper.hideAction(R.id.view_eye);

	}

	@Override
	protected void afterPopulate(Cursor cursor) {
		// no favorites here: the action bar has no star to update
	}

	@Override
	protected void populateContentPage(Cursor content, boolean isCachedResult) {

		// An empty cursor leaves the fields unset and the views untouched.
		if (content.moveToFirst()) {
			mFullName = content.getString(PROJ
					.index("name"));
			mAddress = content.getString(PROJ
					.index("address"));
			mPhone = content.getString(PROJ
					.index("searchPhone"));
			mLatitude = content
					.getDouble(PROJ
							.index("latitude"));
			mLongitude = content
					.getDouble(PROJ
							.index("longitude"));
			mCity = content.getString(PROJ
					.index("city"));
			mState = content.getString(PROJ
					.index("state"));
			mZipCode = content
					.getString(PROJ
							.index("zipCode"));
			mId = content.getString(PROJ
					.index("_id"));

			fillAllFields();
		}
	}

	protected void fillAllFields() {

		((TextView) findViewById(R.id.people_detail_header)).setText(mFullName);

		fillIndividualField(R.id.people_detail_phone, mPhone, "",
				R.drawable.ic_list_phone);
		// The address's second line combines city, state and zip, for example "Springfield, IL
		// 62701".
		fillIndividualField(R.id.people_detail_address, mAddress, mCity + ", "
				+ mState + " " + mZipCode, R.drawable.ic_list_address);
		fillIndividualField(R.id.people_detail_directions,
				getString(R.string.get_directions), "",
				R.drawable.ic_list_directions);

	}

	@Override
	protected Intent getFieldIntent(int fieldId) {
		return null;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.actionbar_title_logo) {
			startActivity(new Intent(this, Dashboard.class));
		} else if (v.getId() == R.id.people_detail_phone) {

			// The number is normalized with StringUtils.formatPhone and parsed as a URI;
			// ACTION_DIAL opens the dialer with it without placing a call.
			String phoneStrParsed = StringUtils.formatPhone(mPhone);
			Intent i = new Intent(Intent.ACTION_DIAL);
			i.setData(Uri.parse(phoneStrParsed));
			startActivity(i);

		} else if (v.getId() == R.id.people_detail_address) {

			// go to MapActivity
			viewMap();

		}

		else if (v.getId() == R.id.people_detail_directions) {

		}

	}

	@Override
	protected Poi createPoiFromCursorAtCurrentPosition(Cursor cursor) {
		// The cursor argument is ignored and the point comes from the fields populateContentPage
		// filled, so it is only meaningful after that method has run.
		return new Listing(mFullName, mLatitude, mLongitude);
	}

	@Override
	public String getUniqueId() {
		// Returning null for the id, the type and the favourites URI leaves this screen with no
		// favourites identity.
		return null;
	}

	@Override
	public String getTypeId() {
		return null;
	}

	@Override
	public Uri getFavouritesType() {
		return null;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.people_detail;
	}

	@Override
	protected Cursor loadContentCursor() {

		String where = "_id"
				+ "= ?";
		// Matches a single row by _id, using the id passed through launch.
		String[] wherePars = { getIntent().getStringExtra(EXTRA_ID) };

		CursorLoader loader = new CursorLoader(this,
				ReverseLookupsTable.CONTENT_URI, PROJ.columns(), where,
				wherePars, null);

		return loader.loadInBackground();
	}

	public static void launch(Context context, String id) {
		Intent intent = new Intent(context, ReverseLookupDetailActivity.class);
		// The id travels as a string extra, which loadContentCursor reads back.
		intent.putExtra(EXTRA_ID, id);
		Log.v(LOG_TAG, "ID = " + id);
		context.startActivity(intent);
	}

}
