/* Stand-in for the publisher's SDK: only what StartActivity calls. */
package com.bigfishgames.bfglib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/** Shows no branding: initializeWithActivity posts its completion once the main thread's current work is done. */
public class bfgManager {
    private static final bfgManager sharedInstance = new bfgManager();
    private static Activity parentViewController;

    private bfgManagerPauseResumeDelegate pauseResumeDelegate;

    public static bfgManager sharedInstance() {
        return sharedInstance;
    }

    public static void activityCreated(Activity activity) {
        parentViewController = activity;
    }

    public static void initializeWithActivity(Activity activity, Bundle savedInstanceState) {
        parentViewController = activity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NSNotificationCenter.defaultCenter().postNotification("BFGBRANDING_NOTIFICATION_COMPLETED", null);
            }
        });
    }

    public static Activity getParentViewController() {
        return parentViewController;
    }

    public void showView(Class<? extends Activity> activityClass) {
        parentViewController.startActivity(new Intent(parentViewController, activityClass));
    }

    public void setPauseResumeDelegate(bfgManagerPauseResumeDelegate delegate) {
        pauseResumeDelegate = delegate;
    }

    public bfgManagerPauseResumeDelegate getPauseResumeDelegate() {
        return pauseResumeDelegate;
    }
}
