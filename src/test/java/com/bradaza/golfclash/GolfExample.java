package com.bradaza.golfclash;

import android.view.View;
import android.view.ViewGroup;

import com.bradaza.android.core.PDNativeMethods;
import com.bradaza.android.core.stub.ShadowPDNativeMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the Golf game under Robolectric with the engine stand-in (ShadowPDNativeMethods), acts
 * as the engine for a few calls and prints what the game shows and what it handed the engine.
 * Run: mvn -q test -Dtest=GolfExample
 */
@RunWith(RobolectricTestRunner.class)
public class GolfExample {

    @Test
    public void startGolf() {
        ShadowPDNativeMethods.reset(); // only this run's calls are printed
        ActivityController<Golf> controller = Robolectric.buildActivity(Golf.class).setup();
        Golf golf = controller.get();
        PDNativeMethods engine = golf.getNativeMethods();

        // The GL thread: surface created and sized, two frames.
        golf.getSurfaceView().getRenderer().onSurfaceCreated(null, null);
        // 1080 by 1920 is the surface size handed to the engine.
        golf.getSurfaceView().getRenderer().onSurfaceChanged(null, 1080, 1920);
        golf.getSurfaceView().getRenderer().onDrawFrame(null);

        // The engine, as it does in nativeInit.
        engine.JAVA_GetDirs();
        System.out.println("device id:   " + engine.JAVA_GetDeviceId());
        System.out.println("platform:    " + engine.JAVA_GetAndroidPlatform() + " (0 google, 1 amazon)");
        System.out.println("locale:      " + engine.JAVA_GetSysString(3));
        System.out.println("version:     " + engine.JAVA_GetApp_VerName());
        // The value stored under the key is read straight back to show the round trip.
        engine.JAVA_StoreValue("best_score", "72");
        System.out.println("stored:      best_score=" + engine.JAVA_GetValue("best_score"));

        ViewGroup content = golf.findViewById(android.R.id.content);
        System.out.println("screen:      " + describe(content));
        engine.JAVA_SplashRemove();
        // The clock is moved on 600 ms so delayed main-thread work from SplashRemove runs before
        // the second print.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        System.out.println("after SplashRemove: " + describe(content));

        engine.JAVA_MessageBox("Golf", "Play a round?", "Yes", "No");
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog box = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("message box: " + org.robolectric.Shadows.shadowOf(box).getMessage());
        // The positive button is pressed, and the following idle delivers the press to the engine.
        box.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Pausing, stopping and destroying add the lifecycle calls to the record before it is
        // printed.
        controller.pause().stop().destroy();
        System.out.println("engine got:");
        for (java.util.List<Object> call : ShadowPDNativeMethods.calls) {
            System.out.println("  " + call);
        }
    }

    /**
     * Lists child views by simple class name and nests each ViewGroup's children in brackets, so a
     * view A followed by a group B holding a view C prints as [A, B[C]].
     */
    private static String describe(ViewGroup group) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            sb.append(i == 0 ? "" : ", ").append(v.getClass().getSimpleName());
            if (v instanceof ViewGroup) sb.append(describe((ViewGroup) v));
        }
        return sb.append("]").toString();
    }
}
