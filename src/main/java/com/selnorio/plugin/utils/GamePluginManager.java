/*
 * Locates the plugin APK on disk and keeps its bookkeeping in a properties file in the app's cache
 * directory. saveEntry reads the whole file, sets one key and rewrites it, and getEntry rereads
 * the file on every call, so nothing is cached in memory. The stored MD5, SDK version and plugin
 * version code come back as "" when absent. getFileMD5 and the PackageManager lookups instead
 * describe whatever APK file is currently present. A separate check reports whether external
 * storage has enough free space.
 */
package com.selnorio.plugin.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.iqiyi.sdk.platform.GamePlatformConstans;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Properties;

/**
 * 插件管理类
 */
public class GamePluginManager {
	
	/**
	 * Appended to getFilesDir() and followed by a version folder, so each SDK VERSION gets its own
	 * plugin directory.
	 */
	private final static String PLUGIN_PATH = "/selnorio/.plugin"; // 在应用自己的 files 目录下
	private final static String GAME_PLUGIN = "iqiyi_game_sdk_plugin";
	private final static String MD5 = "md5";
	private final static String SDKVERSION = "sdkVersion";
    public static final String SDK_PLUGIN_NAME = "com.selnorio.sdk";

	
	private final static String PLUGIN_FILE_VERSION_CODE = "plugin_file_version_code"; // 下载完成的插件版本号
	/**
	 * Threshold in megabytes; isAvaiableSpace needs strictly more than this.
	 */
	public final static  int FREE_MB = 20;

