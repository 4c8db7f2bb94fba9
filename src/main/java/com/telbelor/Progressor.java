/*
 * Builds one Dialog holding an indeterminate ProgressBar in the constructor, then shows or
 * dismisses that same dialog on each call. Each call is logged under the caller's tag.
 */
package com.telbelor;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.widget.ProgressBar;

/** The loading indicator: an indeterminate ProgressBar in a Dialog of the given theme (0 is the default). */
public class Progressor {

    private final String TAG;
    private final Dialog dialog;

    public Progressor(Activity activity, String tag, int theme) {
        TAG = tag;
        dialog = new Dialog(activity, theme);
        dialog.setContentView(new ProgressBar(activity));
    }

    public void showLoading() {
        Log.d(TAG, "Progressor - showLoading");
        dialog.show();
    }

    public void hideLoading() {
        Log.d(TAG, "Progressor - hideLoading");
        dialog.dismiss();
    }
}
