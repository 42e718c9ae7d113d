/*
 * The network checks read the connectivity service's active network, and the browser check asks
 * the package manager; every method is static and keeps no state.
 */
package com.mx.talrolor.rss.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppUtils {
	public static final int NETWORK_STATE_NOT_CONNECTED = 0;
	public static final int NETWORK_STATE_CONNECT_WITH_WIF = 1;
	public static final int NETWORK_STATE_CONNECT_WITH_MOBILE = 2;

	/**
	 * Wi-Fi or mobile when the active network is connected and of that type; not connected
	 * otherwise.
	 */
	public static int getNetworkState(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected())
			return NETWORK_STATE_NOT_CONNECTED;
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return NETWORK_STATE_CONNECT_WITH_WIF;
		if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			return NETWORK_STATE_CONNECT_WITH_MOBILE;
		// Connected networks of any other type, such as Ethernet, also count as not connected
		// here.
		return NETWORK_STATE_NOT_CONNECTED;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated the same as having no active network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * Whether the browser app that opens the items (package com.mx.browser) is installed.
	 */
	public static boolean checkMxBrowserInstall(Context context) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which is the
			// false case.
			context.getPackageManager().getPackageInfo("com.mx.browser", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
