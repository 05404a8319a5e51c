/*
 * Relaunches the activity whose class name arrives in the "mainActivityClass" extra, copying over
 * any float extras Persistent1 to Persistent8, then closes itself.
 */
package com.bradaza.android.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PDReboot extends Activity {

    private final static String TAG = "#PDReboot";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() is assumed non-null; a missing class name makes Class.forName throw, which
        // is caught below and leaves intent null.
        String activityClassStr = getIntent().getExtras().getString("mainActivityClass");
        Intent intent = null;
        try {
            // Any lookup failure is swallowed, so nothing is launched and the activity just
            // finishes.
            intent = new Intent(this, Class.forName(activityClassStr));
        } catch (Exception e) {
        }

        if (intent != null) {
            Bundle bundle = getIntent().getExtras();
            if (!bundle.isEmpty()) {
                // Checks indexes 1 to 8 inclusive and copies only keys that are present.
                for (int idx = 1; idx <= 8; idx++) {
                    if (bundle.containsKey("Persistent" + idx)) {
                        float persistent = bundle.getFloat("Persistent" + idx);
                        new StringBuilder("Persistent").append(idx).append(":").append(persistent);
                        intent.putExtra("Persistent" + idx, persistent);
                    }
                }
            }
            startActivity(intent);
        }

        // Runs whether or not a launch happened, so this activity never stays open.
        finish();

    }

}
