/*
 * Looks up facts about installed packages and running processes through PackageManager and
 * ActivityManager. The lookups catch their failures and return a fallback value (false, an empty
 * string or -1) instead of throwing, except that getPackageVersionByPkgName catches only
 * NameNotFoundException. is3rdGame ignores its argument and returns false.
 */
package com.iqiyi.game.bingo.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

/**
 * package and process helpers
 */
public class PackageUtil {
    private static final String TAG = "GCS.PackageUtil";
    
    /**
     * Trims the name first, so " com.a.b " and "com.a.b" give the same answer, and returns false
     * for null or blank. A true "isGame" meta-data entry decides at once; otherwise the
     * FLAG_IS_GAME application flag decides. Any exception leaves the result false.
     */
    @SuppressLint("InlinedApi")
	public static boolean isGame(String packageName, Context context){
    	boolean result = false;

    	if (packageName == null || packageName.trim().equals("")){
    		return result;
    	}
    	packageName = packageName.trim();
    	
    	try {
    	    final ApplicationInfo appInfo =  context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
    	    if(appInfo == null) return result;
    		
    	    // Bundle.getBoolean gives false when the key is missing, so an absent entry falls
    	    // through to the flag check.
    	    if(appInfo.metaData != null) result = appInfo.metaData.getBoolean("isGame");
    	    if(result) return result;
    	    	
    		result = (appInfo.flags & ApplicationInfo.FLAG_IS_GAME) != 0;
	    	
		} catch(Exception e){
			AppLog.e("isgame() error=" + e.getCause() + "  " + e.getMessage() + " " + e.getStackTrace());
			e.printStackTrace();
		}
    	
	    return result;
    }
    
    public static boolean is3rdGame(String packageName) {
    	return false;
	}
    
    /**
     * 获取软件版本号
     * 
     * @return 当前应用的版本号
     */
    public static String getPackageVersion(Context context) {
    	// Gives "" for a null context and for any lookup failure. A package with no versionName in
    	// its manifest can yield null here.
    	if(context == null) return "";
    	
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
    
  	//取得应用版本
  	public static String getPackageVersionByPkgName(String pkgName, Context context) {
  		AppLog.d("getAppVersion");
  		
  		String version = "";
  		try {
  			// String.valueOf turns a null versionName into the text "null", not "".
  			// GET_UNINSTALLED_PACKAGES lets the lookup also find packages that were uninstalled
  			// while keeping their data.
  			version = String.valueOf(context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES).versionName);
  		} catch (PackageManager.NameNotFoundException e) {
  			AppLog.d("getAppVersion, get version fail, NameNotFoundException");
  		}
  		
  		AppLog.d("getAppVersion, done, version is " + version);
  		return version;
  	}
  	
  	//取得进程pid
  	public static int getPidByPackageName(Context context, String packageName) {
  		int pid = -1;
  		// The do/while(false) lets each guard break straight to the shared log-and-return at the
  		// end, so a null context or an empty name returns -1.
  		do {
  			if(context == null) break;
  			if(TextUtils.isEmpty(packageName)) break;
  			try {
  				ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
  				List<ActivityManager.RunningAppProcessInfo> runProcInfos = am.getRunningAppProcesses();
           		for (int i = 0; i < runProcInfos.size(); i++) {
           			ActivityManager.RunningAppProcessInfo appProcInfo = runProcInfos.get(i);
           			if(appProcInfo != null) {
           				AppLog.d("getPidByPackageName() - i: " + i + " , name=" + appProcInfo.processName);
           				// Needs an exact match between package name and process name, so a
           				// secondary process named like "com.a.b:remote" is not found. The first
           				// match ends the loop.
           				if(packageName.equals(appProcInfo.processName)) {
           					pid = appProcInfo.pid;
           					break;
           				}
           			}
           		}
  			} catch (Exception e) {
  				AppLog.d("getPidByPackageName() error");
  				e.printStackTrace();
  			} catch (Throwable t) {
  				// any other error is swallowed, the pid found so far is returned
  			}
  		} while(false);
  		
  		AppLog.d("getPidByPackageName() retun pid=" + pid);
  		return pid;
  	}
  	
}
