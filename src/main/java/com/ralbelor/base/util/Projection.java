/*
 * Ordered column list for content queries, with name-to-position lookup.
 */
package com.ralbelor.base.util;

public class Projection {
	private String[] mColumnNames;

	public String[] columns() {
		return mColumnNames;
	}

	/**
	 * Linear search: the first match wins, and -1 means absent.
	 */
	public int index(String columnName) {
		for (int i = 0; i < mColumnNames.length; i++) {
			if (mColumnNames[i].equals(columnName)) {
				return i;
			}
		}

		return -1;
	}

	public Projection(String... columnNames) {
		mColumnNames = columnNames;
	}
	
	public int getSize() {
		return mColumnNames.length;
	}
}
