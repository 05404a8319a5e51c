package com.iqiyi.iflex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.iqiyi.iflex.handler.PluginActivityHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class iFlexTest {

    @Test
    public void initHooksAndEmptyPluginFolderStillCallsListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        iFlex.init(app);

        assertSame(app.getBaseContext(), iFlex.getContext());
        assertNotNull(iFlex.getActivityThread());
        assertNotNull("IActivityManager singleton swapped", iFlex.getActivityManager());
        Handler mH = ReflectionHelpers.getField(iFlex.getActivityThread(), "mH");
        assertTrue(ReflectionHelpers.getField(mH, "mCallback") instanceof PluginActivityHandler);
        // a call that is no plugin service's goes on to the original (none here)
        assertFalse(iFlex.getActivityManager().unbindService(null));

        File dir = Files.createTempDirectory("plugins").toFile();
        assertTrue(iFlex.setPluginApkDir(dir.getPath()));
        AtomicReference<String> result = new AtomicReference<>();
        iFlex.loadPlugin((status, msg) -> result.set(status + ":" + msg));
        for (int i = 0; i < 100 && result.get() == null; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("false:No valid plugin apk available!", result.get());
        assertFalse(iFlex.hasLoaded());
    }
}
