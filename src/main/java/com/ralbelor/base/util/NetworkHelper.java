/*
 * Asks the system connectivity service, on each call, whether an active network is connected.
 */
package com.ralbelor.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

	/** Whether there is an active network connection. */
	public static boolean isConnectedToNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, hence false.
		return info != null && info.isConnected();
	}
}