	/**
	 * 判断SD卡可用空间是否大于FREE_MB
	 * 
	 * @return 是否可用
	 */
	public static boolean isAvaiableSpace() {
		 boolean hasSpace = false;
	     // Returns false whenever external storage is not mounted.
	     if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	         String sdcard = Environment.getExternalStorageDirectory().getPath();
	         StatFs statFs = new StatFs(sdcard);
	         long blockSize = statFs.getBlockSize();
	         long blocks = statFs.getAvailableBlocks();
	         // Bytes are converted to whole MB, rounding down; e.g. 5,000 blocks of 4096 bytes is
	         // 20,480,000 bytes, or 19 MB, which fails the > 20 test.
	         long availableSpare = (blocks*blockSize)/(1024*1024);
	         if(availableSpare > FREE_MB) {
	        	 hasSpace = true;
	         }
	    }
	    return hasSpace;
	}
	
	private static Properties get(Context context) {
		Properties props = new Properties();
		try {
			// A missing or unreadable file is caught and yields an empty Properties, so on a first
			// run every key reads as absent.
			FileInputStream fis = new FileInputStream(new File(context.getCacheDir(), GAME_PLUGIN));
			props.load(fis);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return props;
	}

	private static void setProps(Context context, Properties p) {
		try {
			File configFile = new File(context.getCacheDir(), GAME_PLUGIN);
			FileOutputStream fos = new FileOutputStream(configFile);
			// store replaces the whole file with this set of keys; failures are only printed.
			p.store(fos, null);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * synchronized makes this read-modify-write atomic against other saveEntry calls, so
	 * concurrent saves do not drop each other's keys.
	 */
	public synchronized static void saveEntry(Context context, String key, String value) {
		Properties prop = get(context);
		prop.setProperty(key, value);
		setProps(context, prop);
	}
	
	public static String getEntry(Context context, String key) {
		Properties props = get(context);
		if (props == null) {
			return "";
		}
		
		// Missing and empty values both come back as "".
		if (TextUtils.isEmpty(props.getProperty(key))) {
			return "";
		}
		return props.getProperty(key);
	}

	public static void savePluginMd5(Context context, String md5, String sdkVersion) {
		// Nothing is saved when md5 is null or empty; otherwise sdkVersion must be non-null, since
		// Properties rejects null values. Each saveEntry call rewrites the file separately.
		if (!TextUtils.isEmpty(md5)) {
			saveEntry(context, MD5, md5);
			saveEntry(context, SDKVERSION, sdkVersion);
		}
	}
	
	// 存储插件文件版本号
	public static void savePluginVersionCode(Context context, String pluginVersionCode) {
		saveEntry(context, PLUGIN_FILE_VERSION_CODE, pluginVersionCode);
	}
	
	// 获取插件文件versionCode
	public static String getPluginVersionCode(Context context) {
		String pluginVersionCode = getEntry(context, PLUGIN_FILE_VERSION_CODE);
		if (TextUtils.isEmpty(pluginVersionCode)) {
			return "";
		}
		return pluginVersionCode;
	}	
	
	public static String getPluginFileVersionCode(Context context){
		String pluginFilePath = GamePluginManager.getPluginPath(context) + "/" + GameConfigs.PLUGIN_FILE_NAME + ".apk";
        PackageManager pm = context.getPackageManager();
        // getPackageArchiveInfo parses the APK file without installing it and returns null if the
        // file is missing or cannot be parsed; that case becomes "".
        PackageInfo packageInfo = pm.getPackageArchiveInfo(pluginFilePath, PackageManager.GET_ACTIVITIES);
        if(packageInfo==null){
            return "";
        }else {
            return String.valueOf(packageInfo.versionCode);
        }
	}
	
	public static String getPluginFileVersionName(Context context){
		String pluginFilePath = GamePluginManager.getPluginPath(context) + "/" + GameConfigs.PLUGIN_FILE_NAME + ".apk";
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(pluginFilePath, PackageManager.GET_ACTIVITIES);
        if(packageInfo==null){
            return "";
        }else {
            // String.valueOf turns a null versionName into the text "null", unlike the
            // missing-file case.
            return String.valueOf(packageInfo.versionName);
        }
	}
	
	public static String getPluginPath(Context context){
		String path = context.getFilesDir() + PLUGIN_PATH + "/" + GameConfigs.VERSION;
		// Debug builds use one fixed test folder instead of the versioned one.
		if (GamePlatformConstans.DEBUG) {
			path = context.getFilesDir() + PLUGIN_PATH + "/test";
		}
        File file = new File(path);
        // Creates the directory on first use, so every method that builds the APK path also makes
        // sure its folder exists.
        if(!file.exists()){
            file.mkdirs();
        }
		return path;
	}

	public static String getPluginMd5(Context context) {
		String md5 = getEntry(context, MD5);
		if (TextUtils.isEmpty(md5)) {
			return "";
		}
		return md5;
	}
	
	public static String getPluginSdkVersion(Context context){
		String sdkVersion = getEntry(context, SDKVERSION);
		if (TextUtils.isEmpty(sdkVersion)) {
			return "";
		}
		return sdkVersion;
	}

	public static String getFileMD5(File file) {

        String value = null;

        // Returns null, not "", when the argument is not a regular file or hashing fails.
        if(file.isFile()) {

            byte buffer[] = new byte[1024];
            int len;

            try{
                MessageDigest digest = MessageDigest.getInstance("MD5");
                FileInputStream in = new FileInputStream(file);
                // Reads the file in 1 KB chunks, so a large APK is hashed without loading it
                // whole.
                while( (len = in.read(buffer, 0, 1024))!=-1) {
                    digest.update(buffer,0,len);
                }
                in.close();

                byte[] messageDigest = digest.digest(); //调用这个容器的digest方法，其实是这个digest方法完成产生消息摘要的过程
                StringBuffer stringBuffer = new StringBuffer();
                String temp = null;
                for(int i = 0; i < messageDigest.length; i++) {   // 通过循环将byte转换成十六进制的格式
                    temp = Integer.toHexString(messageDigest[i] & 0xFF);
                    if(temp.length() == 1) {
                        temp = "0" + temp;
                    }
                    stringBuffer.append(temp);
                }
                value = stringBuffer.toString();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return value;
    }

}
