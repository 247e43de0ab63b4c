/*
 * Turns semicolon-separated text, one record per line, into ContentValues rows, read either from a
 * stream or from a raw resource.
 */
package com.ralbelor.base.util;

import android.content.ContentValues;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
	private static String LOG_TAG = DbUtils.class.getName();

	public static List<ContentValues> getContentValuesFromCsv(String[] columns, InputStream inputStream) {
		List<ContentValues> allValues = new ArrayList<ContentValues>();
		BufferedReader inputBuffer;
		String dataRow;
		try {
			// Decoded as ISO-8859-1; each line is one row.
			inputBuffer = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));

			while ((dataRow = inputBuffer.readLine()) != null) {
				// Limit -1 keeps trailing empty fields, e.g. "a;;" gives three values. Fields
				// beyond columns are ignored, and a line with fewer fields than columns throws
				// ArrayIndexOutOfBoundsException.
				String[] columnVals = dataRow.split(";", -1);

				ContentValues values = new ContentValues();
				for (int i = 0; i < columns.length; i++) {
					values.put(columns[i], StringUtils.unquote(columnVals[i]));
				}

				allValues.add(values);
			}
		} catch (IOException e) {}

		return allValues;
	}

	public static List<ContentValues> getContentValuesFromCsv(Context context, int resId, String[] columns) {
		InputStream inputStream;
		inputStream = context.getResources().openRawResource(resId);

		List<ContentValues> entries = getContentValuesFromCsv(columns, inputStream);
		try {
			inputStream.close();
		} catch (IOException e) {}
		return entries;
	}
}
