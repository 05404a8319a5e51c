package com.bradaza.gcframework.utils;

/**
 * Facts of the running application package.
 */
public class PackageUtil {

	public static String getPackageName() {
		return GCUtils.getApp().getPackageName();
	}
}
