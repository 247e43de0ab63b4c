package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on's Overlay: something a MapView holds in its overlay list; it draws nothing.
 */
public abstract class Overlay {
}
