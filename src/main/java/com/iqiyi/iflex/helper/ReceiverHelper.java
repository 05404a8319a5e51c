/*
 * Registers the broadcast receivers that plugins declare in their manifests, at run time. For each
 * loaded plugin it records every receiver class name against its plugin in receiverPlugins. It
 * skips classes that the host's PackageManager already knows under the host package name. Any
 * other class is loaded with the plugin's ClassLoader, created through MainThreadRunner, and
 * registered on the given Context once per intent filter. getReceiverPlugin later maps a receiver
 * class name back to its plugin.
 */
package com.iqiyi.iflex.helper;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.util.ArrayMap;
import android.util.Log;

import com.iqiyi.iflex.LoadedPlugin;
import com.iqiyi.iflex.iFlex;

import java.util.Collection;
import java.util.Map;

/**
 * @hide
 */
public final class ReceiverHelper {
    /**
     * Created lazily on the first plugin that declares receivers. If no plugin declares any, it
     * stays null and getReceiverPlugin returns null.
     */
    private static Map<String, LoadedPlugin> receiverPlugins;
    /**
     * Final box that lets the anonymous Runnable pass the new receiver out, since the Runnable
     * cannot assign a local variable.
     */
    static class ReceiverHolder {
        public BroadcastReceiver receiver;
    }

    public static boolean registered = false;

    public static void registerReceivers(final Context context){
        Log.d("ReceiverHelper", "registerReceiver: isRegisted = " + registered);
        if( registered || context == null ){
            Log.e("ReceiverHelper", "registerReceiver: registered already or context null");
            return;
        }
        Collection<LoadedPlugin> pluginApks = iFlex.getLoadedPlugins();
        if (pluginApks == null){
            Log.e("ReceiverHelper", "registerReceiver: pluginApks null");
            return;
        }
        String packageName = iFlex.getContext().getPackageName();
        for (LoadedPlugin plugin : pluginApks) {
            final ClassLoader classLoader = plugin.getClassLoader();
            PackageParser.Package packageInfo = plugin.getPackage();
            if (packageInfo.receivers != null && packageInfo.receivers.size() > 0) {
                if (receiverPlugins == null){
                    receiverPlugins = new ArrayMap<>();
                }
                for (PackageParser.Activity activity : packageInfo.receivers){
                    String className = activity.getComponentName().getClassName();
                    // Recorded before the host check, so classes the host also declares still map
                    // to this plugin.
                    receiverPlugins.put(className,plugin);
                    ActivityInfo receiverInfo = null;
                    try{
                        // A NameNotFoundException leaves receiverInfo null, meaning the host does
                        // not declare this class and the plugin's copy must be registered.
                        receiverInfo = iFlex.getContext().getPackageManager().getReceiverInfo(new ComponentName(packageName, className), PackageManager.MATCH_ALL);
                    }catch(PackageManager.NameNotFoundException e){
                        //ignore
                    }
                    if (receiverInfo != null) {
                        Log.d("ReceiverHelper", "registerReceiver: Receiver has registered in host, ignore: " + receiverInfo.toString());
                        continue;
                    }
                    final Class<?> receiverClass;
                    try {
                        receiverClass = classLoader.loadClass(className);
                    } catch (ClassNotFoundException e) {
                        // Rethrown unchecked. This stops registration for the remaining receivers
                        // and plugins and leaves registered unchanged.
                        throw sneakyThrow(e);
                    }
                    final ReceiverHolder holder = new ReceiverHolder();
                    MainThreadRunner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                holder.receiver = (BroadcastReceiver) receiverClass.newInstance();
                            } catch (InstantiationException | IllegalAccessException e) {
                                Log.e("ReceiverHelper", "registerReceiver: error: failed to newInstance receiverClass: " +receiverClass.getName(),e);
                            }
                        }
                    }, true);
                    for (PackageParser.ActivityIntentInfo intentInfo : activity.intents){
                        context.registerReceiver(holder.receiver,intentInfo);
                        Log.d("ReceiverHelper", "registerReceiver: receiver : " + receiverClass.getName() + ", intentFilter :" + intentInfo);
                    }
                    // Set only after a receiver is actually registered. If every receiver is
                    // skipped because the host declares it, the flag stays false and a later call
                    // scans again.
                    registered = true;
                }
            }
        }
    }

    public static LoadedPlugin getReceiverPlugin(String className){
        return receiverPlugins==null ? null : receiverPlugins.get(className);
    }

    // throws a checked exception without declaring it
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
        throw (E) t;
    }
}
