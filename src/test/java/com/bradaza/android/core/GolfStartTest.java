/*
 * Checks the game's start-up and restart paths through the Golf activity: the views and native
 * calls at launch, how touch and key events are forwarded, the reboot hand-off through PDReboot
 * that carries the engine's persistent values, the frame loop pausing while a runtime permission
 * is asked, and the engine removing the splash. Renderer methods are called directly in place of
 * the GL thread, so a frame happens only when a test asks for one.
 */
package com.bradaza.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bradaza.golfclash.Golf;
import com.bradaza.golfclash.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Jobs: start, reboot with persistents, runtime permissions stalling the frame loop, splash removal. */
@RunWith(RobolectricTestRunner.class)
public class GolfStartTest extends GolfTestBase {

    @Test
    public void startShowsSurfaceAndSplashAndForwardsLifecycleAndInput() {
        assertTrue(golf.getApplication() instanceof PDApplication);
        // The DEBUG flag must match the build type string in the resources.
        assertEquals("debug".equals(golf.getString(R.string.app_build_type)), PDMainActivity.DEBUG);
        // The surface is the first content child; the splash layout holding the splashlogo image
        // is the second.
        assertTrue(content().getChildAt(0) instanceof PDSurfaceView);
        assertTrue(content().getChildAt(1).findViewById(golf.getResources()
                .getIdentifier("splashlogo", "id", golf.getPackageName())) instanceof ImageView);
        assertEquals(Arrays.asList("nativePreInit", "USEOGL2", "ANDSetChromebook", "nativeOnCreate",
                "nativeOnStart", "nativeOnResume"), com.bradaza.android.core.stub.ShadowPDNativeMethods.names());

        // One down event yields two JNISetPointer calls, and both argument lists are pinned below,
        // so adding or reordering pointer calls breaks this test.
        golf.getSurfaceView().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30f, 40f, 0));
        assertEquals(Arrays.<Object>asList(0, 0, 30f, 40f, 0f, 1, 0, 0), got("JNISetPointer").get(0));
        assertEquals(Arrays.<Object>asList(-1, 1, 0f, 0f, 0f, 0, 0, 0), got("JNISetPointer").get(1));
        golf.getSurfaceView().onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        golf.getSurfaceView().onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // Key down and key up each produce one JNIInputEvent with the same code, differing only in
        // the second argument: 1f for down, 0f for up.
        assertEquals(Arrays.asList(Arrays.<Object>asList(14, 1f, 0f), Arrays.<Object>asList(14, 0f, 0f)),
                got("JNIInputEvent"));

        controller.pause().stop();
        assertEquals(1, got("nativeOnPause").size());
        assertEquals(1, got("nativeOnStop").size());
    }

    @Test
    public void rebootRestartsTheGameWithThePersistents() {
        engine.JNISetPersistent(2, 7.5f); // the engine's own state, kept by the stand-in
        engine.JAVA_Reboot();
        // The reboot happens on the next frame rather than inside JAVA_Reboot, so the activity is
        // finishing only after this draw.
        golf.getSurfaceView().getRenderer().onDrawFrame(null); // the frame that reboots
        assertTrue(golf.isFinishing());
        controller.destroy();

        Intent reboot = Shadows.shadowOf(golf).getNextStartedActivity();
        assertEquals(PDReboot.class.getName(), reboot.getComponent().getClassName());
        // PDReboot is built by hand because Robolectric only records started activities; once
        // created it starts Golf again.
        PDReboot rebooter = Robolectric.buildActivity(PDReboot.class, reboot).create().get();
        Intent restart = Shadows.shadowOf(rebooter).getNextStartedActivity();
        assertEquals(Golf.class.getName(), restart.getComponent().getClassName());

        launch(restart);
        // The persistent values are handed back to the engine when the new surface is created, and
        // the engine is told the game restarted.
        golf.getSurfaceView().getRenderer().onSurfaceCreated(null, null);
        assertTrue(got("JNISetPersistent").contains(Arrays.<Object>asList(2, 7.5f)));
        assertEquals(1, engine.JAVA_GameRestarted());
    }

    @Test
    public void framesWaitWhileAPermissionIsAsked() {
        PDRenderer renderer = golf.getSurfaceView().getRenderer();
        engine.JAVA_QRCode_StartOverlay(0, 0, 100, 100, null, null, 0); // the camera is not granted yet
        idle();
        // The camera request uses request code 3, which the result call below must echo.
        assertEquals(3, Shadows.shadowOf(golf).getLastRequestedPermission().requestCode);
        renderer.onDrawFrame(null);
        // While the request is outstanding, the frame returns without calling nativeRender.
        assertEquals(0, got("nativeRender").size());

        Shadows.shadowOf(golf.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // After the grant is delivered, the next frame renders once and the engine reads the
        // camera permission as 1.
        golf.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        renderer.onDrawFrame(null);
        assertEquals(1, got("nativeRender").size());
        assertEquals(1, engine.JAVA_CAMERA_GetPermission());
    }

    @Test
    public void engineRemovesTheSplash() {
        assertNotNull(golf.getSplash().mSplashView);
        engine.JAVA_SplashRemove();
        // The clock is moved on 600 ms so delayed main-thread work runs; afterward only the
        // surface is left in the content view.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertNull(golf.getSplash().mSplashView);
        assertEquals(1, content().getChildCount());
        assertFalse(content().getChildAt(0) == null);
    }

    @Test
    public void twoFingerScrollGoesOnFromWhereTheCancelledOneStopped() {
        // Each gesture moves two fingers from y 500 to y 400 and is then cancelled.
        for (int gesture = 0; gesture < 2; gesture++) {
            golf.getSurfaceView().onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN, 500f));
            golf.getSurfaceView().onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 400f));
            golf.getSurfaceView().onTouchEvent(twoFingers(MotionEvent.ACTION_CANCEL, 400f));
        }
        // Each gesture sends six pointer calls; the second move is call 8, its scroll argument 4.
        assertEquals(-5f, got("JNISetPointer").get(2).get(4));
        // Each 100-pixel move reports -5, so the second gesture's -10 shows it adds to the total
        // left by the first instead of starting again from 0.
        assertEquals(-10f, got("JNISetPointer").get(8).get(4));
    }

    @Test
    public void frameCallbackAsksForEachDisplayFrame() {
        ShadowChoreographer.setPaused(true); // frames come only as the clock moves on
        PDRenderer renderer = golf.getSurfaceView().getRenderer();
        // Called with time 1; if the renderer did not ask the choreographer for another frame,
        // moving the clock 100 ms would leave frameTimeNanosLast at 1.
        renderer.doFrame(1L);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNotEquals(1L, renderer.frameTimeNanosLast);
    }

    /** Two fingers together at (200, y), which the surface reads as a scroll. */
    private static MotionEvent twoFingers(int action, float y) {
        // The second pointer needs id 1 to be distinct from the first, which keeps the default id
        // 0.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (MotionEvent.PointerCoords c : coords) { c.x = 200f; c.y = y; }
        // Both pointers share the same coordinates, and the event reports a pointer count of two
        // with unit precision.
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }
}
