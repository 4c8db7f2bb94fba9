/* Stand-in for the publisher's SDK: only what StartActivity calls. */
package com.bigfishgames.bfglib.bfgutils;

import android.app.Activity;

import com.bigfishgames.bfglib.bfgManager;

public class bfgUtils {
    /** The app's string resource of that name. */
    public static String getStringFromRes(String name) {
        Activity activity = bfgManager.getParentViewController();
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }
}
