/*
 * Loads plugin apks into a running host Android app and wires their code, resources and components
 * into the host process. init takes the host base context and the ActivityThread, creates the
 * service manager, installs the ActivityThread hooks and swaps the process-wide activity manager
 * singleton for a proxy. A load call then scans the plugin directory (and optionally the assets),
 * schedules dex loading for each registered plugin, drops plugins that were never marked checked,
 * merges their dexes into the host class loader unless multi class loader mode is on, merges
 * resources, installs providers, starts each plugin application and registers receivers. Loaded
 * plugins live in one shared map keyed by package name; init must run before any load, and a load
 * can succeed at most once per process.
 */
package com.iqiyi.iflex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.ActivityThread;
import android.app.Application;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Singleton;
import android.webkit.WebView;

import com.iqiyi.iflex.handler.ActivityManagerProxy;
import com.iqiyi.iflex.handler.HookInstaller;
import com.iqiyi.iflex.helper.FrameworkUtils;
import com.iqiyi.iflex.helper.MainThreadRunner;
import com.iqiyi.iflex.helper.PluginStorage;
import com.iqiyi.iflex.helper.ProviderHelper;
import com.iqiyi.iflex.helper.ReceiverHelper;
import com.iqiyi.iflex.helper.ReflectUtil;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class iFlex {
    private static final String TAG = "iFlex";

    /**
     * Base context of the host application once init has run; startLoad refuses to load while it
     * is null, and init returns early when it is already set, including when getContext filled it
     * in first.
     */
    private static Context hostContext;
    /**
     * Read as package name to apk file for apks found on disk; created lazily by scanPluginApk,
     * and a null or empty map makes loadPluginInternal report that no plugin is available.
     */
    static ConcurrentHashMap<String, File> scannedApks;
    /**
     * Apks copied out of assets during the latest loadAssetsPluginApks call; cleared at the start
     * of each call.
     */
    private static ConcurrentHashMap<String, File> assetsApks;
    private static File pluginApkDir;
    private static boolean autoExtractFromAssets;
    private static IActivityManager activityManager;
    private static Resources hostResources;

    /**
     * Plugins keyed by package name; loadPluginDex expects an entry to exist already and only
     * marks it checked, and pruneInvalidPlugins removes every entry left unchecked.
     */
    static final ConcurrentHashMap<String, LoadedPlugin> loadedPlugins = new ConcurrentHashMap<>();
    private static ActivityThread activityThread;
    /**
     * Set true only at the very end of a successful load; volatile so a result reached on the
     * background thread is seen by hasLoaded and startLoad on other threads.
     */
    private static volatile boolean loaded;
    // Taken by the one load that runs; given back when it fails, kept once it has loaded.
    private static final AtomicBoolean loading = new AtomicBoolean();
    private static ServiceManager serviceManager;
    private static volatile boolean initialized;

    private static boolean useHostOrientation = false;
    /**
     * -1 until loadPlugin(Activity, listener) or setOrientation copies an activity's requested
     * orientation.
     */
    private static int orientation = -1;
    /**
     * WebView data directory suffix for a ":remote" process on Android P and later; null makes the
     * load fall back to the suffix "remote".
     */
    private static String remoteWebviewDir = null;

    public static void setRemoteWebviewDir(String remoteWebviewDir) {
        iFlex.remoteWebviewDir = remoteWebviewDir;
    }

    /**
     * When false, each plugin dex is loaded and injected into the host class loader; when true
     * both steps are skipped.
     */
    static boolean multiClassLoader;

    public static void init(Context context) {
        Log.d(TAG, "init...");
        Log.d(TAG, "iFlex Version: 1.5.7 (157)");
        if (context == null) {
            return;
        }
        if (hostContext != null) {
            return;
        }
        if (initialized) {
            Log.w(TAG, "init: has inited already.");
            return;
        }

        // With no application context the given context is kept as is; otherwise the cast requires
        // the application context to be an Application, and its wrapped base context is stored
        // rather than the Application itself.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            hostContext = context;
        } else {
            Application app = (Application) appContext;
            hostContext = app.getBaseContext();
        }

        activityThread = FrameworkUtils.getActivityThread();
        serviceManager = new ServiceManager();

        HookInstaller.prepare();
        HookInstaller.hookActivityThread(activityThread);
        // hookActivityManager catches its own exceptions, so initialized becomes true even when
        // the swap failed, and getActivityManager then returns null.
        hookActivityManager();
        initialized = true;
    }

    /**
     * Falls back to the current Application object, not its base context as init stores, and that
     * fallback also makes a later init return at its first check.
     */
    public static Context getContext() {
        if (hostContext == null) {
            // try to get the application
            hostContext = ActivityThread.currentApplication();
        }
        return hostContext;
    }

    public interface OnLoadFinishListener {

        void onFinish(boolean status, String msg);
    }

    public static IActivityManager getActivityManager() {
        return activityManager;
    }

    public static Resources getResources() {
        return hostResources;
    }

    /**
     * Sets the global resources; only the first non-null value is kept.
     */
    public static void setResources(Resources resources) {
        if (hostResources == null && resources != null) {
            hostResources = resources;
        }
    }

    /**
     * Loads the plugin apks synchronously from the directory set by
     * {@link #setPluginApkDir(String)}.
     */
    public static boolean loadPlugin() {
        return startLoad(null);
    }

    /**
     * Loads the plugin apks from the directory set by {@link #setPluginApkDir(String)};
     * with a listener the loading runs on a background thread.
     */
    public static void loadPlugin(OnLoadFinishListener listener) {
        startLoad(listener);
    }

    public static void loadPlugin(Activity activity, OnLoadFinishListener listener) {
        // Copies the activity's requested orientation before loading; a null activity throws
        // before any load starts.
        orientation = activity.getRequestedOrientation();
        startLoad(listener);
    }

    public static String getPluginApkDir() {
        return pluginApkDir == null ? null : pluginApkDir.getAbsolutePath();
    }

    /**
     * Returns false for an empty path or when mkdirs fails; an existing path returns true even if
     * it names a file, which scanPluginApk later rejects because it is not a directory.
     */
    public static boolean setPluginApkDir(String pluginDir) {
        boolean succ = true;
        if (TextUtils.isEmpty(pluginDir)) {
            Log.e(TAG, "setPluginApkDir: pluginDir cannot be null.");
            succ = false;
        } else {
            // The field is set even when creating the directory then fails; scanPluginApk replaces
            // a missing directory with the PluginStorage default.
            pluginApkDir = new File(pluginDir);
            if (!pluginApkDir.exists()) {
                boolean res = pluginApkDir.mkdirs();
                succ = succ && res;
            }
        }
        return succ;
    }

    public static boolean hasLoaded() {
        return loaded;
    }

    public static LoadedPlugin getLoadedPlugin(ComponentName component) {
        return getLoadedPlugin(component.getPackageName());
    }

    public static LoadedPlugin getLoadedPlugin(String packageName) {
        return loadedPlugins.get(packageName);
    }

    public static Collection<LoadedPlugin> getLoadedPlugins() {
        return loadedPlugins.values();
    }

    public static ServiceManager getServiceManager() {
        return serviceManager;
    }

    public static boolean isPluginServiceRunning(String pkgName, String serviceName) {
        // Empty names give false without touching the service manager; non-empty names need init
        // to have created it.
        if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(serviceName)) {
            return serviceManager.hasService(new ComponentName(pkgName, serviceName));
        } else {
            return false;
        }
    }

    public static boolean isMultiClassLoader() {
        return multiClassLoader;
    }

    public static void setMultiClassLoader(final boolean multiClassLoader) {
        iFlex.multiClassLoader = multiClassLoader;
    }

    public static boolean isUseHostOrientation() {
        return useHostOrientation;
    }

    public static void setUseHostOrientation(boolean useHostOrientation) {
        iFlex.useHostOrientation = useHostOrientation;
    }

    public static int getOrientation() {
        return orientation;
    }

    public static void setOrientation(Activity activity) {
        orientation = activity.getRequestedOrientation();
    }

    public static String getPluginVersionName(String pkgName) {
        LoadedPlugin plugin = loadedPlugins.get(pkgName);
        return plugin == null ? null : plugin.getVersionName();
    }

    public static int getPluginVersionCode(String pkgName) {
        LoadedPlugin plugin = loadedPlugins.get(pkgName);
        // -1 marks a package that is not among the loaded plugins.
        return plugin == null ? -1 : plugin.getVersionCode();
    }

    public static ClassLoader getPluginClassLoader(String pkgName) {
        LoadedPlugin plugin = loadedPlugins.get(pkgName);
        return plugin == null ? null : plugin.getClassLoader();
    }

    public static void setAutoExtractPluginFromAssets(boolean autoExtract) {
        autoExtractFromAssets = autoExtract;
    }

    /**
     * Returns true for a synchronous load that succeeded or for a background load that was
     * started, so with a listener true does not mean success; the outcome then arrives through the
     * listener.
     */
    private static boolean startLoad(final OnLoadFinishListener listener) {
        boolean started = false;
        if (hostContext == null) {
            // Rejections call the listener directly on the caller's thread, unlike notifyListener,
            // which posts to the main thread.
            if (listener != null) {
                listener.onFinish(false, "Context is null, call iFlex.init() firstly.");
            }
        } else if (loaded) {
            if (listener != null) {
                listener.onFinish(false, "Has loaded already");
            }
        } else if (!loading.compareAndSet(false, true)) {
            if (listener != null) {
                listener.onFinish(false, "Is loading already");
            }
        } else {
            if (listener == null) {
                try {
                    started = loadPluginInternal(null);
                } finally {
                    loading.set(loaded);
                }
            } else {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            loadPluginInternal(listener);
                        } finally {
                            loading.set(loaded);
                        }
                    }

                }).start();
                started = true;
            }
        }

        return started;
    }

    /**
     * Runs the whole load in a fixed order: scan, WebView setup, dex scheduling, pruning, dex
     * loading and merging, resource merge, providers, plugin applications, receivers. Each failure
     * returns early with a message and leaves loaded false, so the loading guard is released and
     * another load can be attempted.
     */
    private static boolean loadPluginInternal(final OnLoadFinishListener listener) {
        boolean result = false;
        Log.d(TAG, "LoadPluginInternal...");
        scanPluginApk();

        if (scannedApks != null && scannedApks.size() > 0) {
            // From Android P a process that shares WebView with others needs its own data
            // directory suffix, and the suffix must be set before any WebView exists in the
            // process, which is why it comes before the WebView created below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                int currentPid = android.os.Process.myPid();
                Log.d(TAG, "loadPluginInternal: pid = " + currentPid);
                ActivityManager manager = (ActivityManager) hostContext.getSystemService(Context.ACTIVITY_SERVICE);
                String processName = null;
                // Finds the current process name by matching the pid among the running app
                // processes.
                for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                    if (processInfo.pid == currentPid) {
                        processName = processInfo.processName;
                        break;
                    }
                }
                Log.d(TAG, "loadPluginInternal: processName = " + processName);
                // Matches any process name containing ":remote", for example "com.example:remote".
                if (processName != null && processName.contains(":remote")) {
                    Log.d(TAG, "loadPluginInternal: I will reset WebView path remoteWebviewDir = " + remoteWebviewDir);
                    if (remoteWebviewDir != null) {
                        WebView.setDataDirectorySuffix(remoteWebviewDir);
                    } else {
                        WebView.setDataDirectorySuffix("remote");
                    }
                }

                // Constructing a throwaway WebView on the main thread initializes WebView in this
                // process; it is queued before the waitForUiTasks call that precedes the resource
                // merge.
                MainThreadRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new WebView(hostContext);
                    }
                }, false);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                MainThreadRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new WebView(hostContext);
                    }
                }, false);
            }

            // Each scanned apk is passed to loadPluginDex, which skips packages with no registered
            // LoadedPlugin or one already checked.
            for (String packageName : scannedApks.keySet()) {
                File apkFile = scannedApks.get(packageName);
                loadPluginDex(packageName, apkFile.getAbsolutePath());
            }

            // Fails the load when no plugin survived as checked.
            if (!pruneInvalidPlugins()) {
                if (listener != null) {
                    notifyListener(listener, false, "No plugin dex to load!");
                }
                return false;
            }

            // run necessary for dex-merging
            MainThreadRunner.runPendingTasks();

            if (!multiClassLoader) {
                result = mergeDex(hostContext.getClassLoader(), loadedPlugins.values());
                if (!result) {
                    if (listener != null) {
                        notifyListener(listener, result, "Merge Dex into host failed!");
                    }
                    return result;
                }
            }

            MainThreadRunner.waitForUiTasks();

            // Runs in both class loader modes, after dex merging, so host and plugin resources end
            // up combined whichever mode is active.
            result = mergeResource(loadedPlugins.values());
            if (!result) {
                if (listener != null) {
                    notifyListener(listener, result, "Merge Resources into host failed!");
                }
                return result;
            }

            // Provider install errors are only printed; the load continues.
            try {
                ProviderHelper.installProviders();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Plugin applications are started only after the providers have been installed.
            for (LoadedPlugin plugin : loadedPlugins.values()) {
                plugin.initApplication();
            }

            try {
                // Receiver registration errors are logged and do not fail the load.
                ReceiverHelper.registerReceivers(hostContext);
            } catch (Exception e) {
                Log.e(TAG, "loadPluginInternal: registerReceiver error!", e);
            }

            MainThreadRunner.waitForUiTasks();

            loaded = true;

            if (listener != null) {
                notifyListener(listener, true, "success");
            }

            return true;

        } else {
            if (listener != null) {
                notifyListener(listener, false, "No valid plugin apk available!");
            }
            return false;
        }
    }

    /**
     * Removing keys while iterating a ConcurrentHashMap key set is allowed and raises no
     * ConcurrentModificationException. Returns true only when at least one checked plugin remains.
     */
    private static boolean pruneInvalidPlugins() {
        if (loadedPlugins != null && loadedPlugins.size() > 0) {
            Set<String> packageNames = loadedPlugins.keySet();
            for (String pkgName : packageNames) {
                LoadedPlugin plugin = loadedPlugins.get(pkgName);
                if (plugin == null || !plugin.isChecked()) {
                    loadedPlugins.remove(pkgName);
                }
            }

            return loadedPlugins.size() > 0;
        } else {
            return false;
        }
    }

    /**
     * Builds the asset path list with the host apk first, then each plugin apk in the collection's
     * iteration order; two plugins give an array of three with the host at index 0. An empty
     * collection returns false without merging.
     */
    private static boolean mergeResource(Collection<LoadedPlugin> plugins) {
        Log.d(TAG, "mergeResource...");
        boolean result = false;

        if (plugins != null && plugins.size() > 0) {
            String[] apkPaths = new String[plugins.size() + 1];

            apkPaths[0] = hostContext.getPackageResourcePath();
            int i = 1;
            for (LoadedPlugin plugin : plugins) {
                apkPaths[i++] = plugin.getApkPath();
            }
            result = FrameworkUtils.mergeResources(hostContext, activityThread, apkPaths);
        }

        return result;
    }

    /**
     * Posts the callback to the main thread so the listener runs there even when the load ran on
     * the background thread.
     */
    private static void notifyListener(final OnLoadFinishListener listener, final boolean status, final String msg) {
        if (listener != null) {
            MainThreadRunner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish(status, msg);
                }
            }, false);
        }
    }

    /**
     * Prepare data for loading
     */
    private static void scanPluginApk() {
        Log.d(TAG, "scanPluginApk...");
        // An unset or missing directory is replaced by the PluginStorage plugin directory.
        if (pluginApkDir == null || !pluginApkDir.exists()) {
            pluginApkDir = PluginStorage.getPluginApkDir();
        }

        File pluginDir = pluginApkDir;
        // A non-directory stops the scan before scannedApks is created, which a first load then
        // reports as no plugin available.
        if (!(pluginDir.exists() && pluginDir.isDirectory())) {
            Log.e(TAG, "scanPluginApk: pluginApkdir error");
            return;
        }

        if (scannedApks == null) {
            scannedApks = new ConcurrentHashMap<>();
        }
        // Only names accepted by ApkFilenameFilter are passed on; directory apks are scanned
        // before asset apks so the asset step can skip packages already found.
        ApkScanner.parseAll(pluginDir.listFiles(new ApkFilenameFilter()));

        if (autoExtractFromAssets) {
            ApkScanner.parseAll(loadAssetsPluginApks());
        }
    }

    /**
     * Firstly, read plugin package names from {@code plugin.json} file in assets.
     * Then, copy plugin apks from assets to {@code pluginApkDir}.
     */
    private static File[] loadAssetsPluginApks() {
        // Returns the apks extracted in this call, or null when none were extracted or plugin.json
        // cannot be read.
        Log.d(TAG, "loadAssetsPluginApks...");
        final String jsonFileName = "plugin.json";

        if (pluginApkDir == null || !pluginApkDir.exists()) {
            pluginApkDir = PluginStorage.getDefaultPluginDir();
        }

        File dir = pluginApkDir;
        if (dir == null) {
            throw new IllegalStateException("assets plugin apk dir is null");
        }

        if (assetsApks == null) {
            assetsApks = new ConcurrentHashMap<>();
        } else {
            assetsApks.clear();
        }
        InputStream ins = null;
        String jstr = null;

        // Reads the whole asset in one read into a buffer sized by available(), then decodes it
        // with the platform default charset.
        try {
            ins = getContext().getAssets().open(jsonFileName);
            int size = ins.available();
            byte[] buffer = new byte[size];
            ins.read(buffer);
            jstr = new String(buffer, 0, size);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable plugin.json simply means no asset plugins.
            return null;
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // parse plugin-pkgnames from plugin.json
        try {
            // Expects an object like {"plugins":[{"pkg":"com.a"}]}; that entry copies the asset
            // "com.a.apk" to "com.a.apk" inside the plugin directory. Items without "pkg" are
            // ignored.
            JSONObject jobj = new JSONObject(jstr);
            JSONArray pluginArray = jobj.getJSONArray("plugins");
            final int len = pluginArray.length();
            File targetApkFile;
            String targetApkName;
            JSONObject item;
            String pkgName;
            for (int i = 0; i < len; i++) {
                item = pluginArray.getJSONObject(i);
                if (item.has("pkg")) {
                    pkgName = item.getString("pkg");
                    // Skips empty names, packages already found on disk (so the copy on disk
                    // wins), and names repeated within the list; scannedApks is non-null here
                    // because scanPluginApk creates it first.
                    if (TextUtils.isEmpty(pkgName) || scannedApks.containsKey(pkgName) ||
                            assetsApks.containsKey(pkgName)) {
                        continue;
                    }

                    targetApkName = pkgName + ".apk";
                    targetApkFile = new File(dir, targetApkName);
                    boolean extracted = PluginStorage.extractAssetFile(targetApkName, targetApkFile);
                    if (extracted) {
                        assetsApks.put(pkgName, targetApkFile);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed entry stops parsing at that point, but apks extracted before it are
            // still returned.
            e.printStackTrace();
        }

        if (assetsApks.size() > 0) {
            int i = 0;
            // The array follows the map's iteration order, not the order listed in plugin.json.
            File[] apks = new File[assetsApks.size()];
            for (String key : assetsApks.keySet()) {
                apks[i++] = assetsApks.get(key);
            }
            return apks;
        } else {
            return null;
        }
    }

    /**
     * Requires the LoadedPlugin to be registered already and not yet checked; it ensures the
     * plugin data directory exists and, in single class loader mode, defers loading the dex to a
     * pending main-thread task.
     */
    private static void loadPluginDex(String packageName, String apkPath) {
        Log.d(TAG, "loadPluginDex: packageName=" + packageName + ", apkPath=" + apkPath);
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(apkPath)) {
            return;
        }

        if (loadedPlugins == null) {
            throw new IllegalStateException("sLoadedPluginApks is null");
        }

        final LoadedPlugin plugin = loadedPlugins.get(packageName);
        if (plugin == null) {
            Log.e(TAG, "loadPluginDex: apk {" + apkPath + "} has not been checked!");
            return;
        } else if (plugin.isChecked()) {
            Log.e(TAG, "loadPluginDex: apk {" + apkPath + "} has been loaded before!");
            return;
        }

        PluginStorage.ensureDirExists(plugin.getDataDir());

        if (!multiClassLoader) {
            MainThreadRunner.addPendingTask(new Runnable() {

                @Override
                public void run() {
                    try {
                        Log.d(TAG, "run: DexFile.loadDex: " + plugin.getApkPath());
                        // loadDex writes its optimized output into the plugin's optimized
                        // directory.
                        plugin.setDexFile(
                                DexFile.loadDex(plugin.getApkPath(), plugin.getOptimizedDir().getPath(), 0));
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
        // The plugin is marked checked at once, before its queued dex load has run, so pruning
        // keeps it; in multi class loader mode no dex is loaded here at all.
        plugin.setChecked(true);
    }

    /**
     * Merges the plugin dexes into the host class loader; not used in multi-ClassLoader mode.
     */
    private static boolean mergeDex(ClassLoader appClassLoader, Collection<LoadedPlugin> plugins) {
        // Fills the path and dex arrays in one pass so index i refers to the same plugin in both;
        // returns false for a null loader, a null collection or no plugins.
        boolean result = false;
        if (appClassLoader != null && plugins != null) {
            final int pluginCount = plugins.size();
            if (pluginCount > 0) {
                String[] pluginPaths = new String[pluginCount];
                DexFile[] pluginDexes = new DexFile[pluginCount];
                int i = 0;
                boolean dirty = false;
                for (LoadedPlugin plugin : plugins) {
                    pluginPaths[i] = plugin.getApkPath();
                    pluginDexes[i] = plugin.getDexFile();
                    dirty = isPluginDirty(plugin.getPackageName());
                    if (dirty) {
                        // drop the old optimized dex cache so the updated dex gets loaded
                        if (plugin.getOptimizedDir().exists()) {
                            plugin.getOptimizedDir().delete();
                        }
                        clearOptimizedDex(plugin.getPackageName());
                    }
                    i += 1;
                }

                Log.d(TAG, "mergeDex: expandDexPathList....");
                result = expandDexPathList(appClassLoader, pluginPaths, pluginDexes);
            }
        }

        return result;
    }

    private static boolean isPluginDirty(String pkgName) {
        return false;
    }

    private static void clearOptimizedDex(String pkgName) {
    }

    /**
     * Appends the plugin dex elements to the class loader's path list.
     */
    private static boolean expandDexPathList(ClassLoader appClassLoader, String[] pluginPaths,
                                             DexFile[] pluginDexes) {
        // Builds one dex element per plugin through FrameworkUtils and injects them all into the
        // loader together; any exception is printed and reported as false.
        boolean result = false;

        try {
            int len = pluginPaths.length;

            Object[] pathArray = new Object[len];
            for (int i = 0; i < len; i++) {
                pathArray[i] = FrameworkUtils.makeDexElement(new File(pluginPaths[i]), false, pluginDexes[i]);
            }

            FrameworkUtils.injectDexElements(appClassLoader, pathArray);

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static ActivityThread getActivityThread() {
        return activityThread;
    }

    /**
     * Reads the static Singleton that caches the framework activity manager, named
     * IActivityManagerSingleton on ActivityManager from Android O and gDefault on
     * ActivityManagerNative before that, and replaces its cached instance with a proxy.
     */
    private static void hookActivityManager() {
        try {
            Singleton<IActivityManager> defaultCache;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                defaultCache = (Singleton<IActivityManager>)
                        ReflectUtil.getDeclaredFieldValue(ActivityManager.class, null, "IActivityManagerSingleton");
            } else {
                defaultCache = (Singleton<IActivityManager>)
                        ReflectUtil.getDeclaredFieldValue(ActivityManagerNative.class, null, "gDefault");
            }
            // Calling get first makes the singleton create its instance, so the proxy written
            // below is the value later callers receive.
            IActivityManager originIam = defaultCache.get();

            IActivityManager iam = ActivityManagerProxy.wrap(originIam);
            // The field is looked up on the superclass because the cached object is a subclass of
            // Singleton, which declares mInstance.
            Class<?> singletonClazz = defaultCache.getClass().getSuperclass();
            ReflectUtil.setDeclaredFieldValue(singletonClazz, defaultCache, "mInstance", iam);
            Object newObject = defaultCache.get();
            // The proxy is kept only when reading the singleton back returns it, confirming the
            // swap took effect.
            if (newObject == iam) {
                activityManager = iam;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks each loaded plugin in turn and returns the first non-null match, or null when none
     * matches; the map's iteration order decides which plugin wins when several match.
     */
    public static ResolveInfo resolveService(Intent service, int flags) {
        if (loadedPlugins != null) {
            for (LoadedPlugin plugin : loadedPlugins.values()) {
                final ResolveInfo info = plugin.resolveService(service, flags);
                if (info != null) {
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * Accepts non-empty file names ending with PluginStorage.apkSuffix and logs each name it
     * examines.
     */
    static class ApkFilenameFilter implements FilenameFilter {

        @Override
        public boolean accept(File file, String name) {
            Log.d(TAG, "scanPluginApk scan: name=" + name);
            if (!TextUtils.isEmpty(name) && name.endsWith(PluginStorage.apkSuffix)) {
                Log.d(TAG, "scanPluginApk scan: accepted!");
                return true;
            } else {
                return false;
            }
        }
    }
}
