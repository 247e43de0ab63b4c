/*
 * Holds one user recommendation tied to a listing and flattens it into ContentValues whose keys
 * match the field names.
 */
package com.ralbelor.server;

import android.content.ContentValues;

public class RecommendationResult implements SearchResult {

	public String listingId;

	public String recommendationDate;
	public String recommendationText;
	public String userCity;
	public String userId;
	public String userName;
	public String userImageUrl;
	
	/* (non-Javadoc)
	 * @see com.ralbelor.server.SearchResult#getContentValues()
	 */
	@Override
	public ContentValues getContentValues() {
		// Fields left null by the parser are put as null values, so missing JSON data reaches
		// storage as nulls.
		ContentValues values = new ContentValues();
		values.put("listingId", listingId);
		values.put("userId", userId);
		values.put("userName", userName);
		values.put("userCity", userCity);
		values.put("recommendationDate", recommendationDate);
		values.put("recommendationText", recommendationText);
		values.put("userImageUrl", userImageUrl);

		return values;
	}
	
}
