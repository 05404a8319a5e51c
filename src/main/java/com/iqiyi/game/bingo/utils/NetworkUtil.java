/*
 * Answers connectivity questions through the system ConnectivityManager. getAvailableNetWorkInfo
 * is the shared base: it returns the active network only when it reports itself available, and
 * null otherwise or on any exception. isWifiOn and getNetWorkType both build on it and compare its
 * type with TYPE_WIFI. isNetworkAvailable works apart from it, walking every network and reporting
 * whether any one is connected.
 */
package com.iqiyi.game.bingo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static final int NETWORK_TYPE_HSPAP = 15;
	
	//@args context object
	//@ret networkInfo or null
	public static NetworkInfo getAvailableNetWorkInfo(Context context) {
		NetworkInfo netInfo = null;
		try { 
			ConnectivityManager cm = 
						(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();
			
			AppLog.d("activeNetInfo:" + (netInfo != null?  "avai?" + netInfo.isAvailable() : "null net"));
			
			//if no network available then null
			if(!(netInfo != null && netInfo.isAvailable())) {
				netInfo = null;
			}
		} catch(Exception e) {
			AppLog.d("Exception network:" + e);
			e.printStackTrace();
			return null;
		}
		return netInfo;
	}
	
	public static boolean isWifiOn(Context context) {
		NetworkInfo netInfo = getAvailableNetWorkInfo(context);
		if(netInfo == null) {
			AppLog.d("no network");
			return false;
		}
		if(ConnectivityManager.TYPE_WIFI == netInfo.getType()) {
			AppLog.d("wifi network");
			return true;
		} else {
			AppLog.d("other network");
			return false;
		}
	}
	
	//if wifi return 1
	public static String getNetWorkType(Context context) {
		String ret = "";
		// A null context, no network and a non-Wi-Fi network all give "", so callers can only tell
		// Wi-Fi ("1") from everything else.
		if (context == null) return ret;
		
		NetworkInfo netInfo = getAvailableNetWorkInfo(context);
		if(netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			ret = "1";
		}
		return ret;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = null;

		// A null context gives false. Otherwise the loop returns true at the first network whose
		// info says connected, and false if none does or the list is empty.
		if (context != null) {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			Network[] allNetwork = connMgr.getAllNetworks();
			for (int i = 0; i < allNetwork.length; i++) {
				info = connMgr.getNetworkInfo(allNetwork[i]);
				if(info != null && info.isConnected()) {
					return true;
				}
			}
		}
		return false;
	}
}
