/*
 * Runs plugin Service objects inside the host process without registering them with the system. It
 * loads each service class through the plugin's class loader, attaches it to the current activity
 * thread by reflection, and calls onCreate, onStartCommand, onBind, onUnbind and onDestroy itself.
 * One ServiceRecord is kept per ComponentName, along with a start counter. Bindings are tracked
 * twice: as client binder to component in serviceConnections, and as a client list in each
 * record's IntentBindRecord; the add and remove paths keep both in step. A service is destroyed
 * only once it is neither started nor bound, and createService must run before
 * addServiceConnection, which throws otherwise.
 */
package com.iqiyi.iflex;

import android.app.ActivityThread;
import android.app.Application;
import android.app.IActivityManager;
import android.app.IApplicationThread;
import android.app.IServiceConnection;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.iqiyi.iflex.helper.FrameworkUtils;
import com.iqiyi.iflex.helper.ReflectUtil;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ServiceManager {
    /**
     * One record per service component; a hit means the instance exists and onCreate has returned,
     * because attachService stores the record only after calling onCreate.
     */
    private ArrayMap<ComponentName, ServiceRecord> serviceRecords = new ArrayMap<>();
    /**
     * Start ids for onStartCommand, one counter per record. The counter is created at 0 in
     * putRecord and dropped in removeRecord, so a service that is destroyed and recreated counts
     * from 0 again.
     */
    private ArrayMap<ServiceRecord, AtomicInteger> startCounts = new ArrayMap<>();

    /**
     * Client binder -> (ComponentName -> IntentBindRecord)
     */
    private final ArrayMap<IBinder, ArrayMap<ComponentName, IntentBindRecord>> serviceConnections
            = new ArrayMap<IBinder, ArrayMap<ComponentName, IntentBindRecord>>();

    /**
     * Returns false for null, so an unbind whose extras carry no connection binder does nothing.
     */
    public boolean hasConnection(IBinder clientBinder) {
        if (clientBinder == null) {
            return false;
        }
        return serviceConnections.containsKey(clientBinder);
    }

    /**
     * Reuses the live record for the component or creates the service; marking it started keeps
     * destroyService from tearing it down while only bindings are released.
     */
    void startService(ComponentName component, Intent targetIntent, LoadedPlugin pluginApk) {
        ServiceRecord serviceRecord = createService(pluginApk, component);
        if (serviceRecord != null) {
            if (!serviceRecord.getStarted()) {
                serviceRecord.setStarted(true);
            }

            // getAndIncrement hands out the old value, so the first start passes startId 0, the
            // next 1, and so on; flags are always 0 here.
            serviceRecord.service.onStartCommand(
                    targetIntent, 0, startCounts.get(serviceRecord).getAndIncrement());
        }
    }

    /**
     * Clears the started flag and tries to destroy; if clients are still bound, destroyService
     * returns early and the instance lives on until the last unbind.
     */
    void stopService(ComponentName component) {
        ServiceRecord serviceRecord = serviceRecords.get(component);
        if (serviceRecord == null) {
            Log.e("iFlex.ServiceManager", "handleStopService: error: " + component + " not found.");
            return;
        }
        if (serviceRecord.getStarted()) {
            serviceRecord.setStarted(false);
        }
        destroyService(serviceRecord);
    }

    /**
     * The client's connection binder is read from the proxy intent's extras, while the target
     * intent is what onBind and the bind record see.
     */
    void bindService(ComponentName component, Intent proxyIntent, Intent targetIntent, LoadedPlugin pluginApk) {
        ServiceRecord serviceRecord = createService(pluginApk, component);
        if (serviceRecord != null) {
            Bundle pluginExtras = proxyIntent.getExtras();
            bindRecord(serviceRecord, targetIntent, pluginExtras, component);
        }
    }

    /**
     * Here the connection binder is read from the target intent's extras, and every component that
     * binder was connected to is released at once.
     */
    void unbindService(Intent targetIntent) {
        final Bundle bundle = targetIntent.getExtras();
        IBinder clientBinder = FrameworkUtils.getBinder(bundle, "IFLEX_BUNDLE_KEY_SERVICE_CONNECTION");
        if (hasConnection(clientBinder)) {
            removeServiceConnection(clientBinder);
        }
    }

    /**
     * Both maps are updated under the serviceRecords lock so that a record and its start counter
     * are added together.
     */
    private void putRecord(ComponentName component, ServiceRecord serviceRecord) {
        synchronized (serviceRecords) {
            serviceRecords.put(component, serviceRecord);
            startCounts.put(serviceRecord, new AtomicInteger(0));
        }
    }

    /**
     * Returns the removed record, or null if the component had none.
     */
    private ServiceRecord removeRecord(ComponentName component) {
        synchronized (serviceRecords) {
            ServiceRecord oldRecord = serviceRecords.remove(component);
            startCounts.remove(oldRecord);
            return oldRecord;
        }
    }

    boolean hasService(ComponentName component) {
        return serviceRecords.containsKey(component);
    }

    /**
     * Maintain the serviceConnections map and ServiceRecord.intentRecord.clients set.
     * The add/remove aim to sync the two data sets.
     *
     * @param clientBinder Add new connection to serviceConnections and ServiceRecord.intentRecord.clients
     * @param intent       used to create the IntentBindRecord
     * @param component    The key of serviceConnections and ServiceRecord
     * @return true if the service has not been bound yet.
     */
    private boolean addServiceConnection(IBinder clientBinder, Intent intent, ComponentName component) {
        Log.d("iFlex.ServiceManager", "addServiceConnection");
        if (clientBinder == null || intent == null || component == null) {
            Log.e("iFlex.ServiceManager", "addServiceConnection: error: Params cannot be null!");
            return false;
        }
        // Each client binder gets its own component map, created on its first bind.
        ArrayMap<ComponentName, IntentBindRecord> connMap = serviceConnections.get(clientBinder);
        if (connMap == null) {
            connMap = new ArrayMap<>();
            serviceConnections.put(clientBinder, connMap);
        }
        IntentBindRecord record = connMap.get(component);
        // The same client binding the same component twice returns false, so bindRecord skips
        // onBind but still sends connected with the stored binder.
        if (record != null) {
            Log.d("iFlex.ServiceManager", "addServiceConnection: bind connection already exists: component: " +
                    component + ", clientBinder: " + clientBinder);
            return false;
        }
        ServiceRecord sr = serviceRecords.get(component);
        if (sr == null) {
            throw new IllegalStateException("addServiceConnection failed! " +
                    "Service must be created before.");
        }
        // Add the client to ServiceRecord.intentRecord
        sr.addBinding(component, intent, clientBinder);
        // Register the bind record under the client binder
        connMap.put(component, sr.intentRecord);
        Log.d("iFlex.ServiceManager", "addServiceConnection: bind connection added success: component: " +
                component + ", clientBinder: " + clientBinder);

        dumpConnections();

        // True until setBinder has stored a non-null binder. For example, if onBind returned null,
        // bound stays false and the next new client triggers onBind again.
        return !sr.intentRecord.bound;
    }

    private boolean removeServiceConnection(IBinder clientBinder) {
        Log.d("iFlex.ServiceManager", "removeServiceConnection");
        if (clientBinder == null) {
            Log.e("iFlex.ServiceManager", "removeServiceConnection: error: Params cannot be null!");
            return false;
        }
        // The client's whole map is taken out first, then each component it used is released.
        // Example: with two clients on one service, the first unbind leaves one client and calls
        // nothing; the second empties the list and leads to onUnbind and a destroy attempt.
        ArrayMap<ComponentName, IntentBindRecord> connMap = serviceConnections.remove(clientBinder);
        if (connMap == null) {
            Log.e("iFlex.ServiceManager", "removeServiceConnection: error: " + clientBinder + " not exits in mServiceConnections");
        } else {
            for (IntentBindRecord intentRecord : connMap.values()) {
                ServiceRecord sr = serviceRecords.get(intentRecord.name);
                // Remove client in ServiceRecord.intentRecord; unbind once no clients are left
                if (sr.intentRecord.removeClient(clientBinder)) {

                    unbindRecord(sr);
                }
            }
        }

        dumpConnections();

        return true;
    }

    private void unbindRecord(ServiceRecord sr) {
        // The intent saved from the first binding is what onUnbind receives.
        Intent pluginIntent = sr.intentRecord.filter.getIntent();

        // onUnbind() is only called if a bind was requested
        if (sr.intentRecord.bindRequested) {
            sr.intentRecord.bindRequested = false;
            boolean rebind = sr.service.onUnbind(pluginIntent);

            sr.intentRecord.rebindAllowed = rebind;
        }

        // Clearing bound before destroyService lets a service that is also started survive. In
        // that case its IntentBindRecord stays bound, so a later bind reuses the stored binder
        // without calling onBind.
        if (sr.getBound()) {
            sr.setBound(false);
        }
        destroyService(sr);
    }

    private void destroyService(ServiceRecord sr) {
        if (sr == null) {
            Log.e("iFlex.ServiceManager", "handleDestroy: error: " + sr + " not found.");
        }
        // Either flag keeps the instance alive; this is how start and bind lifetimes are combined.
        if (sr.getStarted() || sr.getBound()) {
            return;
        }

        // The record is removed before onDestroy, so a throwing onDestroy still leaves the
        // component unregistered; the exception is only logged.
        removeRecord(sr.name);

        try {
            sr.service.onDestroy();
        } catch (Exception e) {
            Log.e("iFlex.ServiceManager", "Unable to stop service " + sr.name + ": " + e.toString());
        }

    }

    /**
     * Registers the client, calls onBind only for the first binding that yields a binder, then
     * delivers the binder to the client's IServiceConnection.
     */
    private void bindRecord(ServiceRecord serviceRecord, Intent targetIntent, Bundle proxyExtras,
                            ComponentName component) {
        try {
            IBinder clientBinder = FrameworkUtils.getBinder(proxyExtras,
                    "IFLEX_BUNDLE_KEY_SERVICE_CONNECTION");

            // Must run before the record's intentRecord is read below, since addBinding creates
            // it.
            boolean firstBind = addServiceConnection(clientBinder, targetIntent, component);
            // Bound as soon as a client is registered, so a failing onBind cannot leave the
            // client behind on a record that a stop would destroy.
            if (!serviceRecord.getBound()) {
                serviceRecord.setBound(true);
            }

            IBinder binder = null;
            // Only call onBind() when the service has not been bound yet.
            if (firstBind) {
                if (!serviceRecord.intentRecord.bindRequested) {
                    serviceRecord.intentRecord.bindRequested = true;
                }

                // Example: client A binds first and onBind runs; client B then gets
                // addServiceConnection returning false and reuses A's binder.
                binder = serviceRecord.service.onBind(targetIntent);

                // Store the returned binder in the bind record
                IntentBindRecord record = serviceRecords.get(component).intentRecord;
                if (record == null) {
                    throw new IllegalStateException("IntentBindRecord cannot be null after addServiceConnection.");
                }
                // setBinder ignores a null binder and any binder offered after one is stored.
                record.setBinder(binder);
            }

            // Repeat clients get the stored binder, which is still null if onBind returned null.
            if (binder == null) {
                binder = serviceRecord.intentRecord.binder;
            }

            // IServiceConnection is the framework binder behind a client's ServiceConnection;
            // connected leads to its onServiceConnected callback.
            IServiceConnection myServiceConn = IServiceConnection.Stub.asInterface(clientBinder);
            // From O onward the framework method takes a third boolean for a dead binding; before
            // that, the two-argument form is found and called by reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // connected ( ComponentName name, IBinder service, boolean dead )
                myServiceConn.connected(component, binder, false);
            } else {
                ReflectUtil.invokeMethodWithTypes(myServiceConn.getClass(),
                        "connected",
                        myServiceConn,
                        new Class[]{ComponentName.class, IBinder.class},
                        new Object[]{component, binder});
            }

        } catch (Exception e) {
            // Any failure, including reflection errors, is printed and swallowed, so the caller
            // gets no signal and the client may never be told it is connected.
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a missing plugin or component or when loading fails, and startService and
     * bindService then do nothing.
     */
    private ServiceRecord createService(LoadedPlugin pluginApk, ComponentName component) {
        ServiceRecord serviceRecord = null;
        if (pluginApk == null) {
            Log.e("iFlex.ServiceManager", "create: error: pluginApk is null");
            return null;
        }
        if (component == null) {
            Log.e("iFlex.ServiceManager", "create: error: component is null");
            return null;
        }

        if (hasService(component)) {
            serviceRecord = serviceRecords.get(component);
        } else {
            try {
                ClassLoader classLoader = pluginApk.getClassLoader();
                Class clazz = classLoader.loadClass(component.getClassName());
                // newInstance needs an accessible no-argument constructor; any Throwable from
                // loading, casting or creating falls through to return null.
                Service service = (Service) clazz.newInstance();
                serviceRecord = attachService(service, pluginApk, component);
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }

        return serviceRecord;
    }

    private ServiceRecord attachService(Service targetService, LoadedPlugin pluginApk,
                                        ComponentName component) {
        // The hidden Service.attach is called by reflection with the host context, main thread,
        // class name, application-thread token, plugin application and activity manager, so the
        // service's context calls work before onCreate runs.
        ActivityThread mainThread = FrameworkUtils.getActivityThread();
        IApplicationThread appThread = mainThread.getApplicationThread();
        Application app = pluginApk.getApplication();
        IBinder token = appThread.asBinder();
        IActivityManager activityManager = iFlex.getActivityManager();
        ReflectUtil.invokePublicMethod(targetService.getClass(),
                "attach", targetService,
                new Class[]{Context.class, ActivityThread.class, String.class, IBinder.class, Application.class, Object.class},
                iFlex.getContext(), mainThread, component.getClassName(), token, app, activityManager
        );

        targetService.onCreate();

        ServiceRecord serviceRecord = new ServiceRecord(component, targetService);
        putRecord(component, serviceRecord);
        return serviceRecord;
    }

    /**
     * One per ServiceRecord, created on the first binding from that binding's intent; later
     * bindings with other intents share it and its binder.
     */
    final class IntentBindRecord {

        /**
         * The key: ComponentName targetComp;
         */
        final ComponentName name;
        final Intent.FilterComparison filter;

        /**
         * Set only once through setBinder, together with bound.
         */
        IBinder binder;
        boolean bound;
        private boolean hasClients;

        ArrayList<IBinder> clients;
        boolean bindRequested;
        boolean rebindAllowed;

        /**
         * toString builds the text once and returns it afterwards, so later changes are not
         * reflected.
         */
        String cachedString;

        IntentBindRecord(ComponentName name, Intent.FilterComparison filter) {
            this.name = name;
            this.filter = filter;
        }

        /**
         * Constant, so toString always adds the "CR " marker.
         */
        int getFlags() {
            return Context.BIND_AUTO_CREATE;
        }

        @Override
        public String toString() {
            if (this.cachedString != null) {
                return this.cachedString;
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("IntentBindRecord{");
                sb.append(Integer.toHexString(System.identityHashCode(this)));
                sb.append(' ');
                if ((this.getFlags() & Context.BIND_AUTO_CREATE) != 0) {
                    sb.append("CR ");
                }
                sb.append(name.toString());
                sb.append(':');
                if (this.filter != null) {
                    Intent intent = this.filter.getIntent();
                    sb.append(intent.toString());
                }
                sb.append('}');
                this.cachedString = sb.toString();
                return this.cachedString;
            }
        }

        /**
         * A duplicate client throws, because addServiceConnection already filters repeats per
         * component; a repeat here means the two bookkeeping structures disagree.
         */
        void addClient(IBinder clientBinder) {
            if (clientBinder != null) {
                if (clients == null) {
                    clients = new ArrayList<>();
                }
                if (clients.contains(clientBinder)) {
                    throw new IllegalStateException("mServiceConnections does not sync with mServices!");
                }
                clients.add(clientBinder);
                if (clients.size() > 0) {
                    hasClients = true;
                }
            }
        }

        /**
         * Returns true only for the first non-null binder; the binder is not cleared on unbind.
         */
        boolean setBinder(IBinder binder) {
            if (bound || binder == null) {
                return false;
            }
            bound = true;
            this.binder = binder;
            return true;
        }

        /**
         * Returns true only when this removal leaves the list empty, and then drops the list. A
         * client not in a non-empty list returns false, and a null list is logged and returns
         * false.
         */
        boolean removeClient(IBinder clientBinder) {
            if (clientBinder != null) {
                if (clients == null) {
                    Log.e("iFlex.ServiceManager", "removeClient: clients is null!");
                } else {
                    if (clients.contains(clientBinder)) {
                        clients.remove(clientBinder);
                    }
                    if (clients.size() <= 0) {
                        clients = null;
                        hasClients = false;
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Per-component state: the live Service instance, its start and bind flags, and its single
     * bind record.
     */
    final class ServiceRecord {

        final ComponentName name;
        final Service service;

        IntentBindRecord intentRecord;

        private boolean started;
        private boolean bound;

        public ServiceRecord(ComponentName name, Service service) {
            this.name = name;
            this.service = service;
        }

        public boolean getStarted() {
            return started;
        }

        public void setStarted(boolean started) {
            this.started = started;
        }

        public boolean getBound() {
            return bound;
        }

        public void setBound(boolean bound) {
            this.bound = bound;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("ServiceRecord { ");
            builder.append(service == null ? "null" : service.getPackageName() + "/" + service.getClass().getSimpleName());
            builder.append(" } ");
            // Appends the default Object text with its identity hash, so two records for the same
            // service class can be told apart in logs.
            builder.append(super.toString());

            return builder.toString();
        }

        /**
         * Only the first intent is kept; later calls just add their client.
         */
        void addBinding(ComponentName name, Intent intent, IBinder clientBinder) {
            if (intentRecord == null) {
                intentRecord = new IntentBindRecord(name,
                        new Intent.FilterComparison(intent));
            }
            intentRecord.addClient(clientBinder);
        }
    }

    /**
     * Logs both bookkeeping structures one after the other so they can be compared when they fall
     * out of step.
     */
    private void dumpConnections() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n==== ServiceConnection in ServiceRecord ====");

        if (serviceRecords != null) {
            Set<ComponentName> keySet = serviceRecords.keySet();
            for (ComponentName key : keySet) {
                sb.append("\n-> [");
                sb.append(key.toString());
                sb.append("]:\n");
                ServiceManager.ServiceRecord sr = serviceRecords.get(key);
                IntentBindRecord intentRecord = sr.intentRecord;
                // Records with no bind record or no clients print only their component header.
                if (intentRecord != null && intentRecord.clients != null && intentRecord.clients.size() > 0) {
                    sb.append(intentRecord.clients.toString());
                }
            }
        }

        sb.append("\n\n==== ServiceConnection in mServiceConnections ====");

        if (serviceConnections != null) {
            Set<IBinder> keySet = serviceConnections.keySet();
            for (IBinder key : keySet) {
                sb.append("\n-> [");
                sb.append(key.toString());
                sb.append("]:\n");
                ArrayMap<ComponentName, IntentBindRecord> value = serviceConnections.get(key);
                // The component keys are copied into a list only so they print in list form.
                if (value != null && value.size() > 0) {
                    ArrayList<ComponentName> list = new ArrayList<>();
                    list.addAll(value.keySet());
                    sb.append(list.toString());
                }
            }
        }


        sb.append("\n\n");

        Log.d("iFlex.ServiceManager", sb.toString());
    }
}
