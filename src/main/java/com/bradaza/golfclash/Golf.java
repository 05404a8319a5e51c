/*
 * Main activity that sets the inherited DEBUG flag when the build-type string resource equals
 * "debug", runs the parent's startup and registers its own class as the game activity.
 */
package com.bradaza.golfclash;

import android.os.Bundle;

import com.bradaza.android.core.PDMainActivity;

public class Golf extends PDMainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String buildType = getResources().getString(R.string.app_build_type);

        if (buildType.equals("debug")) {
            DEBUG = true;
        }

        // DEBUG is set before the parent's onCreate runs, so any check made during the parent's
        // startup already sees it.
        super.onCreate(savedInstanceState);

        SetGameActivityClass(this.getClass());
    }
}
