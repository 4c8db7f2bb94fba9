/*
 * Shows a one-button AlertDialog right away and passes the button press on through IClickHandler.
 * Pressing Back cancels the dialog without calling the handler, because the dialog stays
 * cancelable and has no cancel listener.
 */
package com.telbelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertDialogBuilder {

    /**
     * Receives the outcome as an int reason; showFailedDialog always passes 0, never the button
     * index that Android supplies in which.
     */
    public interface IClickHandler {
        void execute(int reason);
    }

    /**
     * Shows a dialog with one button; pressing it calls handler.execute(0), the reason on which
     * StartActivity ends the game.
     */
    public static void showFailedDialog(Activity activity, String title, String message, String button, final IClickHandler handler) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.execute(0);
                    }
                })
                .show();
    }
}
