/*
 * Answers connectivity questions by querying Android system services through TrtApp.context().
 * isConnected and the check*Conn methods ask ConnectivityManager about the active, Wi-Fi or mobile
 * network. checkNetState combines Wi-Fi, SIM and connectivity state.
 */
package com.ralnetix.mall.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.ralnetix.mall.app.TrtApp;

public class NetworkUtils {
	/**
	 * Tests whether network connection is present
	 *
	 * @return true if connected, false otherwise.
	 */
	public static boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) TrtApp.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 检查2g、3g、wifi是否可用 */
	public static boolean checkNetState() {
		WifiManager wifiManager = (WifiManager) TrtApp.context().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int wifiState = wifiManager.getWifiState();
		// Wi-Fi counts as usable once the radio is enabled and connection info exists, even before
		// it has joined a network. Only when this fails are the SIM and the active network
		// checked.
		boolean ret = wifiState == WifiManager.WIFI_STATE_ENABLED && wifiInfo != null;
		if (!ret) {
			TelephonyManager mTelephonyManager = (TelephonyManager) TrtApp.context().getSystemService(Context.TELEPHONY_SERVICE);
			int state = mTelephonyManager.getSimState();
			if (state != TelephonyManager.SIM_STATE_READY) {
				ret = false;
			} else {
				ConnectivityManager cManager = (ConnectivityManager) TrtApp.context().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cManager.getActiveNetworkInfo();
				// isAvailable reports that a connection is possible, not that one is up, so this
				// test is looser than isConnected.
				ret = info != null && info.isAvailable();
			}
		}
		return ret;
	}

	/** 检查wifi是否连接 */
	public static boolean checkWifiConn() {
		NetworkInfo netWifi = ((ConnectivityManager) TrtApp.context().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return netWifi != null && netWifi.isConnectedOrConnecting();
	}

	/** 检查3G是否连接 */
	public static boolean checkPhoneConn() {
		NetworkInfo netMobile = ((ConnectivityManager) TrtApp.context().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return netMobile != null && netMobile.isConnectedOrConnecting();
	}

	/** 检查wifi、mobile连接是否可用 */
	public static boolean checkNetConn() {
		// The non-short-circuit | queries both Wi-Fi and mobile every time. The result is true if
		// either is connected or connecting.
		return checkWifiConn() | checkPhoneConn();
	}

}
