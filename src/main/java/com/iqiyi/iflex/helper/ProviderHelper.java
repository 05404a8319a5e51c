/*
 * Collects content-provider metadata from every loaded plugin and has the framework's
 * ActivityThread install those providers, one plugin context at a time. installProviders first
 * runs preLoadProviders to fill the shared providers map, keyed by each plugin's Context, and then
 * calls the hidden installContentProviders method reflectively for each entry. A static flag lets
 * the install run at most once.
 */
package com.iqiyi.iflex.helper;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageParser;
import android.content.pm.ProviderInfo;
import android.util.Log;

import com.iqiyi.iflex.LoadedPlugin;
import com.iqiyi.iflex.iFlex;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @hide
 */
public class ProviderHelper {

    /**
     * Filled by preLoadProviders. A plugin that declares no providers gets no entry.
     */
    public static ConcurrentHashMap<Context, List<ProviderInfo>> providers = new ConcurrentHashMap<>();

    private static boolean installed = false;

    public static void installProviders(){
        if(installed){
            Log.e("ProviderHelper", "installProviders: has installed already");
            return;
        }
        preLoadProviders();
        //执行 installContentProviders 安装 Providers
        Log.d("ProviderHelper", "installProviders: " + providers);
        // keySet() is called through AbstractMap so it returns a plain Set
        Iterator<Context> iterator = ((AbstractMap<Context, List<ProviderInfo>>) providers).keySet().iterator();
        while (iterator.hasNext()){
            Context context = iterator.next();
            // installContentProviders is looked up on ActivityThread with the exact (Context,
            // List) parameter types and is called on the current process's ActivityThread
            // instance.
            ReflectUtil.invokeMethodWithTypes(ActivityThread.class,
                    "installContentProviders",
                    ActivityThread.currentActivityThread(),new Class[]{Context.class,List.class},
                    new Object[]{context,providers.get(context)});
        }
        // Set even when preLoadProviders found no plugins and the map stayed empty, so a later
        // call made after plugins load does nothing.
        installed = true;
    }

    private static void preLoadProviders(){
        Log.d("ProviderHelper", "preLoadProvider...");
        Collection<LoadedPlugin> pluginApks = iFlex.getLoadedPlugins();
        if (pluginApks == null){
            Log.e("ProviderHelper", "preLoadProvider: pluginApks null");
            return;
        }
        for (LoadedPlugin plugin : pluginApks) {
            PackageParser.Package packageInfo = plugin.getPackage();
            List<ProviderInfo> tempProviders = new ArrayList();
            for (PackageParser.Provider provider : packageInfo.providers){
                tempProviders.add(provider.info);
            }
            if (tempProviders.size() > 0) {
                providers.put(plugin.getPluginContext(), tempProviders);
            }
        }
    }
}
