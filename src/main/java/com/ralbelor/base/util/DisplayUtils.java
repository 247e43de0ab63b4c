/*
 * Small display helpers for window pixel format and phone-number text.
 */
package com.ralbelor.base.util;

import android.graphics.PixelFormat;
import android.view.Window;

public class DisplayUtils {
	public static final int STRING_BUSINESS = 0;
	public static final int STRING_PERSON = 1;

	public static void removeBackgroundBanding(Window window) {
		// 32-bit RGBA_8888 reduces gradient banding.
		window.setFormat(PixelFormat.RGBA_8888);
	}

	public static String formatPhoneNumber(String rawPhoneNumber, int type) {
		String phone;

		switch (type) {
			case STRING_PERSON:
				// Wraps the first three characters in parentheses and skips the fourth, e.g.
				// "604-5551234" gives "(604) 5551234". Business and unknown types give null.
				phone = "(" + rawPhoneNumber.substring(0, 3) + ") " + rawPhoneNumber.substring(4);
				break;
			case STRING_BUSINESS:
			default:
				phone = null;
				break;
		}
		return phone;
	}

	public static String formatAddress(String rawAddress, int type) {
		String address = "";
		return address;
	}
}
