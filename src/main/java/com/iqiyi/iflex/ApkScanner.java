/*
 * Scans an array of plugin APK files, builds a LoadedPlugin for each file not yet recorded, and
 * registers each valid one in iFlex's scanned-APK and loaded-plugin maps under its package name.
 */
package com.iqiyi.iflex;

import android.util.Log;

import java.io.File;

public class ApkScanner {
    static void parseAll(File[] apks) {
        if (apks != null) {
            int apksNum = apks.length;
            if (apksNum > 0) {
                File apk;
                for (int j = 0; j < apksNum; j++) {
                    apk = apks[j];
                    // Files already stored as a value in scannedApks are skipped, so rescanning
                    // the same listing does not parse them again.
                    if (!iFlex.scannedApks.containsValue(apk)) {
                        checkPlugin(apk);
                    }
                }
            }
        }
    }

    private static boolean checkPlugin(File apk) {
        Log.d("iFlex.ApkParser", "parseAndCheckPluginApk: apk=" + apk.getAbsolutePath());
        if (apk != null) {
            LoadedPlugin loadedPlugin = new LoadedPlugin(iFlex.getContext(), apk.getAbsolutePath());
            if (loadedPlugin.valid) {
                iFlex.scannedApks.put(loadedPlugin.getPackageName(), apk);
                Log.d("iFlex.ApkParser", "parseAndCheckPluginApk: checked plugin Apk=" + loadedPlugin.getPackageName());
                iFlex.loadedPlugins.put(loadedPlugin.getPackageName(), loadedPlugin);
                return true;
            }
        }
        return false;
    }
}
