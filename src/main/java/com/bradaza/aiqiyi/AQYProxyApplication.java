/*
 * Forwards each lifecycle callback received through IApplicationListener to the matching base
 * Application method. During base-context attachment it also hands the application to the iQiyi
 * GamePlatform singleton.
 */
package com.bradaza.aiqiyi;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.bradaza.gcframework.listener.IApplicationListener;
import com.iqiyi.sdk.platform.GamePlatform;

public class AQYProxyApplication extends Application implements IApplicationListener
{

    public AQYProxyApplication()
    {

    }

    @Override
    public void onProxyCreate(Application application, Context context, String agent)
    {
        super.onCreate();
    }

    @Override
    public void onProxyAttachBaseContext(Application application, Context base)
    {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, so the base context is already in place when the
        // platform receives the application.
        GamePlatform.getInstance().initApplication(application);
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onProxyOnLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    public void onProxyOnTrimMemory(int level)
    {
        super.onTrimMemory(level);
    }
}
