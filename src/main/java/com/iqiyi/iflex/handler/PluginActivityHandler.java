/*
 * Intercepts messages on the framework's main-thread handler so that plugin activities and
 * receivers can run behind stub components. handleMessage routes each message by msg.what.
 * Activity launch records get their ActivityInfo swapped for the plugin's. Receiver records get
 * the plugin's loaded APK registered in ActivityThread's mPackages. Configuration messages are
 * checked against the plugin manifest's configChanges. Plugin data comes from HookInstaller's
 * static activityInfos map, keyed by the plugin class name that FrameworkUtils.unwrapIntent
 * extracts from an intent, and the configuration check only runs once updateConfiguration has
 * stored a configuration.
 */
package com.iqiyi.iflex.handler;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.iqiyi.iflex.LoadedPlugin;
import com.iqiyi.iflex.helper.FrameworkUtils;
import com.iqiyi.iflex.helper.ReceiverHelper;
import com.iqiyi.iflex.helper.ReflectUtil;
import com.iqiyi.iflex.iFlex;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class PluginActivityHandler implements Handler.Callback{
    /**
     * Looked up once and cached across instances; if the reflective lookup throws, it stays null
     * and the lookup is retried on the next call.
     */
    private static Field activityCallbacksField = null;

    /**
     * Static and overwritten on every handleConfigurationChange call, so it reflects the most
     * recent lookup.
     */
    private static Object activityThread;
    /**
     * Set only by updateConfiguration; while it is still null, handleConfigurationChange skips the
     * diff and never recreates an activity.
     */
    private Configuration lastConfiguration;
    @Override
    public boolean handleMessage(Message msg) {

        Log.d("iFlex.Handler", "handleMessage: msg.what = " + msg.what);

        // Only five codes are acted on; every other code reaches the final return false, so the
        // Handler still runs its own handleMessage afterwards.
        switch (msg.what){
            case 100: {
                redirectActivity(msg);
                break;
            }
            case 125:{
                // The only case whose result is passed back; returning true stops the framework
                // from processing the message itself after the activity has been recreated.
                return handleConfigurationChange(msg);
            }
            case 118: {
                updateConfiguration(msg);
                break;
            }
            case 113: {
                handleReceiver(msg);
                break;
            }
            case 159: {
                redirectActivityForP(msg);
                break;
            }
            default: {

            }
        }

        return false;
    }

    interface ActivityInfoCallback{
        void onActivityInfo(ActivityInfo ai);
    }

    /**
     * Invokes the callback only for plugin intents when the map exists, and it may pass null if
     * the class has no entry; non-plugin intents never reach the callback.
     */
    static void resolvePluginIntent(Intent intent, ActivityInfoCallback callback) {
        if(intent == null){
            return;
        }

        String pluginClz = FrameworkUtils.unwrapIntent(intent);
        boolean pluginLoaded = iFlex.hasLoaded();
        if(pluginClz == null){
            // Not plugin intent.
            if(!pluginLoaded){
                // Not loaded plugin.
                if(intent.hasCategory(Intent.CATEGORY_LAUNCHER)){
                    // This is app launch action.
                }
            }
        } else {
            // This is plugin Intent.
            if(HookInstaller.activityInfos != null) {
                callback.onActivityInfo(HookInstaller.activityInfos.get(pluginClz));
            }
        }
    }


    //add for receiver
    private void handleReceiver(Message msg) {
        Log.d("iFlex.Handler", "handleReceiverMessage...");

        Object obj = msg.obj;
        // The record's info name is treated as the receiver's class name and used to find the
        // owning plugin.
        ActivityInfo info = ReflectUtil.getFieldValueQuietly(obj, obj.getClass(), "info", true);
        String pluginClz = info.name;

        LoadedPlugin plugin = ReceiverHelper.getReceiverPlugin(pluginClz);

        if(plugin != null){
            ArrayMap mPackages = ReflectUtil.getFieldValueQuietly(
                    ActivityThread.currentActivityThread(), ActivityThread.class, "mPackages", true);

            String pluginPkgName = plugin.getPackageName();
            // Inserts only when the package is absent, so an existing entry is never replaced; the
            // value is a WeakReference, so the entry can be cleared once nothing else holds the
            // LoadedApk.
            if(!mPackages.containsKey(pluginPkgName)) {
                mPackages.put(pluginPkgName, new WeakReference<>(plugin.getLoadedApk()));

                Log.d("iFlex.Handler", "handleReceiverMessage: set plugin's loadedApk into mPackages: " + mPackages);
            }
        }
    }
    private void redirectActivityForP(Message msg) {
        Log.d("iFlex.Handler", "redirectActivityForP: Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //android 9
            return;
        }
        Object obj = msg.obj;

        // The field handle is cached in the static above, so the reflective lookup happens only
        // once while it succeeds.
        if (activityCallbacksField == null) {
            try {
                activityCallbacksField = ReflectUtil.getDeclaredField(obj.getClass(), "mActivityCallbacks");
            } catch (Exception e) {
                Log.d("iFlex.Handler", "redirectActivityForP, e = " + e);
                e.printStackTrace();
            }
        }
        List mActivityCallbacks = ReflectUtil.readField(activityCallbacksField, obj);

        if (mActivityCallbacks == null) {
            return;
        }
        // The loop stops at the first window-visibility item, at an item without an intent, or at
        // an intent that does not unwrap to a plugin class; otherwise it tags the intent and moves
        // on to the next item.
        for (Object item : mActivityCallbacks) {
            if ("class android.app.servertransaction.WindowVisibilityItem".equals(item.getClass().toString())) {
                Log.d("iFlex.Handler", "redirectActivityForP: item is not Activity");
                return;
            }
            Intent intent = ReflectUtil.getFieldValueQuietly(item,item.getClass(),"mIntent",true);
            if (intent == null) {
                return;
            }
            String host = "ComponentInfo{com.iqiyi.iflex.host/com.iqiyi.iflex.core.StandardRemote$0}";
            // When the intent targets the fixed host stub component, the plugin is loaded before
            // the intent is unwrapped.
            if (host.equals(intent.getComponent().toString())) {
                FrameworkUtils.ensurePluginLoaded(true);
            }

            String name = FrameworkUtils.unwrapIntent(intent);
            if (TextUtils.isEmpty(name)) {
                return;
            }
            intent.putExtra("iflex_intent_key_register_in_plugin_only", true);

            ActivityInfo ai = null;
            if (HookInstaller.activityInfos == null) {
                continue;
            }

            ai = HookInstaller.activityInfos.get(name);
        }
    }

    private void redirectActivity(Message msg) {
        Log.d("iFlex.Handler", "redirectActivity...");

        Object obj = msg.obj;
        Intent intent = ReflectUtil.getFieldValueQuietly(obj, obj.getClass(), "intent", true);

        String pluginClz = FrameworkUtils.unwrapIntent(intent);
        // Launches whose intent does not unwrap to a plugin class are left untouched for the
        // framework.
        if(TextUtils.isEmpty(pluginClz)){
            return;
        }

        Log.d("iFlex.Handler", "redirectActivity: -> plugin {" + pluginClz + "}");

        if(HookInstaller.getPlugin(pluginClz) != null) {
            // Lets Parcelable extras defined by the plugin be unmarshalled with the plugin's own
            // class loader.
            intent.setExtrasClassLoader(HookInstaller.getPlugin(pluginClz).getClassLoader());
        }
        intent.putExtra("iflex_intent_key_register_in_plugin_only", true);

        // Loading happens before activityInfos is read, so the map is populated if this launch is
        // the first to need the plugin.
        FrameworkUtils.ensurePluginLoaded(true);

        ActivityInfo ai = null;
        if(HookInstaller.activityInfos == null) {
            Log.e("iFlex.Handler", "redirectActivity: No plugin activities loaded!");
        } else {
            ai = HookInstaller.activityInfos.get(pluginClz);
        }

        if(ai == null){
            //No exist ActivityInfo? Gen and use a default!
            Log.w("iFlex.Handler", "redirectActivity: Get null plugin ActivityInfo, it must be something wrong!");
            // The fallback keeps the stub's attributes and renames it, so the launch still
            // proceeds without a manifest entry.
            ai = createDefaultActivityInfo(obj, pluginClz);
        }

        boolean isPluginAppcompat = FrameworkUtils.isAppCompatPluginActivity(pluginClz);
        if(isPluginAppcompat){
            // For AppCompatActivity, use the current stub activity's theme
            Log.d("iFlex.Handler", "redirectActivity: setup Theme.AppCompat for AppCompatActivity: " + ai.name);

            // This still reads the stub's info, because activityInfo is only overwritten further
            // down; moving the write earlier would read the plugin info back instead.
            ActivityInfo hostAi = ReflectUtil.getFieldValueQuietly(obj, obj.getClass(), "activityInfo", true);
            if(hostAi != null) {
                int theme = hostAi.getThemeResource();
                int oldTheme = ai.getThemeResource();
                // getThemeResource falls back to the application theme, so 0 means no theme at
                // all; in that case the plugin's own theme is kept.
                if (theme != 0) {
                    ai.theme = theme;
                    Log.d("iFlex.Handler", "redirectActivity: resolve theme of " + "AppCompatActivity: old theme: 0x"
                            + Integer.toHexString(oldTheme) + ", apply stub activity theme: 0x" + Integer.toHexString(theme));
                }
            }
        }

        // Because handleMessage then returns false, the framework launches using this replaced
        // info, which names the plugin class.
        ReflectUtil.setFieldValue(obj, obj.getClass(), "activityInfo", ai);
        HookInstaller.onActivityRedirected();
    }

    static ActivityInfo createDefaultActivityInfo(Object activityClientRecord, String pluginClassName) {
        Log.w("iFlex.Handler", "Generating a default ActivityInfo for plugin activity: " + pluginClassName);
        if(activityClientRecord == null || TextUtils.isEmpty(pluginClassName)) return null;

        ActivityInfo hostAi = ReflectUtil.getFieldValueQuietly(activityClientRecord,
                activityClientRecord.getClass(), "activityInfo", true);
        // A copy of the stub's info, so process, flags and launch mode stay the stub's; only name
        // and targetActivity point at the plugin class.
        ActivityInfo ai = new ActivityInfo(hostAi);
        ai.name = pluginClassName;
        ai.targetActivity = pluginClassName;

        return ai;
    }

    private void updateConfiguration(Message msg) {
        // Kept for the next configuration message, where it is diffed against the activity's
        // current configuration.
        this.lastConfiguration = (Configuration) msg.obj;
    }

    @SuppressWarnings("unchecked")
    private boolean handleConfigurationChange(Message msg) {
        try {
            activityThread = FrameworkUtils.getActivityThread();
            Map<Object, Object> activities = ReflectUtil.getFieldValue(
                    activityThread, activityThread.getClass(), "mActivities");
            Object activityToken = msg.obj;
            // msg.obj is either the token itself or an object carrying it in activityToken; both
            // are normalised to the key used in mActivities.
            if (!(activityToken instanceof IBinder)) {
                activityToken = ReflectUtil.getFieldValue(activityToken,
                        activityToken.getClass(), "activityToken");
            }
            Object activityRecord = activities.get(activityToken);
            String targetClz = FrameworkUtils.unwrapIntent(FrameworkUtils.getIntent(activityRecord));
            if(targetClz == null){
                // If this is not a plugin activity, ignore it
                return false;
            }

            Activity activity = ReflectUtil.getFieldValue(activityRecord, activityRecord.getClass(), "activity");
            Configuration oldConfig = ReflectUtil.getFieldValue(activity, Activity.class, "mCurrentConfig");
            if(lastConfiguration != null){
                // diff for manifest static configChanges:
                int configDiff = oldConfig.diff(lastConfiguration);
                if(configDiff != 0){
                    // Now check the plugin activity configChanges:
                    int manifestConfigChanges = HookInstaller.activityInfos.get(targetClz).configChanges;
                    // Recreation happens when any changed bit is not declared in configChanges;
                    // with configDiff 0x84 and configChanges 0x80, ~0x80 & 0x84 gives 0x4, which
                    // is non-zero, so the activity is recreated.
                    if((~manifestConfigChanges & configDiff) != 0){
                        // Manifest doesn't contain all of these configChanges, so re-create Activity to handle the configuration
                        return FrameworkUtils.recreateActivity(activity, activityThread, activityToken);
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection failure is swallowed and falls through to return false, leaving the
            // message to the framework.
            e.printStackTrace();
        }
        return false;
    }
}
