/*
 * Sends the player back to the game screen: it opens NeActivity through bfgManager when no
 * instance is alive, and otherwise reorders the live one to the front.
 */
package com.telbelor;

import android.content.Intent;

import com.bigfishgames.bfglib.bfgManager;

public class Callback {

    /** Returns the player to the game: the existing NeActivity comes to the front, else it opens. */
    public static void goToMainMenu() {
        if (NeActivity.getInstance() == null) {
            bfgManager.sharedInstance().showView(NeActivity.class);
            return;
        }
        // Needs StartActivity.sStartActivity to be set; REORDER_TO_FRONT reuses the NeActivity
        // already in the task instead of stacking a second one.
        Intent mIntent = new Intent(StartActivity.sStartActivity, NeActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        StartActivity.sStartActivity.startActivityIfNeeded(mIntent, 0);
    }
}
