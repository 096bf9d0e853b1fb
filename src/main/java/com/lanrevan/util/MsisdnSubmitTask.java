/*
 * Stores an entered number in preferences and in Client, closes the dialog on the UI thread and
 * reports success to the callback.
 */
package com.lanrevan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.lanrevan.interfaceClass.MsisdnCallback;
import com.lanrevan.pay.Client;

class MsisdnSubmitTask implements Runnable {
    private final Context context;
    private final String msisdn;
    private final MsisdnCallback callback;
    private final AlertDialog dialog;

    MsisdnSubmitTask(MsisdnSubmitClickListener listener, Context context, String msisdn, MsisdnCallback callback, AlertDialog dialog) {
        this.context = context;
        this.msisdn = msisdn;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        UiUtils.saveMsisdn(context, msisdn);
        Client.setMsNum(msisdn);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
        callback.onResult(1, msisdn);
    }
}
