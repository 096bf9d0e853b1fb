/*
 * Handles the submit button of the phone-number input dialog. An empty field shows a toast and
 * stops. Otherwise the entered number, the callback and the dialog go to MsisdnSubmitTask on a new
 * thread, so the click returns at once.
 */
package com.lanrevan.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanrevan.data.Messages;
import com.lanrevan.interfaceClass.MsisdnCallback;

class MsisdnSubmitClickListener implements View.OnClickListener {
    /**
     * Package-visible owning dialog; this listener passes itself to the task.
     */
    final MsisdnInputDialog owner;
    private final EditText input;
    private final Context context;
    private final MsisdnCallback callback;
    private final AlertDialog dialog;

    MsisdnSubmitClickListener(MsisdnInputDialog owner, EditText input, Context context, MsisdnCallback callback, AlertDialog dialog) {
        this.owner = owner;
        this.input = input;
        this.context = context;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String msisdn = this.input.getText().toString();
        if (TextUtils.isEmpty(msisdn)) {
            UiUtils.showToast(this.context, Messages.get((byte) 56));
            return;
        }
        new Thread(new MsisdnSubmitTask(this, this.context, msisdn, this.callback, this.dialog)).start();
    }
}
