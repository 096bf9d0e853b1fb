/*
 * Shows an OK/Cancel alert when run, with a separate listener for each button, unlike
 * ButtonDialogRunnable's single shared listener. The dialog is built and shown inside run, so run
 * must be called on the UI thread.
 */
package com.lanrevan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

class ConfirmDialogRunnable implements Runnable {
    private final Activity activity;
    private final String title;
    private final String message;
    private final DialogInterface.OnClickListener positiveListener;
    private final DialogInterface.OnClickListener negativeListener;

    ConfirmDialogRunnable(Activity activity, String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
    }

    @Override
    public void run() {
        AlertDialog dialog = UiUtils.createDialog(activity, title, message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", positiveListener);
        // With a null listener the button still appears, and a click just dismisses the dialog.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", negativeListener);
        dialog.show();
    }
}
