/*
 * Locates and prepares the files a plugin needs under the app's private storage, copies bundled
 * plugin APKs out of assets, and turns manifest class names into full names. Every path is built
 * from the context that iFlex.getContext() returns, so iFlex must be set up first; getOrCreateDir
 * throws if it is not, while getFileInBaseDir returns null. The name fields are public and not
 * final, so changing them moves the files for later calls.
 */
package com.iqiyi.iflex.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.iflex.iFlex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PluginStorage {

    /**
     * Base directory name inside the app's files directory.
     **/
    public static String baseDirName = "iflex";

    /**
     * .dex file name.
     **/
    public static String pluginDexName = "plugin.dex";

    /**
     * Dir name to place plugin apks.
     **/
    public static String pluginApkDirName = "iflex_plugin_apk";

    public static String apkSuffix = ".apk";

    /**
     * Builds a path under the base directory without creating anything; returns null when there is
     * no context or the name is empty.
     */
    public static File getFileInBaseDir(final String fileName) {
        File dir = null;
        Context context = iFlex.getContext();
        if (context != null && !TextUtils.isEmpty(fileName)) {
            dir = new File(context.getFileStreamPath(baseDirName), fileName);
        }

        return dir;
    }

    /**
     * Context.getDir names the directory with an "app_" prefix and creates it if needed, so the
     * exists check in getOrCreateDir only guards the unusual case where it is still missing.
     */
    public static File getPluginApkDir() {
        return getOrCreateDir(pluginApkDirName);
    }

    /**
     * Resolves to the same directory as getPluginApkDir.
     */
    public static File getDefaultPluginDir() {
        return getOrCreateDir(pluginApkDirName);
    }

    private static File getOrCreateDir(String dirName) {
        File dir = null;
        if (TextUtils.isEmpty(dirName)) {
            return null;
        }
        Context ctx = iFlex.getContext();
        if (ctx == null) {
            throw new IllegalStateException("Context is null, call iFlex.init() first.");
        }
        dir = ctx.getDir(dirName, Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Returns false for null or empty arguments or a missing asset; any other I/O error throws
     * IllegalStateException. An existing output file is deleted first, and both streams are closed
     * in every case.
     */
    public static boolean extractAssetFile(String assetApkName, File outApkFile) {
        Log.d("iFlex.FileUtil", "extractAssetFile: assetName=" + assetApkName + ", outFile=" + outApkFile);
        boolean succ = false;
        if (outApkFile != null && !TextUtils.isEmpty(assetApkName)) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = iFlex.getContext().getAssets().open(assetApkName);
                if (outApkFile.exists()) {
                    outApkFile.delete();
                }
                outputStream = new FileOutputStream(outApkFile);
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                byte[] buf = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
                outputStream.flush();
                succ = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e("iFlex.FileUtil", "extractAssetFile: error: miss apk in asstes: " + assetApkName);
            } catch (IOException e) {
                e.printStackTrace();
                throw new IllegalStateException("extract assets file failed!");
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.e("iFlex.FileUtil", "extractAssetApk: error: params is null");
        }

        return succ;
    }

    /**
     * With package "com.example.app": ".Main" and "Main" both give "com.example.app.Main", and
     * "com.other.Main" is kept as is because it has a dot and starts with a lowercase letter; a
     * dotted name starting with anything else, such as "Com.Main", gives null, as does a null or
     * empty name. Results are interned.
     */
    public static String resolveClassName(String packageName, CharSequence name) {

        String cls = null;
        if (name != null && name.length() > 0) {
            String clsName = name.toString();
            final char first = clsName.charAt(0);
            if (first == '.') {
                cls = (packageName + clsName).intern();
            } else if (clsName.indexOf('.') < 0) {
                StringBuilder sb = new StringBuilder(packageName);
                sb.append('.');
                sb.append(clsName);
                cls = sb.toString().intern();
            } else if (first >= 'a' && first <= 'z') {
                cls = clsName.intern();
            }
        }

        return cls;
    }

    /**
     * A null directory is ignored; mkdirs also creates any missing parent directories.
     */
    public static void ensureDirExists(File dir) {
        if (dir != null) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

}
