/*
 * Hides the loading indicator, then shows an error dialog with one OK button; it touches views, so
 * it must run on the UI thread.
 */
package com.lanrevan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

class ErrorMessageRunnable implements Runnable {
    private final Activity activity;
    private final CharSequence title;
    private final CharSequence message;

    ErrorMessageRunnable(Activity activity, CharSequence title, CharSequence message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        UiUtils.hideLoading();
        AlertDialog dialog = UiUtils.createDialog(activity, title, message);
        // A null listener leaves OK with the dialog's default action of dismissing it.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
        dialog.show();
    }
}
