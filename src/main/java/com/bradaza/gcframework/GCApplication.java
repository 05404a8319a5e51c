/*
 * Loads a listener class named in the global channel config by reflection as soon as the base
 * context attaches. It then relays creation, configuration changes, low memory and trim-memory
 * calls to that listener. GCUtils.init runs before the config is read. Any exception while loading
 * or attaching leaves the listener null, and every relay below checks for null before calling it.
 */
package com.bradaza.gcframework;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.listener.IApplicationListener;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.GCUtils;
import com.google.gson.JsonObject;

/**
 * Application of the SDK: it makes the channel's IApplicationListener, named by the
 * channelApplication setting of the init properties, and forwards its lifecycle to it. Without
 * that setting or class the application runs without a listener.
 */
public class GCApplication extends Application {

    private IApplicationListener channelApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        GCUtils.init(this);
        JsonObject config = GCGlobalConfig.getInstance().getChannelConfig();
        try {
            // newInstance needs a public no-arg constructor. If the key is absent, Gson's get
            // returns null and getAsString throws; the catch below handles that the same way as a
            // missing class.
            channelApplication = (IApplicationListener) Class.forName(config.get("channelApplication").getAsString()).newInstance();
            channelApplication.onProxyAttachBaseContext(this, base);
        } catch (Exception e) {
            // Also cleared when onProxyAttachBaseContext itself throws, so a half-attached
            // listener gets no later calls.
            channelApplication = null;
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (channelApplication != null) {
            JsonObject config = GCGlobalConfig.getInstance().getChannelConfig();
            // channelList is passed as a string, or as null when the config has no such key.
            channelApplication.onProxyCreate(this, getApplicationContext(), config.has("channelList") ? config.get("channelList").getAsString() : null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (channelApplication != null) {
            channelApplication.onProxyConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (channelApplication != null) {
            channelApplication.onProxyOnLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (channelApplication != null) {
            channelApplication.onProxyOnTrimMemory(level);
        }
    }
}
