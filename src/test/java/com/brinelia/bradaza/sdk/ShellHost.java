package com.brinelia.bradaza.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.bradaza.aiqiyi.GCChannelAccess;
import com.bradaza.gcframework.GcFramework;
import com.bradaza.gcframework.controller.GCLoginController;
import com.bradaza.gcframework.db.DbManager;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.global.GCGlobalIDQueue;
import com.bradaza.gcframework.global.GCGlobalOrder;
import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.helper.GcSplashHelper;
import com.bradaza.gcframework.utils.GCUtils;
import com.brinelia.bradaza.sdk.stub.ShadowBradaZaSDKJNIHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iqiyi.sdk.PlatformHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** The game's side under Robolectric: a fresh SDK, the platform service bound, MainActivity launched and initialised. */
public class ShellHost {

    /**
     * The full set granted on a normal launch. ShellJobsTest launches with fewer to make
     * MainActivity ask first.
     */
    public static final String[] GRANTED = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};

    public PlatformHost platform;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    /** Launches MainActivity, the player allowing the given permissions (call reset() first). */
    public ShellHost(String... granted) throws Exception {
        platform = new PlatformHost();
        // Granted before the activity is built so the grant is in place when setup() runs its
        // create.
        shadowOf(platform.app).grantPermissions(granted);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** A fresh SDK, MainActivity launched and its init answered. */
    public static ShellHost started() throws Exception {
        reset();
        ShellHost host = new ShellHost(GRANTED);
        // 0 is right because reset() emptied the call list, so any nativeInit answer counts.
        host.await("nativeInit", 0);
        return host;
    }

    /** A fresh SDK, MainActivity launched, its init answered and the player logged in. */
    public static ShellHost loggedIn() throws Exception {
        ShellHost host = started();
        host.call("nativeLogin", () -> BradaZaSDKJNIHelper.SDK_Login("default"));
        return host;
    }

    public static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /** Acts as the game: runs the call, then waits for the next call of the native method and returns its JSON. */
    public String call(String nativeMethod, Runnable gameCall) throws Exception {
        // Counted before the call so an earlier answer of the same method is not taken for this
        // one.
        int before = count(nativeMethod);
        gameCall.run();
        return await(nativeMethod, before);
    }

    public String await(String nativeMethod, int before) throws Exception {
        // Up to 300 rounds of settle(1), each with 50 ms of idling and a 10 ms sleep. When the
        // rounds run out, whatever last() gives is returned and the caller's assertion reports the
        // timeout.
        for (int i = 0; i < 300 && count(nativeMethod) <= before; i++) {
            settle(1);
        }
        return ShadowBradaZaSDKJNIHelper.last(nativeMethod);
    }

    /** Lets the main looper and the SDK's threads run for a while. */
    public static void settle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            PlatformHost.idle(50);
            Thread.sleep(10);
        }
    }

    public static String lastOf(String nativeMethod) {
        return ShadowBradaZaSDKJNIHelper.last(nativeMethod);
    }

    public static int count(String nativeMethod) {
        int n = 0;
        // The list is locked while counting because other threads may record calls meanwhile.
        synchronized (ShadowBradaZaSDKJNIHelper.calls) {
            for (String[] call : ShadowBradaZaSDKJNIHelper.calls) {
                n += call[0].equals(nativeMethod) ? 1 : 0;
            }
        }
        return n;
    }

    /** Process-wide state of the SDK starts anew for each launch, as in a new process. */
    static void reset() throws Exception {
        ShadowBradaZaSDKJNIHelper.calls.clear();
        // Clears a default handler set during an earlier launch so the new launch installs its
        // own.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Dropping each singleton makes the next getInstance() build it anew, as in a fresh
        // process.
        for (Class<?> c : new Class<?>[]{GcFramework.class, GCGlobalConfig.class, GCGlobalUser.class, GCGlobalGame.class,
                GCGlobalOrder.class, DbManager.class, GcSplashHelper.class}) {
            set(c, "instance", null);
        }
        set(GCLoginController.class, "channelName", null);
        set(GCChannelAccess.class, "loginPending", false);
        // Hands the application to GCUtils again after the singletons are dropped.
        GCUtils.init(RuntimeEnvironment.getApplication());
        // The ID queues are static lists, so they are emptied in place.
        for (String ids : new String[]{"dataId", "crashId"}) {
            Field f = GCGlobalIDQueue.class.getDeclaredField(ids);
            f.setAccessible(true);
            ((java.util.List<?>) f.get(null)).clear();
        }
    }

    static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // A null owner means only static fields can be set this way.
        f.set(null, value);
    }
}
