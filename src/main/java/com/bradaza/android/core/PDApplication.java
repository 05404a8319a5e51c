/*
 * Application entry point. After the framework's own setup it reads the SDK channel id and
 * registers crash reporting tagged with that channel. MultiDex is installed in attachBaseContext
 * so that secondary dex files are loadable before onCreate runs.
 */
package com.bradaza.android.core;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.Toast;

import com.bradaza.gcframework.GCApplication;
import com.bradaza.gcframework.GcFramework;
import com.tencent.bugly.crashreport.CrashReport;

public class PDApplication extends GCApplication {
    private final String TAG = "#PDApplication";
    @Override
    public void onCreate()
    {
        super.onCreate();
        String channelId = GcFramework.getInstance().sdkGetChannelId();
        // A null or empty channel falls back to a fixed placeholder id and shows a short warning
        // toast.
        if (channelId == null || TextUtils.isEmpty(channelId)) {
            channelId = "999999";
            Toast.makeText(this, "SDK渠道号非法！", Toast.LENGTH_SHORT).show();
        }
        new StringBuilder().append("channelId: ").append(channelId).append("this: ").append(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        CrashReport.setAppChannel(getApplicationContext(), channelId);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    public void customAppMethod(){}
    protected void initSingletons(){}
}
