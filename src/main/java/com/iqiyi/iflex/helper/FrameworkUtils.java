/*
 * Static helpers that reach into Android framework internals, mostly by reflection, so plugin code
 * and resources can run inside the host process. injectDexElements prepends dex elements built by
 * makeDexElement to a class loader's path list through mergeArrayField, so classes in the added
 * dex files are found before the host's. mergeResources adds asset paths, points every live
 * Resources at the resulting AssetManager and records ResourcesManager's impl cache and the merged
 * ResourcesImpl in static fields, which refreshResourcesCache later reads, so it must run after a
 * successful merge on API 24 and up. Several Field and Constructor lookups are cached in static
 * fields after the first call.
 */
package com.iqiyi.iflex.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.ResourcesManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.ResourcesImpl;
import android.content.res.ResourcesKey;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pools;

import com.iqiyi.iflex.handler.HookInstaller;
import com.iqiyi.iflex.iFlex;

import dalvik.system.DexFile;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FrameworkUtils {

    /**
     * A service counts as in the app's own process when it names no process or names the package
     * itself, which is the default process name.
     */
    public static final boolean isOwnProcess(ServiceInfo serviceInfo) {
        return TextUtils.isEmpty(serviceInfo.processName)
                || serviceInfo.applicationInfo.packageName.equals(serviceInfo.processName);
    }

    /**
     * Below API 18 the public getter is missing, so the hidden getIBinder is called by reflection
     * instead.
     */
    public static IBinder getBinder(Bundle bundle, String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return bundle.getBinder(key);
        }
        return ReflectUtil.invokeMethod(Bundle.class, "getIBinder", bundle, key);
    }

    /**
     * Mirrors getBinder: public putBinder on API 18 and up, hidden putIBinder by reflection below
     * it.
     */
    public static void putBinder(Bundle bundle, String key, IBinder value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bundle.putBinder(key, value);
        } else {
            ReflectUtil.invokeMethod(Bundle.class, "putIBinder", bundle, key, value);
        }
    }

    public static ActivityThread getActivityThread() {
        ActivityThread activityThread = ActivityThread.currentActivityThread();
        Log.d("iFlex.PluginUtil", "getActivityThread: " + activityThread);
        return activityThread;
    }

    /**
     * Returns true only on API 11 and up, where Activity.recreate() exists; on the reflective path
     * it asks the ApplicationThread to relaunch the activity for the given token but returns false
     * whether or not that call threw.
     */
    public static boolean recreateActivity(Activity activity, Object activityClientRecord, Object activityToken) {
        boolean succ = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.recreate();
        } else {
            try {
                Class<?> activityClientRecordClass = activityClientRecord.getClass();

                Object applicationThread = ReflectUtil.invokeMethod(activityClientRecordClass, "getApplicationThread",
                        activityClientRecord, new Class[0], null);
                Class<?> applicationThreadClass = applicationThread.getClass();

                ReflectUtil.invokeMethod(applicationThreadClass, "scheduleRelaunchActivity", applicationThread,
                        new Class[]{IBinder.class, List.class, List.class, int.class, boolean.class, Configuration.class},
                        new Object[]{activityToken, null, null, 0, false, null});
            } catch (Exception e) {
                e.printStackTrace();
            }
            succ = false;
        }

        return succ;
    }

    private static Field intentField;

    /**
     * The Field is looked up from the class of the first record passed in and then cached, so
     * every later record is assumed to have that same class.
     */
    public static Intent getIntent(Object activityRecord) {
        if (intentField == null) {
            try {
                intentField = ReflectUtil.getDeclaredField(activityRecord.getClass(), "intent");
            } catch (Exception e) {
                intentField = null;
                e.printStackTrace();
            }
        }
        return ReflectUtil.readField(intentField, activityRecord);
    }

    /*
     * Paths are added one by one.
     */
    public static int[] addAssetPaths(AssetManager assetManager, String[] paths) {
        final int len = paths.length;
        final int[] resArr = new int[len];

        for (int i = 0; i < len; i++) {
            resArr[i] = addAssetPath(assetManager, paths[i]);
        }

        return resArr;
    }

    /**
     * Returns the cookie from AssetManager.addAssetPath, or 0 for a null manager or empty path,
     * which mergeResources treats the same as a failed add.
     */
    public static int addAssetPath(AssetManager assetManager, String path) {
        if (assetManager == null || TextUtils.isEmpty(path)) {
            return 0;
        }

        return assetManager.addAssetPath(path);
    }

    /**
     * Create a new AssetManager object.
     *
     * @return assetManager if success; or null.
     */
    public static AssetManager newAssetManager() {
        AssetManager am = null;
        try {
            am = AssetManager.class.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return am;
    }

    /**
     * Both caches are filled on first use and kept for the life of the process; the SDK level
     * never changes within a process, so only one branch below ever fills elementConstructor.
     */
    private static Class dexPathElementClass;
    private static Constructor<?> elementConstructor;

    @SuppressWarnings("unchecked")
    public static Object makeDexElement(File apkOrGroupDir, boolean isGroup, DexFile dexFile) {
        try {
            if (dexPathElementClass == null) {
                dexPathElementClass = Class.forName("dalvik.system.DexPathList$Element");
            }

            Log.d("iFlex.PluginUtil", "makeDexElement: isDirectory = " + isGroup + ", apk = " + apkOrGroupDir + ", dexFile = " + dexFile);
            Object element = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (elementConstructor == null) {
                    elementConstructor = dexPathElementClass.getConstructors()[0];
                }

                Class<?>[] types = elementConstructor.getParameterTypes();
                Log.d("iFlex.PluginUtil", "makeDexElement:1111 types = " + types);
                Log.d("iFlex.PluginUtil", "makeDexElement:1111 types.length = " + types.length);

                // Constructor order from getConstructors() is not fixed, so if the first one does
                // not take two arguments the second is used and cached instead.
                if (types.length != 2) {
                    elementConstructor = dexPathElementClass.getConstructors()[1];
                }
                element = elementConstructor.newInstance(dexFile, apkOrGroupDir);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (elementConstructor == null) {
                    elementConstructor = dexPathElementClass.getConstructors()[1];
                }

                // args are (DexFile dexFile, File pathFile)
                element = elementConstructor.newInstance(dexFile, apkOrGroupDir);
            } else {
                if (elementConstructor == null) {
                    elementConstructor = dexPathElementClass.getConstructors()[0];
                }

                // below API 26 args are (File apk, boolean, File zip, DexFile dexFile)
                element = isGroup ? elementConstructor.newInstance(apkOrGroupDir, isGroup, null, null)
                        : elementConstructor.newInstance(apkOrGroupDir, isGroup, apkOrGroupDir, dexFile);
            }

            return element;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    protected static Field pathListField;
    private static Field dexElementsField;

    /**
     * The pathList field is read from PathClassLoader's superclass, BaseDexClassLoader, where it
     * is declared. Any Throwable is rethrown unchanged.
     */
    public static void injectDexElements(ClassLoader targetClassLoader, Object[] newDexElements) {
        try {
            if (pathListField == null) {
                pathListField = ReflectUtil.getField(PathClassLoader.class.getSuperclass(), "pathList", true);
            }

            final Object dexPathList = pathListField.get(targetClassLoader);

            final Class<?> dexPathListClass = dexPathList.getClass();
            if (dexElementsField == null) {
                dexElementsField = ReflectUtil.getField(dexPathListClass, "dexElements", true);
            }

            // atHead is true so the new elements come first; DexPathList searches its elements in
            // order, so a class in an injected dex wins over a host class of the same name.
            mergeArrayField(dexPathList, dexElementsField, newDexElements, true);

        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

    }

    /**
     * Merge resources.
     *
     * @param ctx            context whose assets are used from API 24 on.
     * @param activityThread activity thread, used below API 19
     * @param assetPaths     asset paths to add
     * @return true if the resources were merged
     */
    @SuppressWarnings("unchecked")
    public static boolean mergeResources(Context ctx, ActivityThread activityThread, String[] assetPaths) {
        boolean succ = false;
        final ResourcesManager resourcesManager = ResourcesManager.getInstance();
        AssetManager newAssets = null;
        // Below API 24 a fresh AssetManager receives the paths; from API 24 the paths are added to
        // the context's own AssetManager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            newAssets = newAssetManager();
        } else {
            if (ctx != null) {
                newAssets = ctx.getAssets();
            }
        }
        int[] newCookies = addAssetPaths(newAssets, assetPaths);
        // addAssetPaths returns an array as long as assetPaths, so an empty assetPaths reaches the
        // "failed (all)" branch.
        if (newCookies != null && newCookies.length > 0) {
            for (int i = 0; i < newCookies.length; i++) {
                if (newCookies[i] == 0) {
                    Log.e("iFlex.PluginUtil", "mergeResources: addAssetPaths failed (" + i + ")");
                    return false;
                }
            }

            try {
                // Below API 28 the string blocks are rebuilt so strings from the newly added paths
                // can be resolved.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    final Method ensureStringBlocksMethod = ReflectUtil.getDeclaredMethod(AssetManager.class, "ensureStringBlocks", new Class[0]);
                    ensureStringBlocksMethod.invoke(newAssets);
                }

                Collection<WeakReference<Resources>> activeValues = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // getField with false as its last argument can return null; calling get on
                    // that null throws NullPointerException, which is what selects the
                    // mResourceReferences field instead.
                    try {
                        activeValues = ((ArrayMap<?, WeakReference<Resources>>) ReflectUtil.getField(ResourcesManager.class, "mActiveResources", false)
                            .get(resourcesManager)).values();
                    } catch (NullPointerException e) {
                        activeValues = ((Collection<WeakReference<Resources>>) ReflectUtil.getField(ResourcesManager.class, "mResourceReferences", true)
                            .get(resourcesManager));
                    }
                } else {
                    activeValues = ((HashMap<?, WeakReference<Resources>>) ReflectUtil.getField(ActivityThread.class, "mActiveResources", true)
                            .get(activityThread)).values();
                }

                Field assetsField = null;
                Field implField = null;

                // Each Resources still reachable through its weak reference gets newAssets;
                // cleared references are skipped.
                for (WeakReference<Resources> wr : activeValues) {
                    if (wr != null) {
                        Resources res = wr.get();
                        if (res != null) {
                            Log.d("iFlex.PluginUtil", "mergeResources: replace old mAssets in Resources:" + res.toString());
                            try {
                                assetsField = ReflectUtil.getField(Resources.class, "mAssets", false);
                                assetsField.set(res, newAssets);

                            } catch (NullPointerException e) {
                                // Reached when Resources has no mAssets field; the assets then
                                // live on its ResourcesImpl, whose own class or superclass holds
                                // mAssets.
                                implField = ReflectUtil.getField(Resources.class, "mResourcesImpl", true);
                                final ResourcesImpl impl = (ResourcesImpl) implField.get(res);

                                assetsField = ReflectUtil.getField(ResourcesImpl.class, "mAssets", false);
                                if (assetsField == null) {
                                    assetsField = ReflectUtil.getField(ResourcesImpl.class.getSuperclass(), "mAssets", true);
                                }

                                assetsField.set(impl, newAssets);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // keep the context's ResourcesImpl for refreshResourcesCache()
                                    if (res == ctx.getResources()) {
                                        sMergedResourcesImpl = impl;
                                    }
                                }
                            }

                            // Reapplies the current configuration so the Resources picks up the
                            // replaced assets. iFlex.setResources runs for every live Resources,
                            // so the last one iterated is the one kept.
                            res.updateConfiguration(res.getConfiguration(), res.getDisplayMetrics());
                            iFlex.setResources(res);
                        }
                    }
                }

                // Drains each TypedArray pool by acquiring until it returns null, so no pooled
                // TypedArray created before the swap is handed out again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    for (WeakReference<Resources> wr : activeValues) {
                        if (wr != null) {
                            Resources res = wr.get();
                            if (res != null) {
                                final Field mTypedArrayPoolField = Resources.class.getDeclaredField("mTypedArrayPool");
                                mTypedArrayPoolField.setAccessible(true);
                                final Pools.SynchronizedPool pool = (Pools.SynchronizedPool) mTypedArrayPoolField.get(res);
                                final Method acquireMethod = pool.getClass().getMethod("acquire");
                                acquireMethod.setAccessible(true);
                                while (acquireMethod.invoke(pool) != null)
                                    ;
                            }
                        }
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    final Field mResourceImplsField = ResourcesManager.class.getDeclaredField("mResourceImpls");
                    mResourceImplsField.setAccessible(true);
                    // The live map is kept, not a copy, so refreshResourcesCache edits
                    // ResourcesManager's own cache.
                    sResourcesImplCache = (ArrayMap<ResourcesKey, WeakReference<ResourcesImpl>>) mResourceImplsField.get(resourcesManager);
                }

                succ = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            Log.e("iFlex.PluginUtil", "mergeResources: addAssetPaths failed (all)");
        }

        return succ;
    }

    /**
     * ResourcesManager.mResourceImpls, read by {@code mergeResources(...)}.
     * See {@code refreshResourcesCache()}.
     */
    private static ArrayMap<ResourcesKey, WeakReference<ResourcesImpl>> sResourcesImplCache;
    /**
     * Held by a static strong reference, so the weak references that refreshResourcesCache creates
     * for it are not cleared while this field is set.
     */
    private static ResourcesImpl sMergedResourcesImpl;

    /**
     * Does nothing below API 24 or before mergeResources has stored both the cache map and the
     * merged impl.
     */
    public static void refreshResourcesCache() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }

        if (sResourcesImplCache == null || sMergedResourcesImpl == null) {
            return;
        }

        // replace null values with the new one
        for (ResourcesKey key : sResourcesImplCache.keySet()) {
            WeakReference<ResourcesImpl> wr = sResourcesImplCache.get(key);
            // Only entries whose referent has been collected are replaced; entries that still
            // point at a live ResourcesImpl are left as they are.
            if (wr != null && wr.get() == null) {
                Log.d("iFlex.PluginUtil", "refreshResourcesCache: A null ResourcesImpl in weakRef of ResourcesManager.mResourceImpls found, reset with sMergedResourcesImpl");
                sResourcesImplCache.put(key, new WeakReference(sMergedResourcesImpl));
            }
        }
    }


    /**
     * Replaces the array in arrayField with a new one of the same component type holding both
     * sets, with extraElements before or after the original.
     */
    private static void mergeArrayField(Object object, Field arrayField, Object[] extraElements, boolean atHead) {
        try {
            Object[] original = (Object[]) arrayField.get(object);
            // For example, with 3 original and 2 extra elements the new array has length 5; with
            // atHead the extras take indexes 0 and 1 and the originals take 2 to 4.
            Object[] combined = (Object[]) Array.newInstance(original.getClass().getComponentType(), original.length + extraElements.length);
            if (atHead) {
                System.arraycopy(extraElements, 0, combined, 0, extraElements.length);
                System.arraycopy(original, 0, combined, extraElements.length, original.length);
            } else {
                System.arraycopy(original, 0, combined, 0, original.length);
                System.arraycopy(extraElements, 0, combined, original.length, extraElements.length);
            }

            arrayField.set(object, combined);

        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Loads the class from its plugin's class loader on the UI thread, waiting for the result, and
     * creates an instance to test whether it extends AppCompatActivity. The one-element array lets
     * the Runnable pass its result out; any exception yields false.
     */
    public static boolean isAppCompatPluginActivity(final String className) {
        final boolean[] succ = {false};
        if (TextUtils.isEmpty(className)) {
            return succ[0];
        }
        MainThreadRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClassLoader pluginClassLoader = HookInstaller.getPluginForClass(className).getClassLoader();
                    Class<?> pluginClass = pluginClassLoader.loadClass(className);
                    succ[0] = pluginClass.newInstance() instanceof AppCompatActivity;
                } catch (Exception e) {
                    succ[0] = false;
                    e.printStackTrace();
                }
            }
        }, true);
        return succ[0];
    }

    /**
     * Returns the text after the leading '>' of the first such category in the set's iteration
     * order, for example ">com.example.Target" gives "com.example.Target", or null if there is
     * none.
     */
    public static String unwrapIntent(Intent hostIntent) {
        Log.d("iFlex.PluginUtil", "unwrapIntent...");
        if (hostIntent == null) {
            return null;
        }

        Set<String> categories = hostIntent.getCategories();
        if (categories != null) {
            for (String category : categories) {
                if (category.charAt(0) == '>') {
                    return category.substring(1);
                }
            }
        }

        return null;
    }

    /**
     * Loads plugins only when the component is handled by the plugin container and iFlex reports
     * nothing loaded yet, as happens when such a component starts in a fresh process.
     */
    public static void ensurePluginLoaded(boolean shouldHandleByPluginContainer) {
        Log.d("iFlex.PluginUtil", "ensurePluginLoaded...");
        boolean hasLoaded = true;
        if (shouldHandleByPluginContainer) {
            hasLoaded = iFlex.hasLoaded();
            Log.d("iFlex.PluginUtil", "ensurePluginLoaded: hasLoaded = " + hasLoaded);
            if (!hasLoaded) {
                Log.d("iFlex.PluginUtil", "ensurePluginLoaded: Launching a plugin component in a new process, load plugins for it.");
                iFlex.loadPlugin();
            }

        } else {
            Log.d("iFlex.PluginUtil", "ensurePluginLoaded: Launching a host component, ignore.");
        }
    }

    /**
     * Matches the process name exactly against the processes reported by ActivityManager.
     */
    public static boolean isProcessRunning(Context ctx, String targetProcessName){
        if(ctx==null||TextUtils.isEmpty(targetProcessName)){
            Log.e("iFlex.PluginUtil", "isProcessRunning: params null");
            return false;
        }
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();

        for(ActivityManager.RunningAppProcessInfo process:processes){
            if(targetProcessName.equals(process.processName)){
                return true;
            }
        }

        return false;
    }

    public static boolean isServiceProcessRunning() {
        // The name is the package name with ":service" appended, for example
        // "com.example.app:service".
        String processName = iFlex.getContext().getPackageName() + ":service";
        return isProcessRunning(iFlex.getContext(), processName);
    }

    // rethrows the original exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
