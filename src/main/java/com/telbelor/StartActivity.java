/*
 * Runs the game's launch screen: it shows a full-screen splash and a loading indicator, starts the
 * bfgManager library and then hands off to NeActivity. The library's notifications call back into
 * the public handler methods here, and cold start, warm start and branding completion each decide
 * whether to show or reorder NeActivity. On API 23 and up, onStart checks storage permission and
 * asks for it; onRequestPermissionsResult and onStop update the flags the start handlers test.
 * execute closes the activity, waits briefly for onDestroy and then kills the process.
 */
package com.telbelor;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgActivity;
import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgManagerPauseResumeDelegate;
import com.bigfishgames.bfglib.bfgPush.bfgPushManager;
import com.bigfishgames.bfglib.bfgutils.bfgLog;
import com.bigfishgames.bfglib.bfgutils.bfgUtils;
import com.bigfishgames.bfglib.deeplinking.bfgDeferredDeepLinkListener;
import com.bigfishgames.bfglib.deeplinking.bfgDeferredDeepLinkTracker;
import com.bigfishgames.chimerasmortalgoog.R;

import java.util.Arrays;
import java.util.List;

public class StartActivity extends bfgActivity implements AlertDialogBuilder.IClickHandler, bfgDeferredDeepLinkListener {

    private final static String TAG = "StartActivity";

    private bfgManagerPauseResumeDelegate pauseResumeDelegate;
    /**
     * Set in onCreate and used wherever a static context is needed: the permission calls, the
     * failure dialogs (as both context and click handler) and the exit thread in execute.
     */
    public static StartActivity sStartActivity;

    /**
     * Request code passed to requestPermissions in onStart; onRequestPermissionsResult acts only
     * when this same value, 198, comes back.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 198;

    /**
     * Set true by onStart when both storage permissions are held, or by a granted request result;
     * nothing in this class sets it back to false.
     */
    private boolean bPermissionGranted = false;
    /**
     * Stays 0 until onStart records the device API level, so a cold start handled before onStart
     * sees 0, which is below M, and goes ahead as on an old device.
     */
    private int sdkInt = 0;

    /**
     * Set by every cold start, even when the permission check keeps NeActivity from being shown;
     * warm starts are ignored until it is true.
     */
    private boolean bFirstStarted = false;
    /**
     * Recomputed at each onStop as the opposite of bPermissionGranted, so it records that the
     * activity last stopped without the permission.
     */
    private boolean bFolding = false;
    /**
     * Written on the main thread in onDestroy and polled by the background thread started in
     * execute, so volatile is needed for the loop to see the change.
     */
    private volatile boolean _bDestroyed = false;

	/*
	 * List of consumable SKUs
	 */
    private static List<String> _consumable_skus = Arrays.asList(

    );

	/*
	 * List of non consumable SKUs
	 */
    private static List<String> _nonconsumable_skus = Arrays.asList(
            "ceunlock"
    );

    static {
        // Runs once when the class is first loaded, before any instance exists, so the native
        // library is in place before bfgManager starts in onCreate.
        System.loadLibrary("bfgCrypto");
    }

    /**
     * Static so that the static splashHide can reach the splash without an instance; both are
     * replaced by each onCreate.
     */
    private static Progressor progressor = null;
    private static Dialog m_Splash = null;

