/*
 * Prepares and launches a game plugin APK kept in the plugin directory. Once permission is
 * granted, handleDownload either accepts the existing file, when its MD5, SDK version and version
 * code match the stored values, or copies a fresh APK out of the assets. Both paths then post a
 * message to handler, which calls loadPlugin 100 ms later. Failures are shown as toasts and
 * reported through the shared static listener; a RemoteException from it is only printed.
 * initBingoSDK and getProcessName are separate helpers for crash-report setup and process-name
 * lookup.
 */
package com.selnorio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.iqiyi.game.bingo.Bingo;
import com.iqiyi.game.bingo.generic.CrashReportParams;
import com.iqiyi.sdk.platform.GamePlatformCheckPermissionListener;
import com.iqiyi.sdk.platform.GamePlatformConstans;
import com.iqiyi.sdk.platform.PermissionCheckActivity;
import com.iqiyi.sdk.service.aidl.RemoteGamePlatformInitListener;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.GamePluginManager;
import com.selnorio.plugin.utils.GameUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class BasePlatform {

	/**
	 * Static, so every instance reports to the same remote listener; each use checks it for null
	 * first.
	 */
	protected static RemoteGamePlatformInitListener listener;
	
	/**
	 * The base implementation loads nothing and returns false; handler calls it with the activity
	 * and the plugin file.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected boolean loadPlugin(Activity activity, String gameId, File file) {

		return false;
	}
	
	/**
	 * The listener is registered statically on PermissionCheckActivity before that activity is
	 * launched, so it is in place when the user answers; allowing continues into handleDownload
	 * for GameConfigs.GAMEID.
	 */
	protected void startPermissionsActivity(final Activity activity) {
		GameLog.log_i("startPermissionsActivity");
		GamePlatformCheckPermissionListener destroyListener = new GamePlatformCheckPermissionListener() {
					
			@Override
			public void onDeny() {
				Toast.makeText(activity, GameConfigs.getUnPermissionString(), Toast.LENGTH_SHORT).show();
				if(listener != null){
					try {
						listener.onFail(GameConfigs.getUnPermissionString());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
					
			@Override
			public void onAllow() {
				handleDownload(activity,GameConfigs.GAMEID);
			}
		};
		PermissionCheckActivity.setPermissionListener(destroyListener);
		Intent intent = new Intent();
		intent.setClass(activity, PermissionCheckActivity.class);
		activity.startActivity(intent);
		
	
		
	}
	
	protected void handleDownload(Activity activity,String gameId){
		// The path is the plugin directory plus PLUGIN_FILE_NAME and ".apk"; handler rebuilds the
		// same path.
		File file = new File(GamePluginManager.getPluginPath(activity) + "/" + GameConfigs.PLUGIN_FILE_NAME + ".apk");
		
		//先检测是否存在插件包
		if(file.exists()){
			// In DEBUG builds an existing file is loaded with no checks at all.
			if(!GamePlatformConstans.DEBUG){
				//下载过插件朋，再检测是否需要更新插件包
				
				//基础包的插件信息
				String pluginMd5 = GamePluginManager.getPluginMd5(activity);
				//下载插件包的插件信息
				String pluginFileMd5 = GamePluginManager.getFileMD5(file);
				String sdk_ver = GamePluginManager.getPluginSdkVersion(activity);
				
				
				String fileVersionCode = GamePluginManager.getPluginFileVersionCode(activity);
				String configVersionCode = GamePluginManager.getPluginVersionCode(activity);
				
				
				//判断插件信息是否正常，是否匹配
				boolean pluginCheckGood = true;
				
				// Any missing value, a stored MD5 that differs from the file's, or a stored SDK
				// version other than GameConfigs.VERSION marks the file stale, so it is copied
				// again.
				if(TextUtils.isEmpty(pluginMd5)||TextUtils.isEmpty(pluginFileMd5)||(TextUtils.isEmpty(sdk_ver))||(!pluginMd5.equalsIgnoreCase(pluginFileMd5))||(!GameConfigs.VERSION.equalsIgnoreCase(sdk_ver))){
					pluginCheckGood = false;
				}
				
				if(TextUtils.isEmpty(fileVersionCode) || TextUtils.isEmpty(configVersionCode)){
					pluginCheckGood = false;
				}
				
				// configVersionCode is dereferenced only when pluginCheckGood is true, which
				// already guarantees it is not empty.
				if(pluginCheckGood&&configVersionCode.equalsIgnoreCase(fileVersionCode)){
					GameLog.log_i("check plugin info normal");
					
					String pluginVersionName =GamePluginManager.getPluginFileVersionName(activity);
					
					//bingo sdkVersion	添加SDK版本
					CrashReportParams.getInstance().setSdk_ver(getSDKPluginVersionName(pluginVersionName));
					GamePlatformConstans.SDKVERSION = pluginVersionName;
					
					Message msg  = new Message();
					msg.obj = activity;
					handler.sendMessageDelayed(msg, 100);
				}else{
					GameLog.log_w("check plugin info error");
					// The space check comes before any overwrite, so a stale file stays untouched
					// when space is short.
					if(!GamePluginManager.isAvaiableSpace()){
						Toast.makeText(activity, GameConfigs.getSpaceErrorString(), Toast.LENGTH_SHORT).show();
						if(listener != null){
							try {
								listener.onFail(GameConfigs.getSpaceErrorString());
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						return;
					}
					copyPluginToSDCard(activity,gameId,file);
				}
			}else{
				Message msg  = new Message();
				msg.obj = activity;
				handler.sendMessageDelayed(msg, 100);
			}
			
		}else{
			//没有插件包，先检查可用空间
			if(!GamePluginManager.isAvaiableSpace()){
				Toast.makeText(activity, GameConfigs.getSpaceErrorString(), Toast.LENGTH_SHORT).show();
				if(listener != null){
					try {
						listener.onFail(GameConfigs.getSpaceErrorString());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				return;
			}
			copyPluginToSDCard(activity,gameId,file);
		}
		
	}
	
	protected void copyPluginToSDCard(Activity activity,String gameId,File file){
		GameLog.log_i("copyPluginToSDCard");
		// Missing parent directories are created, and an existing file is deleted so the copy
		// starts empty.
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		
		if(file.exists()){
			file.delete();
		}
		
		InputStream inputStream = null;
		OutputStream outputStream = null;
		
		try {
			byte[] buffer = new byte[1024];
			outputStream = new FileOutputStream(file);
			inputStream = activity.getAssets().open(GameConfigs.PLUGIN_FILE_NAME + ".apk");
			
			int size = inputStream.read(buffer);
			
			// read returns -1 at end of stream, which ends the loop; each pass writes only the
			// bytes actually read.
			while(size > 0){
				outputStream.write(buffer,0,size);
				size = inputStream.read(buffer);
			}
			
			outputStream.flush();
			
			//此时保存MD5与ConfigCode
			String bin = GamePluginManager.getFileMD5(file);
			String fileVersionCode =  GamePluginManager.getPluginFileVersionCode(activity);
			GamePluginManager.savePluginMd5(activity,bin,GameConfigs.VERSION);
			GamePluginManager.savePluginVersionCode(activity, fileVersionCode);
			GameLog.log_i("copyPluginToSDCard success");
			
			String pluginVersionName =GamePluginManager.getPluginFileVersionName(activity);
			//bingo sdkVersion	添加SDK版本
			CrashReportParams.getInstance().setSdk_ver(getSDKPluginVersionName(pluginVersionName));
			GamePlatformConstans.SDKVERSION = pluginVersionName;
			
			Message msg  = new Message();
			msg.obj = activity;
			handler.sendMessageDelayed(msg, 100);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			GameLog.log_e("copyPluginToSDCard FileNotFoundException");
			// FileNotFoundException is an IOException, so both branches share notifyCopyFail,
			// which puts the exception text into the failure message.
			notifyCopyFail(e);
		} catch (IOException e) {
			e.printStackTrace();
			GameLog.log_e("copyPluginToSDCard IOException");
			notifyCopyFail(e);
		}finally{
			try {
				if(inputStream != null){
					inputStream.close();
				}
				if(outputStream != null){
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private void notifyCopyFail(IOException e) {
		if(listener != null){
			try {
				listener.onFail("copyPluginToSDCard " + e);
			} catch (RemoteException re) {
				re.printStackTrace();
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Activity activity = (Activity)msg.obj;
			File file = new File(GamePluginManager.getPluginPath(activity) + "/" + GameConfigs.PLUGIN_FILE_NAME + ".apk");
			loadPlugin(activity,GameConfigs.GAMEID,file);
		}
		
	};
	
	protected void initBingoSDK(Context context) {
		CrashReportParams.getInstance().setGame_id2(GameConfigs.GAMEID).setQiyi_id(GameConfigs.getQiYiID(context))
				.setQd_source(GameUtils.getSourceId(context))
				.setSdk_mver(GameConfigs.VERSION).setProduct_type("game");
		Bingo.getInstance().init(context);
	}
	
	protected String getProcessName(Context cxt, int pid) {
	    ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
	    // Returns null when the system gives no list or when no process has the given pid.
	    if (runningApps == null) {
	        return null;
	    }
	    for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
	        if (procInfo.pid == pid) {
	            return procInfo.processName;
	        }
	    }
	    return null;
	}
	
	
	/**
	 * If the name contains a v or V anywhere, the first character is dropped, e.g. "v2.1.0"
	 * becomes "2.1.0"; empty or null names are returned unchanged.
	 */
	private String getSDKPluginVersionName(String originName){
		if(!TextUtils.isEmpty(originName)&&(originName.contains("v")||originName.contains("V"))){
			return originName.substring(1);
		}
		return originName;
	}
}
