package com.bradaza.android.core;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bradaza.android.core.stub.ShadowPDNativeMethods;
import com.bradaza.golfclash.Golf;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/** Launches Golf with the engine stand-in; the tests act as the engine through engine's JAVA_* calls. */
abstract class GolfTestBase {
    ActivityController<Golf> controller;
    Golf golf;
    PDNativeMethods engine;

    @Before
    public void clearSharedState() {
        // Statics of the game outlive an activity; each test starts from a fresh process state.
        Arrays.fill(PDWebViewController.webView, null);
        PDRenderer.SurfaceCreatedFlag = false;
        PDNativeMethods.RebootFlag = false;
        ShadowPDNativeMethods.reset();
    }

    void launch(Intent intent) {
        controller = Robolectric.buildActivity(Golf.class, intent).setup();
        golf = controller.get();
        engine = golf.getNativeMethods();
    }

    static List<List<Object>> got(String nativeName) {
        return ShadowPDNativeMethods.callsOf(nativeName);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    ViewGroup content() {
        return golf.findViewById(android.R.id.content);
    }

    @SuppressWarnings("unchecked")
    <T extends View> T child(Class<T> type) {
        for (int i = 0; i < content().getChildCount(); i++) {
            if (type.isInstance(content().getChildAt(i))) return (T) content().getChildAt(i);
        }
        return null;
    }

    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
