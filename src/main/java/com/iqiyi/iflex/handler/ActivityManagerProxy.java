/*
 * Intercepts every call on the process's activity manager through a dynamic proxy. invoke turns
 * the method name into a command code, picks the first Intent and the first binder-backed
 * argument, and asks iFlex to resolve the intent. When it resolves, invoke rewrites the intent to
 * the resolved component and hands it to toLocalService in place of the system call. An unbind
 * whose connection the service manager already holds also goes local. All other calls, and all
 * calls while iFlex has no context, reach the wrapped manager, or get a zero-like default when
 * there is none.
 */
package com.iqiyi.iflex.handler;

import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.iqiyi.iflex.LocalService;
import com.iqiyi.iflex.helper.FrameworkUtils;
import com.iqiyi.iflex.iFlex;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stands in front of the process's IActivityManager. Start, stop, bind and unbind of a service that
 * a loaded plugin declares go to LocalService (extras "command" 1-4 and the intent as "target", the
 * client connection's binder under IFLEX_BUNDLE_KEY_SERVICE_CONNECTION); every other call goes to
 * the original, which may be null.
 */
public class ActivityManagerProxy implements InvocationHandler {
    private static final String TAG = "iFlex.AMProxy";
    /**
     * The wrapped manager; when it is null, calls that are not handled locally return the defaults
     * built in invoke.
     */
    private final IActivityManager original;

    private ActivityManagerProxy(IActivityManager original) {
        this.original = original;
    }

    /**
     * Every interface call on the returned object lands in invoke of a fresh handler holding
     * original.
     */
    public static IActivityManager wrap(IActivityManager original) {
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class[]{IActivityManager.class}, new ActivityManagerProxy(original));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        // Object methods such as equals, hashCode and toString run on the handler itself, so they
        // never need a non-null original.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        // Matching is by name only. For example "bindService" and "bindIsolatedService" both start
        // with "bind" and contain "Service", so both give 3. "unbindService" does not start with
        // "bind", so it falls through to 4.
        int command = "startService".equals(name) ? 1 : "stopService".equals(name) ? 2
                : name.startsWith("bind") && name.contains("Service") ? 3
                : "unbindService".equals(name) ? 4 : 0;
        if (command > 0 && iFlex.getContext() != null) {
            Intent intent = null;
            IBinder connection = null;
            // Only the first Intent and the first interface argument are kept. The application
            // thread is skipped because it is also an IInterface and would otherwise be taken as
            // the client connection.
            for (Object arg : args) {
                if (arg instanceof Intent && intent == null) {
                    intent = (Intent) arg;
                } else if (arg instanceof IInterface && connection == null && !(arg instanceof android.app.IApplicationThread)) {
                    connection = ((IInterface) arg).asBinder();
                }
            }
            // A null ResolveInfo means the intent names no service iFlex knows, and the call goes
            // on to the unbind check or to the original.
            ResolveInfo info = intent == null ? null : iFlex.resolveService(intent, 0);
            if (info != null) {
                Intent target = new Intent(intent).setComponent(
                        new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
                toLocalService(command, target, connection);
                // The result is shaped like the system's. startService gets the new ComponentName,
                // a method returning boolean gets true, and any other gets the boxed int 1, for
                // example a bindService declared to return int.
                return command == 1 ? target.getComponent() : method.getReturnType() == boolean.class ? (Object) true : 1;
            }
            // An unbind carries no intent, so it is recognised by its connection binder alone, and
            // only when the service manager already holds that connection.
            if (command == 4 && connection != null && iFlex.getServiceManager() != null
                    && iFlex.getServiceManager().hasConnection(connection)) {
                toLocalService(command, null, connection);
                return true;
            }
        }
        // A proxy must not return null for a primitive return type, since that throws
        // NullPointerException, so boolean, int and long get false, 0 and 0L.
        if (original == null) {
            Class<?> type = method.getReturnType();
            return type == boolean.class ? (Object) false : type == int.class ? (Object) 0
                    : type == long.class ? (Object) 0L : null;
        }
        try {
            return method.invoke(original, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so callers see the exception the manager itself
            // threw.
            throw e.getCause();
        }
    }

    private static void toLocalService(int command, Intent target, IBinder connection) {
        Log.d(TAG, "service command " + command + " -> LocalService: " + target);
        // Builds an explicit intent to LocalService in the iFlex context; invoke only gets here
        // after checking that this context is non-null.
        Intent local = new Intent(iFlex.getContext(), LocalService.class);
        local.putExtra("command", command);
        if (target != null) {
            local.putExtra("target", target);
        }
        if (connection != null) {
            // The connection travels as a binder inside a Bundle that is merged into the intent's
            // extras.
            Bundle extras = new Bundle();
            FrameworkUtils.putBinder(extras, "IFLEX_BUNDLE_KEY_SERVICE_CONNECTION", connection);
            local.putExtras(extras);
        }
        iFlex.getContext().startService(local);
    }
}
