/*
 * Keeps a map from activity class name to the ActivityInfo of a plugin activity, and sets
 * PluginActivityHandler as the callback of the ActivityThread's message handler. prepare creates
 * the map lazily. registerActivityInfos calls prepare itself, so registration works whether it
 * comes before or after the hook. getPluginForClass goes from a class name to its ActivityInfo,
 * then to the package's loaded plugin, then to that plugin's context, and returns null at any
 * missing link.
 */
package com.iqiyi.iflex.handler;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.util.Log;

import com.iqiyi.iflex.LoadedPlugin;
import com.iqiyi.iflex.helper.ReflectUtil;
import com.iqiyi.iflex.iFlex;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Installs iFlex's hooks into the ActivityThread (PluginActivityHandler as the callback of its
 * handler mH) and keeps the registry of plugin activities, keyed by class name.
 */
public class HookInstaller {
    private static final String TAG = "iFlex.HookInstaller";

    /**
     * Concurrent because lookups may run while registration adds entries; it stays null until
     * prepare runs.
     */
    public static Map<String, ActivityInfo> activityInfos;
    /**
     * Stored even when null; getInstrumentation then falls back to the current ActivityThread.
     */
    private static ActivityThread activityThread;

    public static void prepare() {
        if (activityInfos == null) {
            activityInfos = new ConcurrentHashMap<>();
        }
    }

    public static void hookActivityThread(ActivityThread thread) {
        activityThread = thread;
        if (thread == null) {
            Log.e(TAG, "hookActivityThread: no ActivityThread");
            return;
        }
        try {
            // Reads the handler mH and sets its Handler.mCallback by reflection. A failure is only
            // logged, and messages are then handled without the plugin callback.
            Handler mH = ReflectUtil.getFieldValue(thread, ActivityThread.class, "mH");
            ReflectUtil.setFieldValue(mH, Handler.class, "mCallback", new PluginActivityHandler());
        } catch (Exception e) {
            Log.e(TAG, "hookActivityThread: mH hook failed", e);
        }
    }

    public static void registerActivityInfos(HashMap<String, ActivityInfo> infos) {
        prepare();
        // Entries with a null key or value are skipped, because ConcurrentHashMap rejects nulls. A
        // class registered again replaces its earlier ActivityInfo.
        for (Map.Entry<String, ActivityInfo> e : infos.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                activityInfos.put(e.getKey(), e.getValue());
            }
        }
    }

    public static Instrumentation getInstrumentation() {
        // Uses the thread passed to hookActivityThread when there is one.
        ActivityThread thread = activityThread != null ? activityThread : ActivityThread.currentActivityThread();
        return thread.getInstrumentation();
    }

    /** The plugin context (its class loader is the plugin's) of the plugin that declares the activity class. */
    public static Context getPluginForClass(String className) {
        ActivityInfo ai = activityInfos == null || className == null ? null : activityInfos.get(className);
        LoadedPlugin plugin = ai == null ? null : iFlex.getLoadedPlugin(ai.packageName);
        return plugin == null ? null : plugin.getPluginContext();
    }

    public static Context getPlugin(String className) {
        return getPluginForClass(className);
    }

    public static void onActivityRedirected() {
        Log.d(TAG, "onActivityRedirected");
    }
}
