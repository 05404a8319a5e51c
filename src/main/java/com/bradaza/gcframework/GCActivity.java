/*
 * Splash state lives in static fields, so launch, onInitComplete and the activity instance can
 * meet without holding references to each other. launch must come before onInitComplete, because
 * launch clears any stored result. Whichever of the two events finishes second, the logo playback
 * or the init result, calls close().
 */
package com.bradaza.gcframework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.helper.GcSplashHelper;

/**
 * Activities of the SDK.
 */
public class GCActivity extends Activity {

    /**
     * Plays the logos of the logo setting (GcSplashHelper) while init runs. The init result is
     * handed on once the logos are over and the splash is closed; without a running splash it is
     * handed on at once.
     */
    public static class GCSplashActivity extends GCActivity {

        private static GCSplashActivity current;
        private static boolean playing;
        /**
         * Set by close(). An instance created after that finishes at once: if init completes while
         * no logos are playing and before onCreate runs, close() has already delivered the result.
         */
        private static boolean done;
        private static Runnable pendingResult;

        public static void launch(Context context) {
            // Both are reset so a second launch starts fresh.
            done = false;
            pendingResult = null;
            Intent intent = new Intent(context, GCSplashActivity.class);
            // NEW_TASK lets a non-Activity context start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        public static void onInitComplete(final Boolean status, final String result, final GCInterfaceCallback callback) {
            pendingResult = new Runnable() {
                @Override
                public void run() {
                    if (status) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailed(result);
                    }
                }
            };
            // With no logos playing, the result is delivered now; otherwise onFinished delivers
            // it.
            if (!playing) {
                close();
            }
        }

        private static void close() {
            // Taken and cleared first, so onFinished, which checks pendingResult, cannot close a
            // second time.
            Runnable result = pendingResult;
            pendingResult = null;
            done = true;
            GcSplashHelper.getInstance().dismiss();
            if (current != null) {
                current.finish();
                current = null;
            }
            // The callback runs last, after the logos are dismissed and the activity is finished.
            result.run();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (done) {
                finish();
                return;
            }
            current = this;
            // Stays true until the helper reports onFinished, which holds any result that arrives
            // in between.
            playing = true;
            GcSplashHelper.getInstance().show(this, new GcSplashHelper.GcSplashCompleteCallback() {
                @Override
                public void onFinished() {
                    playing = false;
                    if (pendingResult != null) {
                        close();
                    }
                }
            });
        }
    }
}
