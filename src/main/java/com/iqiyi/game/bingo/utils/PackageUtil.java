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
    
    @SuppressLint("InlinedApi")
	public static boolean isGame(String mPackageName, Context mContext){
    	boolean _ret = false;

    	if (mPackageName == null || mPackageName.trim().equals("")){
    		return _ret;
    	}
    	// Surrounding whitespace is dropped before the lookup, so " a.b " finds a.b.
    	mPackageName = mPackageName.trim();
    	
    	try {
    	    final ApplicationInfo _appInfo =  mContext.getPackageManager().getApplicationInfo(mPackageName, PackageManager.GET_META_DATA);
    	    if(_appInfo == null) return _ret;
    		
    	    // getBoolean gives false when the key is absent or not a boolean.
    	    if(_appInfo.metaData != null) _ret = _appInfo.metaData.getBoolean("isGame");
    	    if(_ret) return _ret;
    	    	
    		_ret = (_appInfo.flags & ApplicationInfo.FLAG_IS_GAME) != 0;
	    	
		} catch(Exception e){
			AppLog.e("isgame() error=" + e.getCause() + "  " + e.getMessage() + " " + e.getStackTrace());
			e.printStackTrace();
		}
    	
	    return _ret;
    }
    
    /**
     * Always false, whatever the name.
     */
    public static boolean is3rdGame(String _packageName) {
    	return false;
	}
    
    /**
     * 获取软件版本号
     * 
     * @return 当前应用的版本号
     */
    public static String getPackageVersion(Context _mContext) {
    	if(_mContext == null) return "";
    	
        try {
            PackageInfo packInfo = _mContext.getPackageManager().getPackageInfo(_mContext.getPackageName(), 0);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
        
    }
    
  	//取得应用版本
  	public static String getPackageVersionByPkgName(String _pkgName, Context _mContext) {
  		AppLog.d("getAppVersion");
  		
  		String _version = "";
  		try {
  			// GET_UNINSTALLED_PACKAGES also finds packages uninstalled with data kept.
  			// String.valueOf turns a null versionName into "null".
  			_version = String.valueOf(_mContext.getPackageManager().getPackageInfo(_pkgName, PackageManager.GET_UNINSTALLED_PACKAGES).versionName);
  		} catch (PackageManager.NameNotFoundException e) {
  			AppLog.d("getAppVersion, get version fail, NameNotFoundException");
  		}
  		
  		AppLog.d("getAppVersion, done, version is " + _version);
  		return _version;
  	}
  	
  	//取得进程pid
  	public static int getPidByPackageName(Context _mContext, String _packageName) {
  		// -1 when context or name is missing, nothing matches, or the lookup fails. Process names
  		// are compared exactly, so secondary processes such as "pkg:remote" never match.
  		int _pid = -1;
  		// do/while(false) lets each guard break straight to the single log-and-return exit.
  		do {
  			if(_mContext == null) break;
  			if(TextUtils.isEmpty(_packageName)) break;
  			try {
  				ActivityManager am = (ActivityManager)_mContext.getSystemService(Context.ACTIVITY_SERVICE); 
  				List<ActivityManager.RunningAppProcessInfo> runProcInfos = am.getRunningAppProcesses();
           		for (int i = 0; i < runProcInfos.size(); i++) {
           			ActivityManager.RunningAppProcessInfo appProcInfo = runProcInfos.get(i);
           			if(appProcInfo != null) {
           				AppLog.d("getPidByPackageName() - i: " + i + " , name=" + appProcInfo.processName);
           				if(_packageName.equals(appProcInfo.processName)) {
           					_pid = appProcInfo.pid;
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
  		
  		AppLog.d("getPidByPackageName() retun pid=" + _pid);
  		return _pid;
  	}
  	
}
