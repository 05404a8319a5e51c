/*
 * Static helpers for crash reporting: device and app details, finding native crash files, pruning
 * old crash files and building upload paths. Serial number and OS fingerprint come from the hidden
 * SystemProperties class via reflection, and the Wi-Fi MAC comes from WifiManager; all three are
 * cached in static fields. getNativeCrashFileName and delCrashFilesIfOutOfLimit both depend on
 * getAntiTimeSequenceSortedFiles, which orders files newest first. As a result, index 0 is always
 * the most recent file, and lower indexes are the ones kept. getCrashUpLoadPath maps a local file
 * path to the same file name under the upload directory from StorageConfigMgr.
 */
package com.iqiyi.game.bingo.crashreporter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.iqiyi.game.bingo.config.StorageConfigMgr;
import com.iqiyi.game.bingo.utils.AppLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CrashReporterUtils {

	private static final String TAG = "CrashReporterUtils";
	
	/**
	 * Lazy caches where null means not read yet; a failed property lookup stores "" and is never
	 * retried, while the MAC address stays null on failure and is read again on the next call.
	 */
	private static String mSerialNumber = null;
	private static String mOSVersion = null;
	private static String mWifiMacAddress = null;

	/**
	 * Calls the static SystemProperties.get through reflection, so the receiver passed to invoke
	 * is ignored; any exception is printed and "" is returned.
	 */
	public static String SystemGetPro(String propName) {
		String ret = "";
		try {
			Class<?> systemProperties = Class
					.forName("android.os.SystemProperties");
			Method getMethod = systemProperties.getDeclaredMethod("get",
					String.class);
			ret = (String) getMethod.invoke(systemProperties, propName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

    public static String getSerialNumber() {
        if (mSerialNumber == null) {
            mSerialNumber = SystemGetPro("ro.serialno");
        }
        return mSerialNumber;
    }

	public static String getOsVersion() {
        if (mOSVersion == null) {
            mOSVersion = SystemGetPro("ro.build.fingerprint");
        }
        return mOSVersion;
    }
	
	/**
	 * Only a non-null WifiManager and WifiInfo fill the cache; otherwise the method returns null
	 * and tries again next time.
	 */
	public static String getWifiMacAddress(Context context) {
		if (mWifiMacAddress == null) {
			try {
				android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				if (wm != null) {
					WifiInfo wifiInfo = wm.getConnectionInfo();
					if (wifiInfo != null) {
						mWifiMacAddress = wifiInfo.getMacAddress();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mWifiMacAddress;
	}

    /**
     * Scans the running processes for this pid; returns null when no entry matches.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : manager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
    
    /**
     * Returns "" for a null context or any failed lookup, so callers always get a non-null string
     * from these paths.
     */
    public static String getPackageVersion(Context context) {
		if (context == null) {
			return "";
		}
		
		try {
			PackageInfo packInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
    
	public static boolean isWifiOn(Context context) {
		return true;
	}
	
	/**
	 * get native crash file name from directory path of tombstones by processName, at the same time parse 
	 * the crash file to find the crash process name. 
	 * @param processName process name to look for in the tombstone files
	 * @param parseLine max lines read per file; <= 0 returns the newest file without parsing
	 * @return matching crash file path, the newest one if none matches, or null on error
	 */
	public static String getNativeCrashFileName(String processName, int parseLine) {
		if (TextUtils.isEmpty(processName)) {
			AppLog.e("getNativeCrashFileName: error: processName is empty");
			return null;
		}
		
		// Reads the system tombstone directory directly; a missing directory or an empty listing
		// returns null.
		String nativeCrashDir = "/data/tombstones";
		String nativeCrashFileName = null;
		String line = "";
		
		// Step1: get native crash file name
		// check directory is exists?
		File nativeCrashDirFile = new File(nativeCrashDir);
		if (!nativeCrashDirFile.exists() || !nativeCrashDirFile.isDirectory()) {
			AppLog.e("getNativeCrashFileName: error: "+nativeCrashDir+" dir is not exists");
			return null;
		}

		// get files in directory
		File[] files = nativeCrashDirFile.listFiles();
		if (files != null && files.length > 0) {
			List<File> sortedFileList = getAntiTimeSequenceSortedFiles(files);
			if (sortedFileList != null && sortedFileList.size() > 0) {
				// select newest crash files
				nativeCrashFileName = sortedFileList.get(0).getAbsolutePath();
				
				// parseLine is out of range, return the filename directly
				if (parseLine <= 0) {
					return nativeCrashFileName;
				}
				
				// compare crash file name with processName, if processName is matched return the crash file name.
				String specialStr = ">>> "+processName+" <<<";
				int linecount = 0;
				// Files are checked newest first, so the first match found is the newest tombstone
				// for that process.
				for (int i=0; i<sortedFileList.size();++i) {
					if (sortedFileList.get(i) != null && !TextUtils.isEmpty(sortedFileList.get(i).getAbsolutePath()) ) {
						AppLog.d("getNativeCrashFileName: parse tombstone file("+(i+1)+"):"+ sortedFileList.get(i).getAbsolutePath());
						FileReader reader = null;
						BufferedReader br = null;
						try {
							reader = new FileReader(sortedFileList.get(i));
							br = new BufferedReader(reader);
							// Resets for each file, so every file gets its own budget of parseLine
							// lines; with parseLine 5, only the first 5 lines of each file are
							// searched.
							linecount = 0;
							while(true) {
								line = br.readLine();
								if (line == null) {
									break;
								} else {
									++linecount;
								}
								
								if (!TextUtils.isEmpty(line) && line.contains(specialStr)) {
									nativeCrashFileName = sortedFileList.get(i).getAbsolutePath();
									return nativeCrashFileName;
								}
								
								// max check parseLine lines
								if (linecount >= parseLine) {
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (br != null)  {
								try {
									br.close();
								} catch (Exception e) {
									e.printStackTrace();
								};
							}
							
							if (reader != null) {
								try {
									reader.close();
								} catch (Exception e) {
									e.printStackTrace();
								};
							}
						} // end finaly
						
					} //end if (sortedFileList.get(i) != null && !TextUtils.isEmpty...)
				}				
			} else {
				AppLog.e("getNativeCrashFileName: error: sortedFileList is empty");
				return null;
			}
		} else {
			AppLog.e("getNativeCrashFileName: error: "+nativeCrashDir+" dir is empty");
			return null;
		}
		
		// No file matched within its line budget, so the newest tombstone from the first step is
		// returned.
		return nativeCrashFileName;
	}

	/**
	 * Copies the array into a new list and sorts it by lastModified, newest first; returns null
	 * for a null or empty array, and a sorting failure is printed while the list is still
	 * returned.
	 */
	public static List<File> getAntiTimeSequenceSortedFiles(File[] files) {
        if (files == null || files.length <= 0) {
            return null;
        }

        List<File> list = new ArrayList<File>();
        for (int i = 0; i < files.length; i++) {
            list.add(files[i]);
        }

        if (list != null && list.size() > 0) {
            try {
                Collections.sort(list, new Comparator<File>() {
                    @Override
                    public int compare(File file, File newFile) {
                        // Example: lastModified 200 vs 100 gives -1, so the 200 file comes first;
                        // equal times return 0 and keep their order, because Collections.sort is
                        // stable.
                        if (file.lastModified() > newFile.lastModified()) {
                            return -1;
                        } else if (file.lastModified() == newFile.lastModified()) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }
	
	/**
	 * The suffix is always required; a non-empty containsStr also requires that substring. With
	 * ".txt" and "crash", "a_crash.txt" is accepted and "a.txt" is rejected.
	 */
	public static class CrashFileFilter implements FilenameFilter {
		private String mPostfix;
		private String mContainsStr;

		public CrashFileFilter(String postfix, String containsStr) {
			mPostfix = postfix;
			mContainsStr = containsStr;
		}

		@Override
		public boolean accept(File dir, String name) {
			return TextUtils.isEmpty(mContainsStr) ? name.endsWith(mPostfix) : name.endsWith(mPostfix) && name.contains(mContainsStr);
		}
	}

	/**
	 * Deletes crash files when there are more than maxfiles of them; maxfiles == 0 deletes all files.
	 * dirPath cannot be empty.
	 * @param dirPath directory holding the crash files
	 * @param maxfiles number of newest files to keep
	 * @param delAll delete every file once the limit is exceeded
	 * @param filter optional filter for the files to consider
	 */
	public static void delCrashFilesIfOutOfLimit(String dirPath, int maxfiles, boolean delAll, FilenameFilter filter) {
		if (TextUtils.isEmpty(dirPath)) {
			AppLog.e("delCrashFilesIfOutOfLimit: dirPath null");
			return;
		}
		
		// Negative limits are rejected, because the index loop below uses maxfiles as its start.
		if (maxfiles < 0) {
			AppLog.e("delCrashFilesIfOutOfLimit: maxNum illegal:"+maxfiles);
			return;
		}
		
		
		AppLog.d("delCrashFilesIfOutOfLimit: dirPath:"+dirPath);
		try {
			File crashLogDir = new File(dirPath);
			if (!crashLogDir.exists()) {
				AppLog.d("crash dir does not exist!");
				return;
			}

			File[] files;
			if (filter == null) {
				files = crashLogDir.listFiles();
			} else {
				files = crashLogDir.listFiles(filter);
			}
			if (files != null) {
				AppLog.d("delCrashFilesIfOutOfLimit: crash files num:"+files.length);
				// Nothing is deleted unless the count strictly exceeds maxfiles; with maxfiles 0,
				// even one file exceeds it.
				if (files.length > maxfiles) {
					// delAll removes every listed file, including the newest, once the limit is
					// passed.
					if (delAll) {
						for (File file : files) {
							file.delete();
							AppLog.d("delete file = "+file.getAbsolutePath());
						}
					} else {
						// delete several previous crash files
						List<File> sortedFileList = getAntiTimeSequenceSortedFiles(files);
						if (sortedFileList != null && sortedFileList.size()>maxfiles) {
							for (int i=maxfiles; i<sortedFileList.size();++i) {
								sortedFileList.get(i).delete();
								AppLog.d("delete file = "+sortedFileList.get(i).getAbsolutePath());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the text after the last '/'; "/sdcard/crash/a.log" becomes "a.log" under the upload
	 * directory. A path with no '/', or one ending in '/', gives no name and returns null.
	 */
	public static String getCrashUpLoadPath(String pathInSdcard) {
		String fileName = null;
		if (!TextUtils.isEmpty(pathInSdcard)) {
			try {
				int index = pathInSdcard.lastIndexOf('/');
				if (index >=0 ) {
					fileName = pathInSdcard.substring(index + 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (!TextUtils.isEmpty(fileName)) {
			return StorageConfigMgr.getInstance().getBingoUploadDir() + File.separator + fileName;
		}
		
		return null;
	}
}
