/* Stand-in for the publisher's SDK: only what StartActivity calls. */
package com.bigfishgames.bfglib.bfgPush;

import android.app.Activity;
import android.os.Bundle;

import com.bigfishgames.bfglib.NSNotificationCenter;

public class bfgPushManager {
    public static void reportPush(Activity activity, Bundle extras) {
        NSNotificationCenter.defaultCenter().postNotification("BFG_OPENED_VIA_PUSH", extras);
    }
}
