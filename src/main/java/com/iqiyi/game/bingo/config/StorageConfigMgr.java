/*
 * Lazily creates one shared holder of the application context and builds the crash-report
 * directory paths from it. init must run before any path getter, since each getter dereferences
 * the context that only init sets. The upload folder sits under the app's internal files
 * directory. The backup path sits under its external files directory, and both end in the same
 * folder name.
 */
package com.iqiyi.game.bingo.config;

import android.content.Context;

import java.io.File;

public class StorageConfigMgr {
    
    public static final String REPORT_INFO_BASETAG = "report_info_";
    public static final String FILE_POSTFIX_JAVA_CRASH = ".jca";
    public static final String FILE_POSTFIX_MANUAL_UPLOAD = ".log";
    public static final String FILE_POSTFIX_NATIVE_CRASH = ".nca";
    public static final String FILE_POSTFIX_ANR = ".anr";
	
    protected static final String CRASH_DIR = "bingo_report";
    
    private Context mContext;
    
    protected boolean bNeedBackupToExternal = false;
    
    private static StorageConfigMgr instance = null;
	public synchronized static StorageConfigMgr getInstance() {
		if (null == instance) {
			instance = new StorageConfigMgr();
		}
		return instance;
	}
	
    public void init(Context context) {
    	// Stores the application context rather than the caller's, so an Activity passed in is not
    	// kept alive by the singleton.
    	mContext = context.getApplicationContext();
    	String crashPath = this.getBingoUploadDir();
    	File crashDir = new File(crashPath);
    	if (!crashDir.exists() || !crashDir.isDirectory()) {
    		try {
    			// A plain file already at the directory path is removed first, because mkdirs
    			// cannot create a folder over it.
    			if (crashDir.isFile()) {
    				crashDir.delete();
    			}
    			crashDir.mkdirs();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    private StorageConfigMgr() {  
    	super();
    }
    
	public String getBingoMainDir() {
		String path = mContext.getFilesDir().getAbsolutePath();
		// 放在fie目录
		return path;
	}
    
	public String getBingoBackupDir() {
		return mContext.getExternalFilesDir(null).getAbsolutePath() + File.separator + CRASH_DIR;
	}
	
	public String getBingoUploadDir() {
		return getInstance().getBingoMainDir() + File.separator + CRASH_DIR;
	}
	
	public boolean needBackupToExternal() {
		return this.bNeedBackupToExternal;
	}
}
