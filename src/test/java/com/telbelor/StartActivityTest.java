/*
 * Robolectric tests that drive StartActivity through its lifecycle, permission callbacks and SDK
 * notifications, posting those notifications straight to the bfglib stubs. Opening NeActivity
 * shows up as an intent started by StartActivity, while fronting an existing one shows up in
 * FrontShadow's record. The helpers keep every controller they build so tearDown can destroy them
 * all. The notification center stub and NeActivity's instance field are static, so leftovers would
 * otherwise reach later tests.
 */
package com.telbelor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.deeplinking.bfgDeferredDeepLinkListener;
import com.bigfishgames.bfglib.deeplinking.bfgDeferredDeepLinkTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * FrontShadow applies to every Activity in these tests, so the fronting branch of
 * Callback.goToMainMenu records an intent and never really reorders anything.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartActivityTest.FrontShadow.class)
public class StartActivityTest {

    /** Android's task manager: records what startActivityIfNeeded would bring to the front. */
    @Implements(Activity.class)
    public static class FrontShadow extends ShadowActivity {
        /**
         * Static so the shadows Robolectric creates for each activity share one record; setUp
         * clears it before each test.
         */
        static final List<Intent> fronted = new ArrayList<>();

        /**
         * Replaces the real method, so nothing is reordered; returning true tells the caller the
         * start succeeded.
         */
        @Implementation
        public boolean startActivityIfNeeded(Intent intent, int requestCode) {
            fronted.add(intent);
            return true;
        }
    }

    /**
     * The two storage permissions are always granted or denied together, and the tests expect
     * StartActivity to request them under code 198.
     */
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built in this test, StartActivity and NeActivity alike; a test that
     * destroys one itself removes it first, so tearDown does not destroy it twice.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private ActivityController<StartActivity> controller;
    private StartActivity activity;

    @Before
    public void setUp() {
        FrontShadow.fronted.clear();
    }

    @After
    public void tearDown() {
        // Destroying runs each activity's onDestroy, which for NeActivity clears its static
        // instance before the next test.
        for (ActivityController<?> c : controllers) {
            c.destroy();
        }
    }

    /**
     * Builds StartActivity through setup (create, start, resume, visible), with both permissions
     * granted first if asked, then throws away the intents started during setup.
     */
    private void launch(boolean granted) {
        if (granted) {
            // Grants stay on the shared application for the rest of the test, so a later
            // launch(false) still finds storage granted.
            shadowOf(app).grantPermissions(READ, WRITE);
        }
        controller = Robolectric.buildActivity(StartActivity.class).setup();
        controllers.add(controller);
        activity = controller.get();
        // getNextStartedActivity reads and removes in one call, so the empty body drains the
        // queue. For example, it removes the NeActivity opened when the stub's branding completion
        // runs during setup, leaving assertOpened to see only what the test itself triggers.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
    }

    /**
     * Posts through the stub center just as the SDK stubs do; with null the observer's
     * NSNotification.getObject returns null.
     */
    private void post(String name, Object object) {
        NSNotificationCenter.defaultCenter().postNotification(name, object);
    }

    /**
     * Makes NeActivity.getInstance non-null, which switches Callback.goToMainMenu from opening a
     * new NeActivity to fronting the live one.
     */
    private void createNeActivity() {
        controllers.add(Robolectric.buildActivity(NeActivity.class).setup());
    }

