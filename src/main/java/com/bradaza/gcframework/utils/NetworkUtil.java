/*
 * Reads network facts of the device: the first address of the wanted family on an active
 * non-loopback interface, and, through the application's ConnectivityManager and TelephonyManager,
 * the connection state, link type and operator name. getNetEnvironment and getTelecomOperator
 * return the same results as getNetworkType and getOperatorName.
 */
package com.bradaza.gcframework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Address of this device on its networks; connection state, network type and operator of the device.
 */
public class NetworkUtil {

	public static String getLocalIp(boolean useIPv4) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				// Down and loopback interfaces are skipped; the first matching address in
				// enumeration order wins.
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// With useIPv4 false, any address that is not IPv4 matches, so an IPv6 address
					// is taken.
					if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			GCLogUtil.e(e);
		}
		// Empty string when no address matches or the lookup throws.
		return "";
	}

	public enum NetworkType {
		NETWORK_WIFI, NETWORK_MOBILE, NETWORK_ETHERNET, NETWORK_NO, NETWORK_UNKNOWN
	}

	private static NetworkInfo activeInfo() {
		ConnectivityManager cm = (ConnectivityManager) GCUtils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null active info means there is no network at all.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isConnected() {
		NetworkInfo info = activeInfo();
		return info != null && info.isConnected();
	}

	public static NetworkType getNetworkType() {
		NetworkInfo info = activeInfo();
		// A network that is available but not connected still yields a type here, while
		// isConnected would return false for it.
		if (info == null || !info.isAvailable()) {
			return NetworkType.NETWORK_NO;
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return NetworkType.NETWORK_WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return NetworkType.NETWORK_MOBILE;
			case ConnectivityManager.TYPE_ETHERNET:
				return NetworkType.NETWORK_ETHERNET;
			// Other link kinds, such as Bluetooth or VPN, map to NETWORK_UNKNOWN.
			default:
				return NetworkType.NETWORK_UNKNOWN;
		}
	}

	public static NetworkType getNetEnvironment() {
		return getNetworkType();
	}

	public static String getOperatorName() {
		TelephonyManager tm = (TelephonyManager) GCUtils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
		// Empty when no TelephonyManager is available.
		return tm == null ? "" : tm.getNetworkOperatorName();
	}

	public static String getTelecomOperator() {
		return getOperatorName();
	}
}
