/*
 * Carries one image URL of a listing, with its kind, and converts it to ContentValues for storage.
 */
package com.ralbelor.server;

import android.content.ContentValues;

import com.ralbelor.model.ListingImagesTable;

public class ListingImageResult implements SearchResult {

	public String listingId;
	public String imageUrl;
	public ListingImagesTable.ListingImageType imageType;

	/* (non-Javadoc)
	 * @see com.ralbelor.server.SearchResult#getContentValues()
	 */
	@Override
	public ContentValues getContentValues() {
		// Stores imageUrl under the key imageUri and the enum name under type; imageType must be
		// set or name() throws.
		ContentValues values = new ContentValues();
		values.put("listingId", listingId);
		values.put("imageUri", imageUrl);
		values.put("type", imageType.name());

		return values;
	}

}
