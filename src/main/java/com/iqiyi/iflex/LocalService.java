/*
 * Receives commands encoded in its start intent and forwards them to iFlex's service manager, so
 * that plugin services run through this host-declared service. Each start intent carries an int
 * command and a parcelable target intent that names the plugin component.
 */
package com.iqiyi.iflex;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class LocalService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LoadedPlugin loadedPlugin = null;
        ComponentName componentName = null;
        // Without a command extra, or with a command of zero or below, nothing is forwarded, but
        // START_STICKY is still returned.
        if (intent != null && intent.hasExtra("command")) {
            Intent target = intent.getParcelableExtra("target");
            int command = intent.getIntExtra("command", 0);
            if (command > 0) {
                if (target != null) {
                    componentName = target.getComponent();
                    loadedPlugin = iFlex.getLoadedPlugin(componentName);
                    if (loadedPlugin != null) {
                        // Setting the extras class loader before the target's extras are read lets
                        // Parcelable classes defined in the plugin be unmarshalled.
                        target.setExtrasClassLoader(loadedPlugin.getClassLoader());
                    }
                }
                // forward the command to the plugin service manager
                switch (command) {
                    // Commands 1 to 4 map to start, stop, bind and unbind, and other positive
                    // values are ignored. Bind also receives the outer intent, and unbind receives
                    // only that intent.
                    case 1:
                        iFlex.getServiceManager().startService(componentName, target, loadedPlugin);
                        break;
                    case 2:
                        iFlex.getServiceManager().stopService(componentName);
                        break;
                    case 3:
                        iFlex.getServiceManager().bindService(componentName, intent, target, loadedPlugin);
                        break;
                    case 4:
                        iFlex.getServiceManager().unbindService(intent);
                        break;
                }
            }
        }
        return Service.START_STICKY;
    }
}
