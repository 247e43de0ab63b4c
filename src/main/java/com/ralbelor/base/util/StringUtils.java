/*
 * Static helpers that turn strings from server data and user input into display or lookup forms: a
 * UTC timestamp into a relative phrase, a stream into text, null and empty checks, unquoting, URL,
 * address and phone formatting, and list joining. The methods keep no shared state, so they can be
 * called in any order. The only internal calls are equalsButNonNull delegating to equals and
 * formatAddress using isNullOrEmptyOrSpace.
 */
package com.ralbelor.base.util;

import android.annotation.SuppressLint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Utility class wrapping a set of common String functions for formatting, interpreting, conversion, etc.
 */
public class StringUtils {
	/** Format time elapsed as past-based terms, such as "3 hours ago" */
	@SuppressLint("SimpleDateFormat")
	public static String timeInWords(String dateTimeString){
		// Only the second-precision form with a literal T and trailing Z parses. Setting the zone
		// to UTC makes that Z mean UTC. Text with fractional seconds or an offset fails here and
		// is handled by the catch below.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Starts as the input, so an unparseable string is returned unchanged instead of a phrase.
		String result = dateTimeString;
		try{
			Date timestamp = dateFormat.parse(dateTimeString);
			// A timestamp in the future gives a negative difference, which lands in the first
			// branch as "less than a minute ago".
			long diff_ms = System.currentTimeMillis() - timestamp.getTime();
			Double diffSeconds = diff_ms / 1000.0;
			Double diffMinutes = diffSeconds / 60.0;
			Double diffHours = diffMinutes / 60.0;
			Double diffDays = diffHours / 24.0;
			Double diffYears = diffDays / 365.0;
			String timeText;
			// Each branch uses a coarser unit than the last. For example, 100 minutes fails the
			// seconds and minute bounds, and diffHours is about 1.67, which rounds to "2 hours".
			if(diffSeconds < 45.0){
				timeText = "less than a minute";
			}else if(diffSeconds < 90.0){
				timeText = "about a minute";
			}else if(diffMinutes < 45.0){
				timeText = Math.round(diffMinutes) + " minutes";
			}else if(diffMinutes < 90.0){
				timeText = "about an hour";
			}else if(diffHours < 24.0){
				timeText = Math.round(diffHours) + " hours";
			}else if(diffHours < 48.0){
				timeText = "a day";
			}else if(diffDays < 30.0){
				// Days and larger units are floored, not rounded, so 29.9 days reads "29 days".
				// Months count 30-day blocks, so 200 days gives 6 months, and years count 365-day
				// blocks.
				timeText = Math.round(Math.floor(diffDays)) + " days";
			}else if(diffDays < 60.0){
				timeText = "about a month";
			}else if(diffDays < 365.0){
				timeText = Math.round(Math.floor(diffDays / 30.0)) + " months";
			}else if(diffYears < 2.0){
				timeText = "about a year";
			}else{
				timeText = Math.round(Math.floor(diffYears)) + " years";
			}
			result = timeText + " ago";
		} catch(ParseException e) {
		}
		return result;
	}

	public static String is2s(InputStream is) throws IOException {
        // Decodes bytes as ISO-8859-1, so each byte maps to one char. The stream is not closed
        // here, so closing stays with the caller.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"));
        StringBuilder s = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // Every line, the last included, gets a "\n". CRLF endings become LF, the result
            // always ends in a newline, and an empty stream gives "".
            s.append(line).append("\n");
        }
        return s.toString();
    }


    public static boolean equalsButNonNull(String a, String b) {
        // Unlike equals, two nulls compare unequal here.
        if (a == null || b == null) return false;
        return equals(a, b);
    }


	public static boolean equals(String a, String b) {
        // Both null gives true, one null gives false because b.equals(null) is false, and two
        // strings use case-sensitive String.equals.
        return (a != null) ? a.equals(b) : (b != null) ? b.equals(a) : true;
	}


	public static String nullIfEmptyString(String str) {
		// Only the zero-length string becomes null; whitespace-only text is kept.
		if (str != null && str.length() <= 0) str = null;
		return str;
	}

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() <= 0;
	}

	public static boolean isNullOrEmptyOrSpace(String str) {
		return str == null || str.trim().length() <= 0;
	}


	public static String unquote(String text) {
		final String quote = "\"";
		// Trims first, then strips one quote from each end, so `  "abc" ` gives abc, while `" a "`
		// keeps its inner spaces as ` a `.
		text = text.trim();
		if (text.startsWith(quote) && text.endsWith(quote)) {
			text = text.substring(quote.length(), text.length() - quote.length());
		}
		return text;
	}

	/** Quick-and-dirty test for whether the given String is a valid URL */
	public static boolean isValidUrl(String url) {
		boolean isValid = false;
		if (url != null) {
			String lUrl = url.toLowerCase();
			isValid = lUrl.startsWith("http://") || lUrl.startsWith("https://");
		}
		return isValid;
	}


    public static String formatVideoUrl(String url) {
        String videoUrl = null;
        /* scan for url inside data string, keeping the last "http" occurrence and dropping the last two characters */
        for (int i = 0; i < url.length() - 4; i++) {
            String chunk = url.substring(i, i + 4);
            if (chunk.equals("http")) {
                videoUrl = url.substring(i, url.length() - 2);
            }
        }
        if (videoUrl != null) {
            url = videoUrl; videoUrl = "";
            for (int i = 0; i < url.length(); i++) {
                /* and then unescape every "\/" into "/". */
                if (i + 2 <= url.length() && url.substring(i, i + 2).equals("\\/")) {
                    videoUrl += "/";
                    // Skips the slash just consumed, so each "\/" pair contributes a single "/".
                    i++;
                }
                else {
                    videoUrl += url.charAt(i);
                }
            }
        }
        return videoUrl;
    }


	/** Joins street address, city and state into a single-line address. */
	public static String formatAddress(String streetAddress, String city, String state) {
		StringBuilder addressBuilder = new StringBuilder();
		// Blank parts are skipped. Street plus state gives "1 Main St; CA", and city alone gives
		// "Springfield, ", which the trim below cuts to "Springfield". All blank gives "".
		if (!StringUtils.isNullOrEmptyOrSpace(streetAddress)) addressBuilder.append(streetAddress.trim() +"; ");
		if (!StringUtils.isNullOrEmptyOrSpace(city))          addressBuilder.append(city.trim() +", ");
		if (!StringUtils.isNullOrEmptyOrSpace(state))         addressBuilder.append(state.trim());
		String address = addressBuilder.toString();
		if (address.endsWith(" ")) address = address.substring(0, address.length() - 2);  // drop the trailing separator
		return address;
	}

	public static String formatPhone(String phone) {
		// Drops every non-digit, so "(555) 123-4567" gives "tel: 5551234567", with a space after
		// the colon.
		phone = phone.replaceAll("\\D", "");
		phone =  "tel: "+ phone;
		return phone;
	}


    public static String join(List<String> list, String conjunction) {
        // Removes every null from the caller's list, so the list must be modifiable and stays
        // changed afterwards. An empty list gives "".
        list.removeAll(Collections.singletonList(null));
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String item : list) {
            if (first) first = false;
            else sb.append(conjunction);
            sb.append(item);
        }
        return sb.toString();
    }

}
