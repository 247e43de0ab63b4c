/*
 * Holds the content provider authority string as a shared public constant.
 */
package com.ralbelor.app.data;

public class ZLContentProviderAuthority {
    public static final String CONTENT_AUTHORITY = "com.galrelor";
}
