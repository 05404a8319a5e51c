/*
 * Parses one plugin APK and holds what the host needs to run its components: the parsed package, a
 * class loader, a wrapping Context, and a lazily built Application and LoadedApk. The constructor
 * does all parsing and registration up front. It marks the object invalid instead of throwing when
 * the package name was already scanned. Activity and service lookups match intents only against
 * the plugin's own manifest entries. Much of the behaviour branches on iFlex.multiClassLoader:
 * when set, the plugin gets its own PluginClassLoader, resources from iFlex and its own layout
 * inflater; otherwise it reuses the host class loader.
 */
package com.iqiyi.iflex;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.app.LoadedApk;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageParser;
import android.content.pm.ResolveInfo;
import android.content.res.CompatibilityInfo;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.iflex.handler.HookInstaller;
import com.iqiyi.iflex.helper.MainThreadRunner;
import com.iqiyi.iflex.helper.PackageParserUtil;
import com.iqiyi.iflex.helper.PluginStorage;
import com.iqiyi.iflex.helper.ReflectUtil;

import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoadedPlugin {
    private Context hostContext;
    private String apkPath;
    private PackageParser.Package pkg;
    private ClassLoader classLoader;
    private DexFile dexFile;
    private File optimizedDir;
    private File dataDir;
    private Context pluginContext;
    private Application application;
    private String className;
    private LoadedApk loadedApk;
    private int versionCode;
    private String versionName;
    private boolean checked;
    /**
     * View constructor cache keyed by name; the constructor seeds it with the plugin's package
     * name mapped to null.
     */
    private HashMap<String, Constructor<? extends View>> viewConstructors = new HashMap<>();

    /**
     * Cleared only when the constructor finds a duplicate package name; in that case most fields
     * stay unset, so callers such as ApkScanner check this flag before using the object.
     */
    public boolean valid = true;


    public LoadedPlugin(Context hostContext,
                        String apkPath) {
        Log.d("iFlex.PluginApk", "PluginApk: init: " + apkPath);
        if (hostContext == null || TextUtils.isEmpty(apkPath)) {
            Log.e("iFlex.PluginApk", "PluginApk: init: hostCtx or apkPath null");
        }
        pkg = PackageParserUtil.parsePackage(hostContext, new File(apkPath), 4);

        // if a plugin with the same package name was already parsed, skip this one
        if (iFlex.scannedApks != null && iFlex.scannedApks.containsKey(pkg.packageName)) {
            Log.e("iFlex.PluginApk", "PluginApk: has parsed a apk with packageName {" + pkg.packageName + "} already, drop: " + apkPath);
            valid = false;
        } else {
            this.hostContext = hostContext;
            this.apkPath = apkPath;
            // Copies the manifest's application-level meta-data into applicationInfo and points
            // sourceDir at the host APK rather than the plugin file; publicSourceDir is set to
            // match below.
            pkg.applicationInfo.metaData = pkg.mAppMetaData;
            pkg.applicationInfo.sourceDir = iFlex.getContext().getApplicationInfo().sourceDir;

            if (iFlex.multiClassLoader) {
                // Only in multi-loader mode is the native library directory replaced by the
                // host's; the same value is then passed to createClassLoader as the library search
                // path.
                pkg.applicationInfo.nativeLibraryDir = iFlex.getContext().getApplicationInfo().nativeLibraryDir;
            }
            pkg.applicationInfo.publicSourceDir = pkg.applicationInfo.sourceDir;
            if (pkg.activities.size() > 0) {
                HashMap<String, ActivityInfo> activityInfoMap = new HashMap<>();
                for (int i = 0; i < pkg.activities.size(); i++) {
                    ActivityInfo activityInfo = pkg.activities.get(i).info;
                    // Each activity's ApplicationInfo reports the host package name, while
                    // targetActivity holds the resolved plugin class name and is the key under
                    // which HookInstaller receives the info.
                    activityInfo.applicationInfo.packageName = iFlex.getContext().getPackageName();
                    String activityName = pkg.activities.get(i).info.name;
                    if (!TextUtils.isEmpty(activityName)) {
                        activityInfo.targetActivity = PluginStorage.resolveClassName(activityInfo.packageName, activityName);
                    }
                    activityInfoMap.put(activityInfo.targetActivity, activityInfo);
                }
                HookInstaller.registerActivityInfos(activityInfoMap);
            }

            // dataDir must be set before createClassLoader, which creates the directory and uses
            // it as the optimized-dex directory in multi-loader mode.
            dataDir = PluginStorage.getFileInBaseDir(pkg.packageName);

            // The parent is the host loader's parent, so framework classes come from the parent,
            // plugin classes from the plugin dex, and anything else from the host loader via
            // PluginClassLoader.findClass.
            this.classLoader = createClassLoader(apkPath,
                    iFlex.multiClassLoader ? pkg.applicationInfo.nativeLibraryDir : null,
                    iFlex.getContext().getClassLoader().getParent());
            // Built after classLoader because PluginContext.getClassLoader returns it.
            this.pluginContext = new PluginContext(iFlex.getContext(), this);

            // keep the plugin's Application class name for createApplication
            this.className = pkg.applicationInfo.className;
            // With the name cleared, a framework path that reads applicationInfo.className sees no
            // custom Application; only createApplication instantiates the saved class.
            pkg.applicationInfo.className = null;

            this.viewConstructors.put(pkg.packageName, null);

            this.versionCode = pkg.mVersionCode;
            this.versionName = pkg.mVersionName;
        }
    }

    /**
     * Without multiClassLoader the plugin shares the host class loader, and nativeLibDir and
     * parentLoader are ignored.
     */
    private ClassLoader createClassLoader(String apkPath, String nativeLibDir, ClassLoader parentLoader) {
        ClassLoader loader;
        if (iFlex.multiClassLoader) {
            // The directory has to exist before DexClassLoader writes optimized dex output into
            // it.
            PluginStorage.ensureDirExists(dataDir);
            loader = new PluginClassLoader(apkPath, dataDir.getAbsolutePath(), nativeLibDir, parentLoader, iFlex.getContext().getClassLoader(), this);
        } else {
            loader = iFlex.getContext().getClassLoader();
        }
        return loader;
    }

    /**
     * Returns the first match from queryActivities, or null when none match.
     */
    public ResolveInfo resolveActivity(Intent intent, int flags) {
        List<ResolveInfo> all = queryActivities(intent, flags);
        return all == null || all.isEmpty() ? null : pickFirst(intent, intent.resolveTypeIfNeeded(hostContext.getContentResolver()), flags, all);
    }

    /**
     * An explicit component selects activities through matchComponent. An implicit intent is
     * tested against each activity's intent filters, and the break adds at most one result per
     * activity; for example, two matching filters on one activity still give a single ResolveInfo.
     */
    private List<ResolveInfo> queryActivities(Intent intent, int flags) {
        ComponentName component = intent.getComponent();
        List<ResolveInfo> list = new ArrayList<>();
        ContentResolver resolver = hostContext.getContentResolver();
        for (PackageParser.Activity a : pkg.activities) {
            if (matchComponent(a, component)) {
                ResolveInfo pluginInfo = new ResolveInfo();
                pluginInfo.activityInfo = a.info;
                list.add(pluginInfo);
            } else if (component == null) {
                for (PackageParser.ActivityIntentInfo aii : a.intents) {
                    // IntentFilter.match returns a negative code on mismatch, so any non-negative
                    // value counts as a hit.
                    int match = aii.match(resolver, intent, true, "iFlex.PluginApk");
                    if (match >= 0) {
                        ResolveInfo pluginInfo = new ResolveInfo();
                        pluginInfo.activityInfo = a.info;
                        list.add(pluginInfo);
                        break;
                    }
                }
            }
        }
        return list;
    }

    public String getPackageName() {
        return pkg.packageName;
    }

    public String getApkPath() {
        return apkPath;
    }

    public HashMap<String, Constructor<? extends View>> getViewConstructors() {
        return viewConstructors;
    }

    public void setViewConstructors(HashMap<String, Constructor<? extends View>> viewConstructors) {
        this.viewConstructors = viewConstructors;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public PackageParser.Package getPackage() {
        return pkg;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public void setDexFile(DexFile dexFile) {
        this.dexFile = dexFile;
    }

    public DexFile getDexFile() {
        return dexFile;
    }

    public File getOptimizedDir() {
        // Built on first call from dataDir and PluginStorage.pluginDexName, then cached.
        if (optimizedDir == null) {
            optimizedDir = new File(dataDir, PluginStorage.pluginDexName);
        }
        return optimizedDir;
    }

    public File getDataDir() {
        return dataDir;
    }

    public Context getPluginContext() {
        return pluginContext;
    }

    /**
     * Same flow as resolveActivity, but over the manifest's services.
     */
    public ResolveInfo resolveService(Intent intent, int flags) {
        List<ResolveInfo> all = queryServices(intent, flags);
        return all == null || all.isEmpty() ? null : pickFirst(intent, intent.resolveTypeIfNeeded(hostContext.getContentResolver()), flags, all);
    }

    /**
     * Returns the first list entry, so the result follows manifest order; both callers pass a
     * non-empty list.
     */
    private static ResolveInfo pickFirst(Intent intent, String resolvedType, int flags, List<ResolveInfo> all) {
        return all.get(0);
    }

    /**
     * Mirrors queryActivities, but fills serviceInfo from the manifest's services.
     */
    private List<ResolveInfo> queryServices(Intent intent, int flags) {
        ComponentName component = intent.getComponent();
        List<ResolveInfo> list = new ArrayList<>();
        ContentResolver resolver = hostContext.getContentResolver();
        for (PackageParser.Service s : pkg.services) {
            if (matchComponent(s, component)) {
                ResolveInfo pluginInfo = new ResolveInfo();
                pluginInfo.serviceInfo = s.info;
                list.add(pluginInfo);
            } else if (component == null) {
                for (PackageParser.ServiceIntentInfo sii : s.intents) {
                    int match = sii.match(resolver, intent, true, "iFlex.PluginApk");
                    if (match >= 0) {
                        ResolveInfo pluginInfo = new ResolveInfo();
                        pluginInfo.serviceInfo = s.info;
                        list.add(pluginInfo);
                        break;
                    }
                }
            }
        }
        return list;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Creates the plugin's Application once, through MainThreadRunner.
     */
    public void initApplication() {
        if (application == null) {
            MainThreadRunner.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // force is false, so the Application class named in the plugin manifest is
                    // used when there is one.
                    application = createApplication(false, HookInstaller.getInstrumentation());
                }
            }, false);
        }
    }

    private Application createApplication(boolean force, Instrumentation instrumentation) {
        Application app = null;
        // The null check is repeated here because another runnable may already have set
        // application before this one ran.
        if (application != null) {
            app = application;
        } else {
            String appClassName = className;
            // With force set, or when the manifest declared no Application subclass, a plain
            // android.app.Application is instantiated.
            if (force || appClassName == null) {
                appClassName = Application.class.getName();
            }
            try {
                // newApplication loads the class through the plugin loader and attaches
                // pluginContext as its base before onCreate runs. Any exception is only printed
                // and leaves the result null, so a later initApplication call tries again.
                app = instrumentation.newApplication(classLoader, appClassName, pluginContext);
                instrumentation.callApplicationOnCreate(app);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return app;
    }

    private boolean matchComponent(PackageParser.Component component, ComponentName intentComponent) {
        ComponentName targetComponentName = component.getComponentName();
        // when symbol ref same or targetComponentName equal intentComponent
        if (targetComponentName == intentComponent) {
            return true;
        } else if (targetComponentName != null
                && intentComponent != null
                && targetComponentName.getClassName().equals(intentComponent.getClassName())) {
            // A matching class name counts when the intent names either the plugin's package or
            // the host's, so an intent built against the host package still reaches the plugin
            // component.
            return targetComponentName.getPackageName().equals(intentComponent.getPackageName()) ||
                    iFlex.getContext().getPackageName().equals(intentComponent.getPackageName());

        } else {
            return false;
        }
    }

    public LoadedApk getLoadedApk() {
        if (loadedApk == null) {
            // Asks ActivityThread for a LoadedApk built from the plugin's adjusted
            // applicationInfo, then overwrites its private mClassLoader by reflection so classes
            // resolve through this plugin's loader; the result is cached.
            loadedApk = ActivityThread.currentActivityThread().getPackageInfoNoCheck(pkg.applicationInfo, CompatibilityInfo.DEFAULT_COMPATIBILITY_INFO);
            ReflectUtil.setFieldValue(this.loadedApk, LoadedApk.class, "mClassLoader", classLoader);
        }

        return loadedApk;
    }


    String getVersionName() {
        return versionName;
    }

    int getVersionCode() {
        return versionCode;
    }

    /**
     * Keeps a back reference so code holding only a class loader can reach the owning LoadedPlugin
     * through getPluginApk.
     */
    public static class PluginClassLoader extends DexClassLoader {
        ClassLoader hostClassLoader;
        LoadedPlugin pluginApk;

        // parent is the host class loader's parent; classes not found in the plugin fall back to the host class loader
        public PluginClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent, ClassLoader hostClassLoader, LoadedPlugin pluginApk) {
            super(dexPath, optimizedDirectory, librarySearchPath, parent);
            this.hostClassLoader = hostClassLoader;
            this.pluginApk = pluginApk;
        }

        @Override
        protected Class<?> findClass(String className) throws ClassNotFoundException {
            Class clz = null;
            // findClass runs only after parent delegation in loadClass has failed. A miss in the
            // plugin dex is swallowed and retried on the host loader, whose own
            // ClassNotFoundException reaches the caller.
            try {
                clz = super.findClass(className);
            } catch (ClassNotFoundException e) {
            }
            if (clz == null) {
                clz = hostClassLoader.loadClass(className);
            }
            return clz;
        }


        public LoadedPlugin getPluginApk() {
            return pluginApk;
        }
    }

    /**
     * Context given to the plugin Application as its base; most overrides take effect only when
     * multiClassLoader is set.
     */
    private static final class PluginContext extends ContextWrapper {
        private LoadedPlugin pluginApk;
        private LayoutInflater layoutInflater;

        public PluginContext(Context base, LoadedPlugin pluginApk) {
            super(base);
            this.pluginApk = pluginApk;
        }

        @Override
        public Context getApplicationContext() {
            // Returning the plugin context keeps callers of getApplicationContext on the plugin's
            // class loader and overrides instead of reaching the host application.
            return iFlex.multiClassLoader ? pluginApk.getPluginContext() : super.getApplicationContext();
        }


        @Override
        public Resources getResources() {
            // In multi-loader mode, resources come from iFlex instead of the base context.
            return iFlex.multiClassLoader ? iFlex.getResources() : super.getResources();
        }


        @Override
        public Object getSystemService(String name) {
            if (iFlex.multiClassLoader && Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
                // The inflater is cloned with this context so inflated views load their classes
                // through getClassLoader below; it is created once and reused.
                layoutInflater = layoutInflater == null ? LayoutInflater.from(getBaseContext()).cloneInContext(this) : layoutInflater;
                return layoutInflater;
            }
            return super.getSystemService(name);
        }


        @Override
        public ClassLoader getClassLoader() {
            // This is the plugin's loader, which without multiClassLoader is the host loader
            // itself.
            return pluginApk.getClassLoader();
        }

    }


}
