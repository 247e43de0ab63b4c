/*
 * Declares a provider type that inherits everything from ZlContentProvider and adds no members.
 */
package com.galrelor.model;

import com.ralbelor.model.ZlContentProvider;

public class GalrelorProvider extends ZlContentProvider {}
