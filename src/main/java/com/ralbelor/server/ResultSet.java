/*
 * Wraps one page of search results together with the parameters that produced it, the total count
 * and the start position. It forwards search-term queries to those parameters.
 */
package com.ralbelor.server;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

public class ResultSet<T extends SearchResult> {

	public final SearchParams params;
	public List<T> resultList;
	public int totalCount;
	public int startPosition;

	/**
	 * Rejects null params, since both helpers dereference it, and turns a null list into an empty
	 * one so resultList is non-null after construction.
	 */
	public ResultSet(SearchParams params, List<T> resultList, int totalCount, int startPosition) {
		if (params == null)
			throw new IllegalArgumentException("SearchParams cannot be null");

		if (resultList == null) resultList = new ArrayList<T>();

		this.params = params;
		this.resultList = resultList;
		this.totalCount = totalCount;
		this.startPosition = startPosition;
	}

	public String createSelectSearchTermsString() {
		return params.createSelectSearchTermsString();
	}

	public ContentValues createSearchTermsContentValues() {
		return params.createSearchTermsContentValues();
	}

}