    /**
     * Called from onPause; it relies on onCreate having already built m_Splash.
     */
    public static void splashHide() {
        m_Splash.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sStartActivity = this;

        // The splash is built and shown before the library starts, so it covers the screen while
        // the initialization below runs.
        m_Splash = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        m_Splash.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_Splash.setContentView(R.layout.main_layout);
        // onCreate already runs on the UI thread, so this Runnable runs at once rather than being
        // queued.
        runOnUiThread (new Runnable() {
            @Override
            public void run()
            {
                m_Splash.show();
            }
        });

        Log.d(TAG, "onCreate");
        // Any exception in these steps is logged and onCreate still returns normally, so the steps
        // after the failing one (later observers, the pause delegate) are never set up.
        try {
                // Create Progressor to show Loading image
                progressor = new Progressor(this, TAG, 0);
                progressor.showLoading();

                // activityCreated is called before initializeWithActivity, and the library is
                // started before the deep-link listener and observers are registered.
                bfgManager.activityCreated(this);

                bfgManager.initializeWithActivity(this, savedInstanceState);

                bfgDeferredDeepLinkTracker.getInstance().setDeferredDeepLinkListener( this );

            // The second argument names a handler method of this class as a string, so renaming
            // one of the public handlers below also means changing the string here.
            NSNotificationCenter.defaultCenter().addObserver(this, "_handleColdStart", "BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
            NSNotificationCenter.defaultCenter().addObserver(this, "_handleMainMenu", "BFGPROMODASHBOARD_NOTIFICATION_MAINMENU", null);
            NSNotificationCenter.defaultCenter().addObserver(this, "_handleBrandingComplete", "BFGBRANDING_NOTIFICATION_COMPLETED", null);
            NSNotificationCenter.defaultCenter().addObserver(this, "handlePushNotificationPayload", "BFG_OPENED_VIA_PUSH", null);
            NSNotificationCenter.defaultCenter().addObserver(this, "_handleWarmStart", "BFG_NOTIFICATION_WARM_START", null);

            // Both callbacks only log; no game state is paused or resumed here.
            pauseResumeDelegate = new bfgManagerPauseResumeDelegate() {
                @Override
                public void bfgManagerShouldPauseGame() {
                    Log.d(TAG, "bfgManagerShouldPauseGame: paused");
                }
                @Override
                public void bfgManagerShouldResumeGame() {
                    Log.d(TAG, "bfgManagerShouldPauseGame: resumed");
                }
            };
            bfgManager.sharedInstance().setPauseResumeDelegate(pauseResumeDelegate);
        } catch (Exception e) {
            Log.e("NE", "StartActivity - onCreate:" + ((e.getMessage() == null) ? "onCreate failed!" : e.getMessage()));
        }
    }

    //Receives the push notification payload
    public void handlePushNotificationPayload(NSNotification notification)
    {
        // The notification object is treated as a Bundle; a null payload is skipped without
        // logging.
        Bundle payload = (Bundle)notification.getObject();
        if (payload != null)
        {
            bfgLog.d(getLocalClassName(), "Payload received from push notification: " + payload.toString());
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");

        try {
            super.onStart();

            String packageName = getPackageName();
            // Recorded here for the cold and warm start handlers, which read it later instead of
            // querying the build again.
            sdkInt = android.os.Build.VERSION.SDK_INT;
            Log.d(TAG, "packageName = " + packageName + "; sdkInt = " + sdkInt);

            // Below API 23 these permissions are granted at install time, so no check runs. From
            // 23 on, both must be held, or else both are requested in a single call whose answer
            // comes back in onRequestPermissionsResult.
            if (sdkInt >= android.os.Build.VERSION_CODES.M) {
                String sReadPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
                String sWritePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                if (ContextCompat.checkSelfPermission(sStartActivity, sReadPermission)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(sStartActivity, sWritePermission)
                                == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted
                    Log.d(TAG, "= PackageManager.PERMISSION_GRANTED");
                    bPermissionGranted = true;
                } else {
                    // Permission is not granted
                    Log.d(TAG, "!= PackageManager.PERMISSION_GRANTED");

                    // No explanation needed; request the permission
                    ActivityCompat.requestPermissions(sStartActivity,
                            new String[]{sReadPermission, sWritePermission},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                    // MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.
                }
            }

        } catch (Exception e) {
            Log.e("NE", "StartActivity - onStart:" + ((e.getMessage() == null) ? "onStart failed!" : e.getMessage()));
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        try{
            super.onResume();
            // If NeActivity already exists it is brought back to the front rather than created
            // again, so returning to this activity shows the game.
            if (NeActivity.getInstance() != null) {
                Intent mIntent = new Intent(this, NeActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityIfNeeded(mIntent, 0);
            }
        } catch (Exception e) {
            Log.e("NE", "StartActivity - onResume:" + ((e.getMessage() == null) ? "onResume failed!" : e.getMessage()));
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");

        try {
            // hide the splash view here
            super.onPause();

            // The splash is dismissed at the first pause, so it is gone once the game view or a
            // permission dialog takes focus.
            splashHide();
            if (progressor != null)
            {
                progressor.hideLoading();
            }
        } catch (Exception e) {
            Log.e("NE", "StartActivity - onPause:" + ((e.getMessage() == null) ? "onPause failed!" : e.getMessage()));
        }
    }

    @Override
    protected void onDestroy()
    {
        Log.d(TAG, "onDestroy");
        try {
            // Remove notification observer on destroy
            Log.d(TAG, "On destroy - Remove observers");

            // During a configuration change, observers stay registered because the activity is
            // only being re-created; otherwise every registration from onCreate is removed.
            if (!isChangingConfigurations()) //If changing configs do not remove observers
            {
                NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
                if (nc != null) {
                    nc.removeObserver(this);
                }
            }
            Log.d(TAG, "onDestroy - call bfgManager.destroy");
            Log.d(TAG, "onDestroy - bfgManager.destroy is called");
        } catch (Exception e) {
            Log.e("NE", "StartActivity - onDestroy:" + ((e.getMessage() == null) ? "onDestroy failed!" : e.getMessage()));
        }

        try {
            Log.d(TAG, "onDestroy - Destroy Activity");
            // The flag is set before super.onDestroy, so the thread waiting in execute can stop
            // waiting as soon as possible.
            _bDestroyed = true;
            super.onDestroy();
        } catch (Exception e) {
            Log.e("NE", "StartActivity - onDestroy:" + ((e.getMessage() == null) ? "onDestroy failed!" : e.getMessage()));
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        try {
            // Example: stopped while the permission is still missing, so bFolding becomes true. If
            // onStart later finds both permissions granted, a warm start with bFolding,
            // bFirstStarted and bPermissionGranted all true shows NeActivity.
            bFolding = !bPermissionGranted;
            super.onStop();
        } catch (Exception e) {
            Log.e("NE", "StartActivity - onStop:" + ((e.getMessage() == null) ? "onStop failed!" : e.getMessage()));
        }
    }

    // Bring the base activity to the front when initiated by a new intent
    @Override
    protected void onNewIntent (Intent intent) {
        Log.d(TAG, "onNewIntent");
        try {
            super.onNewIntent(intent);
			/*
			 * Retrieve message extras to pass onto bfgPushManager
			 */
            bfgPushManager.reportPush(this, intent.getExtras());
            // After the push extras are reported, an existing NeActivity is reordered to the
            // front, as in onResume.
            if (NeActivity.getInstance() != null) {
                Intent mIntent = new Intent(this, NeActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityIfNeeded(mIntent, 0);
            }
        } catch (Exception e) {
            Log.e("NE", "StartActivity - onNewIntent: " + ((e.getMessage() == null) ? "onNewIntent failed!" : e.getMessage()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult: requestCode = " + requestCode);

        // Only request code 198 is handled. An empty result array, which happens when the request
        // is cancelled, leaves the state unchanged.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                Log.i(TAG, "onRequestPermissionsResult: grantResults.length = " + grantResults.length);
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {

                    Log.i(TAG, "onRequestPermissionsResult: grantResults[0] = " + grantResults[0]);
                    // Only the first entry is tested, which belongs to READ_EXTERNAL_STORAGE, the
                    // first permission in the array passed by onStart.
                    if (grantResults[0]
                            == PackageManager.PERMISSION_GRANTED) {

                        // permission was granted
                        bPermissionGranted = true;
                        // On a grant the flag is set and NeActivity is shown at once, without
                        // waiting for a cold or warm start notification.
                        bfgManager.sharedInstance().showView(NeActivity.class);

                    } else {

                        Log.d(TAG, "onRequestPermissionsResult: call AlertDialogBuilder.showFailedDialog");
                        // The rationale check is true when a request may still be shown again, and
                        // false after a permanent denial, which gets the extra text sending the
                        // user to the app settings. Both dialogs use this activity as their click
                        // handler, so the OK button leads to execute.
                        boolean showRationale = shouldShowRequestPermissionRationale( permissions[0] );

                        // permission denied
                        if( showRationale ) {
                            //  build alert box here
                            AlertDialogBuilder.showFailedDialog(sStartActivity, bfgUtils.getStringFromRes("permlab_denied_extStorage"), bfgUtils.getStringFromRes("permdesc_denied_extStorage"), "OK", sStartActivity);
                        }
                        else
                        {
                            // point the user to the app settings
                            AlertDialogBuilder.showFailedDialog(sStartActivity, bfgUtils.getStringFromRes("permlab_denied_extStorage"), bfgUtils.getStringFromRes("permdesc_denied_extStorage") + " Go to the Application Manager and allow the permission for this game", "OK", sStartActivity);
                        }
                    }
                    // Leaves the switch once a non-empty result has been handled.
                    return;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void execute(int reason) {
        Log.d(TAG, "execute: reason = " + reason);
        // The activity is finished first, so onDestroy can run on the main thread while the
        // background thread below waits for it.
        if(reason==0)
        {
            sStartActivity.finish();
            // Only reason 0 finishes the activity and ends the process; any other reason is logged
            // and ignored.
            // The wait runs off the main thread, where onDestroy has to run to set the flag.
            new Thread(new Runnable() {
                public void run()
                {
                    Log.d(TAG, "execute::runOnUiThread sStartActivity._bDestroyed = " + sStartActivity._bDestroyed);
                    int waitCount = 0;
                    try {
                        // wait up to about one second for onDestroy before killing the process
                        while ( !_bDestroyed ) {
                            Thread.sleep( 100 );
                            waitCount++;
                            // Each pass sleeps 100 ms; after the tenth sleep waitCount is 10,
                            // which is greater than 9, so the wait ends at about one second even
                            // if onDestroy never ran.
                            if ( waitCount > 9 ) {
                                break;
                            }
                        }
                        Log.d(TAG, "execute::runOnUiThread call exit sStartActivity._bDestroyed = " + sStartActivity._bDestroyed);
                        // The process is killed the same way whether the wait ends normally or is
                        // interrupted; System.exit follows killProcess in both paths.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                }
            }).start();
        }
    }

    public void _handleColdStart(NSNotification notification) {
        Log.i(TAG, "_handleColdStart");
        try {
            // NeActivity is shown only when the permission is held or the API level is below M;
            // either way bFirstStarted is set, which allows later warm starts.
            if (bPermissionGranted || (sdkInt < android.os.Build.VERSION_CODES.M)) {
                if (NeActivity.getInstance() != null) {
                    Intent mIntent = new Intent(this, NeActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityIfNeeded(mIntent, 0);
                }
                else {
                    bfgManager.sharedInstance().showView(NeActivity.class);
                }
            }
            bFirstStarted = true;
        } catch (Exception e) {
            Log.e("NE", "StartActivity - _handleColdStart:" + ((e.getMessage() == null) ? "_handleColdStart failed!" : e.getMessage()));
        }
    }

    public void _handleWarmStart(NSNotification notification) {
        Log.i(TAG, "_handleWarmStart bFirstStarted = " + bFirstStarted + "; bPermissionGranted = " + bPermissionGranted + "; sdkInt = " + sdkInt + "; bFolding = " + bFolding);
        try {
            // All four conditions must hold, so a warm start acts only after a cold start, on API
            // 23 and up, and once permission exists that was missing at the last onStop.
            if (bFolding && bFirstStarted && bPermissionGranted && (sdkInt >= android.os.Build.VERSION_CODES.M)) {
                if (NeActivity.getInstance() != null) {
                    Intent mIntent = new Intent(this, NeActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityIfNeeded(mIntent, 0);
                }
                else {
                    bfgManager.sharedInstance().showView(NeActivity.class);
                }
            }
        } catch (Exception e) {
            Log.e("NE", "StartActivity - _handleWarmStart:" + ((e.getMessage() == null) ? "_handleWarmStart failed!" : e.getMessage()));
        }
    }

    public void _handleMainMenu(NSNotification notification)
    {
        Log.d(TAG, "_handleMainMenu");
        // This call is not wrapped in a try block, unlike the other handlers.
        Callback.goToMainMenu();
    }

    public void _handleBrandingComplete(NSNotification notification) {
        Log.d(TAG, "_handleBrandingComplete");
        try {
            // Unlike the start handlers, this shows NeActivity without checking the permission
            // flag.
            bfgManager.sharedInstance().showView(NeActivity.class);
        } catch (Exception e) {
            Log.e("NE", "StartActivity - _handleBrandingComplete:" + ((e.getMessage() == null) ? "_handleBrandingComplete failed!" : e.getMessage()));
        }
    }

    /*
     * Check if the current activity is being destroyed purposely to be re-created (e.g. screen orientation changes)
     */
    @Override
    public boolean isChangingConfigurations() {
        // On older API levels a change is detected by a non-zero getChangingConfigurations mask;
        // onDestroy relies on this result to decide whether to keep its observers.
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB )
            return super.isChangingConfigurations();
        return getChangingConfigurations() != 0;
    }

    @Override
    public void didReceiveDeferredDeepLink( String deepLink, String error, int provider, long millis ) {

        String providerStr = "Unknown";

        // Codes 1 to 3 choose a label for the log line; any other code keeps "Unknown".
        switch ( provider ) {
            case 1:
                providerStr = "Tune";
                break;
            case 2:
                providerStr = "Big Fish";
                break;
            case 3:
                providerStr = "All";
                break;
            default:
                break;
        }

        // A non-empty deep link is logged in preference to an error; when both are empty, nothing
        // is logged.
        if ( !TextUtils.isEmpty(deepLink) ) {
            bfgLog.d( getLocalClassName(), "Received Deferred Deep link: " + deepLink + " from provider: " + providerStr + ", time in millis since provider launch: " + millis );
        }
        else if ( !TextUtils.isEmpty(error) ) {
            bfgLog.d(getLocalClassName(), "Deferred Deep link retrieve error: " + error + " from provider: " + providerStr + ", time in millis since provider launch: " + millis );
        }

    }
}