    /**
     * Consumes one started intent; assertOpened(false) also passes when the activity started
     * belongs to some other class.
     */
    private void assertOpened(boolean opened) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(opened, started != null && NeActivity.class.getName().equals(started.getComponent().getClassName()));
    }

    /**
     * Requires exactly one fronting since the last clear, and it must carry only the
     * REORDER_TO_FRONT flag, so a second fronting in the same test fails.
     */
    private void assertFronted() {
        assertEquals(1, FrontShadow.fronted.size());
        assertEquals(NeActivity.class.getName(), FrontShadow.fronted.get(0).getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, FrontShadow.fronted.get(0).getFlags());
    }

    /**
     * Counts entries whose message contains text across everything ShadowLog captured in this
     * test, so counts build up over the test; a message that contains the text twice still counts
     * once.
     */
    private int logged(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            count += item.msg.contains(text) ? 1 : 0;
        }
        return count;
    }

    /**
     * Launches without storage, sets whether Android would show a rationale for READ, and reports
     * both permissions denied (-1 is PERMISSION_DENIED) on code 198.
     */
    private void deny(boolean rationale) {
        launch(false);
        // A false rationale after a denial is how Android reports that the user chose not to be
        // asked again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ, rationale);
        activity.onRequestPermissionsResult(198, new String[] {READ, WRITE}, new int[] {-1, -1});
    }

    /**
     * Expects exactly two dialogs from launch: the first is taken as the splash and the second as
     * Progressor's, whose content frame (android.R.id.content) holds the ProgressBar. The SDK
     * parent and the deep-link listener must both be this activity.
     */
    @Test
    public void launchShowsSplashAndLoadingAndSetsUpTheSdk() {
        launch(true);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(2, shown.size());
        assertTrue(shown.get(0).isShowing() && shown.get(1).isShowing());
        assertTrue(((ViewGroup) shown.get(1).findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
        assertSame(activity, bfgManager.getParentViewController());
        assertSame(activity, bfgDeferredDeepLinkTracker.getInstance().getDeferredDeepLinkListener());
    }

    /**
     * The second launch runs on the same application, now with storage granted, and its new
     * activity must request nothing.
     */
    @Test
    public void startRequestsStorageUnlessGranted() {
        launch(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(198, request.requestCode);
        assertArrayEquals(new String[] {READ, WRITE}, request.requestedPermissions);

        launch(true);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * A grant result of 0 is PERMISSION_GRANTED, so both permissions count as granted.
     */
    @Test
    public void storageGrantedOpensNeActivity() {
        launch(false);
        activity.onRequestPermissionsResult(198, new String[] {READ, WRITE}, new int[] {0, 0});
        assertOpened(true);
    }

    /**
     * Checks the denial dialog's text, then expects its button to finish the activity, kill the
     * process by its own pid and call System.exit(0).
     */
    @Test
    public void storageDeniedShowsDialogWhoseButtonEndsTheGame() throws InterruptedException {
        deny(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Storage permission denied", shadowOf(dialog).getTitle().toString());
        String message = "The game needs access to storage to save its data and cannot run without it.";
        assertEquals(message, shadowOf(dialog).getMessage().toString());

        // Without this, System.exit would end the test JVM; the manager records the status and
        // throws instead.
        final BlockingQueue<Integer> exits = new LinkedBlockingQueue<>();
        SecurityManager refuseExit = new SecurityManager() {
            // Allowing every other permission keeps ordinary test code working, including
            // setSecurityManager(null) in the finally block.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(refuseExit);
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs whatever the click posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            // The exit may come during the click, the idle or this pause, stop and destroy, so the
            // status is polled for up to five seconds afterwards.
            controllers.remove(controller);
            controller.pause().stop().destroy();
            assertEquals("the process was not ended", Integer.valueOf(0), exits.poll(5, TimeUnit.SECONDS));
        } finally {
            // Always restored, even when the assertion fails, so later tests can exit normally.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * With no rationale, the denial message must end with the hint to open the Application
     * Manager.
     */
    @Test
    public void storageDeniedForGoodPointsToSettings() {
        deny(false);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .endsWith(" Go to the Application Manager and allow the permission for this game"));
    }

    /**
     * Android delivers empty arrays when a permission request is interrupted, so the test expects
     * neither a dialog nor an opened NeActivity.
     */
    @Test
    public void cancelledRequestDoesNothing() {
        launch(false);
        activity.onRequestPermissionsResult(198, new String[0], new int[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertOpened(false);
    }

    /**
     * Builds directly instead of through launch, so the intent started during setup is still
     * queued. The stub's branding completion, run by the looper during setup, must have opened
     * NeActivity.
     */
    @Test
    public void brandingCompletedOpensNeActivity() {
        shadowOf(app).grantPermissions(READ, WRITE);
        controllers.add(controller = Robolectric.buildActivity(StartActivity.class).setup());
        activity = controller.get();
        assertOpened(true);
    }

    /**
     * Covers both branches of Callback.goToMainMenu: with no live NeActivity, CONTINUE opens one;
     * after createNeActivity, the same notification fronts it.
     */
    @Test
    public void coldStartOpensOrFrontsNeActivity() {
        launch(true);
        post("BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
        assertOpened(true);
        createNeActivity();
        post("BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
        assertFronted();
    }

    @Test
    public void mainMenuReturnsToTheGame() {
        launch(true);
        post("BFGPROMODASHBOARD_NOTIFICATION_MAINMENU", null);
        assertOpened(true);
        createNeActivity();
        post("BFGPROMODASHBOARD_NOTIFICATION_MAINMENU", null);
        assertFronted();
    }

    /**
     * A new intent without extras must log nothing. One with extras must log the Bundle in its
     * toString form, Bundle[{offer=gems}], and front NeActivity.
     */
    @Test
    public void pushLogsItsPayloadAndFrontsNeActivity() {
        launch(true);
        controller.newIntent(new Intent());
        assertEquals(0, logged("Payload received"));
        createNeActivity();
        controller.newIntent(new Intent().putExtra("offer", "gems"));
        assertEquals(1, logged("Payload received from push notification: Bundle[{offer=gems}]"));
        assertFronted();
    }

    /**
     * Clearing after createNeActivity means the single fronting counted comes from this pause and
     * resume alone.
     */
    @Test
    public void resumeFrontsNeActivity() {
        launch(true);
        createNeActivity();
        FrontShadow.fronted.clear();
        controller.pause().resume();
        assertFronted();
    }

    /**
     * Every dialog shown since launch, splash and loading alike, must be hidden once the activity
     * pauses.
     */
    @Test
    public void pauseHidesSplashAndLoading() {
        launch(true);
        controller.pause();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    /**
     * NeActivity must open only after a cold start (CONTINUE) has been seen, the activity has
     * stopped while storage was missing, and a warm start arrives once storage is granted.
     * warmStartNeedsAColdStart runs the same restart and resume without CONTINUE and expects
     * nothing, so the opening here comes from the warm start.
     */
    @Test
    public void warmStartOpensNeActivityOnceStorageArrives() {
        launch(false);
        post("BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
        assertOpened(false);
        controller.pause().stop();
        post("BFG_NOTIFICATION_WARM_START", null);
        assertOpened(false);
        shadowOf(app).grantPermissions(READ, WRITE);
        controller.restart().resume();
        post("BFG_NOTIFICATION_WARM_START", null);
        assertOpened(true);
    }

    /**
     * Same steps as the test above, minus the CONTINUE notification, so the warm start must open
     * nothing.
     */
    @Test
    public void warmStartNeedsAColdStart() {
        launch(false);
        controller.pause().stop();
        shadowOf(app).grantPermissions(READ, WRITE);
        controller.restart().resume();
        post("BFG_NOTIFICATION_WARM_START", null);
        assertOpened(false);
    }

    /**
     * Storage was already granted when the activity stopped, so the later warm start must not open
     * NeActivity a second time.
     */
    @Test
    public void warmStartNeedsAStopWithoutStorage() {
        launch(true);
        post("BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
        assertOpened(true);
        controller.pause().stop().restart().resume();
        post("BFG_NOTIFICATION_WARM_START", null);
        assertOpened(false);
    }

    /**
     * Worked case: provider 1 is logged as Tune and 7 as Unknown; the error is logged only when
     * the link is empty, and millis appears only in the success line. After the third call, which
     * passes a null link and an empty error, the count stays at 2, so that call logs nothing with
     * this text.
     */
    @Test
    public void deferredDeepLinkIsLoggedWithItsProvider() {
        launch(true);
        bfgDeferredDeepLinkListener listener = bfgDeferredDeepLinkTracker.getInstance().getDeferredDeepLinkListener();
        listener.didReceiveDeferredDeepLink("game://offer", "timeout", 1, 5);
        assertEquals(1, logged("Received Deferred Deep link: game://offer from provider: Tune, time in millis since provider launch: 5"));
        // The success case must not log the error text, even though a non-empty error was passed.
        assertEquals(0, logged("retrieve error"));
        listener.didReceiveDeferredDeepLink("", "timeout", 7, 5);
        assertEquals(1, logged("Deferred Deep link retrieve error: timeout from provider: Unknown"));
        listener.didReceiveDeferredDeepLink(null, "", 2, 5);
        assertEquals(2, logged("Deferred Deep link"));
    }

    /**
     * Removed before destroying so tearDown skips it; once destroyed, a posted push must reach no
     * observer that logs it.
     */
    @Test
    public void destroyRemovesHandlers() {
        launch(true);
        controllers.remove(controller);
        controller.pause().stop().destroy();
        post("BFG_OPENED_VIA_PUSH", new Bundle());
        assertEquals(0, logged("Payload received"));
    }

    /**
     * recreate replaces the activity, yet one post is expected to log two payload lines, so an
     * observer registered before the recreate is still live beside the new one. Removing the old
     * observer keeps it away from the shared center in later tests.
     */
    @Test
    public void configurationChangeKeepsHandlers() {
        launch(true);
        StartActivity old = activity;
        controller.recreate();
        post("BFG_OPENED_VIA_PUSH", new Bundle());
        NSNotificationCenter.defaultCenter().removeObserver(old);
        assertEquals(2, logged("Payload received"));
    }

    /**
     * The delegate is the one registered during setup; both callbacks log messages that start with
     * bfgManagerShouldPauseGame, once each.
     */
    @Test
    public void sdkPauseAndResumeAreLogged() {
        launch(true);
        bfgManager.sharedInstance().getPauseResumeDelegate().bfgManagerShouldPauseGame();
        bfgManager.sharedInstance().getPauseResumeDelegate().bfgManagerShouldResumeGame();
        assertEquals(1, logged("bfgManagerShouldPauseGame: paused"));
        assertEquals(1, logged("bfgManagerShouldPauseGame: resumed"));
    }
}
