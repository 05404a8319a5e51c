/*
 * Gives the app's version name, the OS release, the device model and the telephony device id. The
 * OS, model and IMEI getters keep their first non-empty result in static fields. A null or empty
 * result is not kept, so the next call looks it up again. getIMEI goes through getDeviceId, which
 * asks TelephonyManager only after hasSelfPermission confirms READ_PHONE_STATE for this process.
 */
package com.iqiyi.game.bingo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * app and device info helpers
 */
public class Utility {
    public static String getVersionName(Context context) {
        // Same lookup as the package version helper: "" for a null context, for a missing package
        // or for any other exception.
        if (context == null) return "";
        
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * Cache for Build.VERSION.RELEASE. The isEmpty check means an empty value is read again on
     * every call.
     */
    private static String mOSVersionInfo = null;
    public static String getOSVersionInfo()   {
        if(!TextUtils.isEmpty(mOSVersionInfo))  {
            return mOSVersionInfo;
        }
        mOSVersionInfo = Build.VERSION.RELEASE;
        return mOSVersionInfo;
    }
    
    private static String mMobileModel = null;
    public static String getMobileModel()   {
        if(!TextUtils.isEmpty(mMobileModel))    {
            return mMobileModel;
        }
        mMobileModel = Build.MODEL;
        
        return mMobileModel;
    }
    
    private static String mIMEI = null; 
    public static String getIMEI(Context context) {
    	// When getDeviceId returns null (no context, permission not granted, or
    	// SecurityException), mIMEI stays null and a later call tries again, for example once the
    	// permission has been granted.
    	if(!TextUtils.isEmpty(mIMEI)) {
    		return mIMEI;
    	}
    	
    	mIMEI = getDeviceId(context);
    	
    	return mIMEI;
    }
    
    ///////////////////////////////////////////////////////////////////////////
	//
	//	private static
	//
	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

    /**
     * @return the device id from the TelephonyManager, or null if there is no
     *         context or READ_PHONE_STATE is not granted
     */
    public static String getDeviceId(Context context) {
    	if(context == null) return null;
    	
        // The permission check comes first because TelephonyManager.getDeviceId throws
        // SecurityException without READ_PHONE_STATE.
        boolean permittedAccessDeviceIds = hasSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);
        String deviceId = null;
        if(permittedAccessDeviceIds)    {
        	TelephonyManager telephonyManager = getTelephonyManager(context);
        	try {
            deviceId = telephonyManager.getDeviceId();
        	} catch (SecurityException e) { // API 29+: not readable by ordinary apps even with the permission
        	}
        }
        
        return deviceId;
    }
    
    
    /**
	 * check one permission of this app for its own process
	 * @param context
	 * @param appPermission permission name
	 * @return true if PackageManager.PERMISSION_GRANTED
	 */
	public static boolean hasSelfPermission(Context context,String appPermission) {
		try {
			// Checks this app's own pid and uid, so the answer is for the calling process. Any
			// exception counts as not granted and returns false.
			int permission = context.checkPermission(appPermission, android.os.Process.myPid(),
					android.os.Process.myUid());
			
			if (permission == PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
