/*
 * Builds and shows an alert dialog from UiUtils.createDialog when run, so run must be called on
 * the UI thread, for example through runOnUiThread. The shared listener receives the button id as
 * its which argument, telling OK (BUTTON_POSITIVE) from Cancel (BUTTON_NEGATIVE).
 */
package com.lanrevan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Type 1 shows only OK; any other type adds Cancel. Both buttons go to the one listener.
 */
class ButtonDialogRunnable implements Runnable {
    private final Activity activity;
    private final CharSequence title;
    private final CharSequence message;
    private final DialogInterface.OnClickListener listener;
    private final int type;

    ButtonDialogRunnable(Activity activity, CharSequence title, CharSequence message, DialogInterface.OnClickListener listener, int type) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public void run() {
        AlertDialog dialog = UiUtils.createDialog(activity, title, message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", listener);
        // For example, type 1 gives only OK, while type 0 or 2 gives OK and Cancel.
        if (type != 1) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", listener);
        }
        dialog.show();
    }
}
