/*
 * Shows a phone-number dialog and hands OK clicks to MsisdnSubmitClickListener, together with the
 * field, dialog and callback. It touches views, so run belongs on the UI thread.
 */
package com.lanrevan.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.lanrevan.interfaceClass.MsisdnCallback;

/**
 * Asks the user for the phone number; OK submits it and keeps the dialog open until it is saved.
 */
class MsisdnInputDialog implements Runnable {
    private final Context context;
    private final CharSequence message;
    private final MsisdnCallback callback;

    MsisdnInputDialog(Context context, CharSequence message, MsisdnCallback callback) {
        this.context = context;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void run() {
        AlertDialog dialog = UiUtils.createButtonDialog(context, message, null);
        EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        dialog.setView(input);
        // getButton returns the button only after show() has built the dialog, so the listener is
        // set here. A listener set on the button itself replaces the dismiss-on-click default.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new MsisdnSubmitClickListener(this, input, context, callback, dialog));
    }
}
