/* Stand-in for the publisher's SDK: only what StartActivity calls. */
package com.bigfishgames.bfglib.bfgutils;

import android.util.Log;

public class bfgLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
