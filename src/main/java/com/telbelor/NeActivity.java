/*
 * Game screen activity that publishes its live instance in a static field, so Callback can choose
 * between opening a new one and fronting this one.
 */
package com.telbelor;

import android.app.Activity;
import android.os.Bundle;

/** The game's own screen; the game behind it is not in this project. */
public class NeActivity extends Activity {

    private static NeActivity sInstance = null;

    /** The live instance, from onCreate until onDestroy, else null. */
    public static NeActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
    }

    @Override
    protected void onDestroy() {
        // The check stops an older instance destroyed after a newer one's onCreate from clearing
        // the newer reference.
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }
}
