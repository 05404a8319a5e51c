/*
 * Tests the iFlex plugin framework under Robolectric. It covers init hooking the activity thread's
 * handler and the activity manager, and loadPlugin reporting to its listener after scanning the
 * plugin folder. It also checks that a second load is refused while one is still running, that the
 * quiet reflection helper returns null for a missing field, and that ServiceManager keeps a
 * service record while a client is still bound, even after the service's onBind threw. waitFor
 * polls each result while running the main looper, and the @After step clears iFlex's static host
 * context and auto-extract flag.
 */
package com.iqiyi.iflex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.iqiyi.iflex.handler.PluginActivityHandler;
import com.iqiyi.iflex.helper.ReflectUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class iFlexTest {

    @After
    public void leaveNoLoaderBehind() {
        // iFlex's statics outlive the test: later test classes in this JVM load no plugins with this application
        iFlex.setAutoExtractPluginFromAssets(false);
        ReflectionHelpers.setStaticField(iFlex.class, "hostContext", null);
    }

    @Test
    public void initHooksAndEmptyPluginFolderStillCallsListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // After init, getContext returns the application's base context.
        iFlex.init(app);

        assertSame(app.getBaseContext(), iFlex.getContext());
        assertNotNull(iFlex.getActivityThread());
        assertNotNull("IActivityManager singleton swapped", iFlex.getActivityManager());
        // mH is the ActivityThread's Handler. Its mCallback being a PluginActivityHandler means
        // messages to that handler go through the plugin handler first.
        Handler mH = ReflectionHelpers.getField(iFlex.getActivityThread(), "mH");
        assertTrue(ReflectionHelpers.getField(mH, "mCallback") instanceof PluginActivityHandler);
        // a call that is no plugin service's goes on to the original (none here)
        assertFalse(iFlex.getActivityManager().unbindService(null));

        // An empty temp folder, so the scan finds no apk.
        File dir = Files.createTempDirectory("plugins").toFile();
        assertTrue(iFlex.setPluginApkDir(dir.getPath()));
        AtomicReference<String> result = new AtomicReference<>();
        // The listener gets a boolean status and a message, joined here as "status:msg" so one
        // string comparison checks both.
        iFlex.loadPlugin((status, msg) -> result.set(status + ":" + msg));
        waitFor(() -> result.get() != null);
        assertEquals("false:No valid plugin apk available!", result.get());
        assertFalse(iFlex.hasLoaded());

        // a second load while the first still scans the folder is refused, not run alongside it
        CountDownLatch scanning = new CountDownLatch(1);
        // Replaces the static pluginApkDir with a File whose listFiles(filter) blocks on the
        // latch. This holds the first load inside its scan until countDown.
        ReflectionHelpers.setStaticField(iFlex.class, "pluginApkDir", new File(dir.getPath()) {
            @Override
            public File[] listFiles(FilenameFilter filter) {
                try {
                    scanning.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return super.listFiles(filter);
            }
        });
        // A thread-safe list, since the two listener calls need not come from the same thread.
        List<String> results = new CopyOnWriteArrayList<>();
        iFlex.loadPlugin((status, msg) -> results.add(msg));
        // Issued while the first load is blocked. Its refusal is recorded first, and the first
        // load's result arrives only after the latch opens.
        iFlex.loadPlugin((status, msg) -> results.add(msg));
        scanning.countDown();
        waitFor(() -> results.size() == 2);
        assertEquals("[Is loading already, No valid plugin apk available!]", results.toString());

        // a missing plugin list in the assets is no crash: nothing comes from them and the listener hears so
        iFlex.setAutoExtractPluginFromAssets(true);
        result.set(null);
        // pluginApkDir is still the blocking File, but its latch is already open, so the folder
        // scan returns at once.
        iFlex.loadPlugin((status, msg) -> result.set(status + ":" + msg));
        waitFor(() -> result.get() != null);
        assertEquals("false:No valid plugin apk available!", result.get());
    }

    @Test
    public void quietValueOfAFieldTheClassLacksIsNull() {
        // Object declares no field named "missing", and the quiet getter returns null for it
        // instead of throwing.
        assertNull(ReflectUtil.getFieldValueQuietly(new Object(), Object.class, "missing", true));
    }

    @Test
    public void clientOfAServiceWhoseOnBindThrowsSurvivesStopAndUnbinds() {
        ServiceManager manager = new ServiceManager();
        ComponentName name = new ComponentName("com.example.plugin", "com.example.plugin.FailingService");
        // An inner ServiceRecord tied to this manager, wrapping a service whose onBind throws.
        ServiceManager.ServiceRecord record = manager.new ServiceRecord(name, new Service() {
            @Override
            public IBinder onBind(Intent intent) {
                throw new IllegalStateException("no binder");
            }
        });
        // putRecord and bindRecord are called through ReflectionHelpers rather than directly.
        ReflectionHelpers.callInstanceMethod(manager, "putRecord", ClassParameter.from(ComponentName.class, name),
                ClassParameter.from(ServiceManager.ServiceRecord.class, record));
        Bundle extras = new Bundle();
        // The connection binder goes into the extras under this key. The same intent and extras
        // are used to bind and later to unbind.
        extras.putBinder("IFLEX_BUNDLE_KEY_SERVICE_CONNECTION", new Binder());
        Intent intent = new Intent().setComponent(name).putExtras(extras);

        // If the exception from onBind escaped bindRecord, the test would fail here.
        ReflectionHelpers.callInstanceMethod(manager, "bindRecord",
                ClassParameter.from(ServiceManager.ServiceRecord.class, record), ClassParameter.from(Intent.class, intent),
                ClassParameter.from(Bundle.class, extras), ClassParameter.from(ComponentName.class, name));
        // A stop request while a client is still bound leaves the record in place.
        manager.stopService(name);
        assertTrue(manager.hasService(name));
        // Unbinding the last client then removes the record, following the earlier stop request.
        manager.unbindService(intent);

        assertFalse(manager.hasService(name));
    }

    /**
     * Up to 100 rounds of 50 ms (about 5 s). Each round runs the main looper's pending tasks, so
     * callbacks posted there are delivered. On timeout it returns quietly and the assertion that
     * follows fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
