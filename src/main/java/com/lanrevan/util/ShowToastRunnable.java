/*
 * Shows the message as a short toast; posting it to the UI thread lets a worker thread report
 * through a toast.
 */
package com.lanrevan.util;

import android.content.Context;
import android.widget.Toast;

class ShowToastRunnable implements Runnable {
    private final Context context;
    private final String message;

    ShowToastRunnable(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
