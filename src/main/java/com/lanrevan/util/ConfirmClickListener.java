/*
 * Handles the confirm button of the verification dialog that VerifyDialogTask builds. On the UI
 * thread it checks the phone number and the typed code, and once both pass it starts a background
 * thread that runs VerifyPhoneRunnable to verify the code. A failed check shows a toast and
 * returns before any thread is started.
 */
package com.lanrevan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanrevan.data.Billing;
import com.lanrevan.data.Messages;
import com.lanrevan.pay.Client;
import com.lanrevan.interfaceClass.PayCallback;

class ConfirmClickListener implements View.OnClickListener {
	private final EditText phoneField;
	private final Activity activity;
	private final EditText codeField;
	private final Billing billing;
	private final PayCallback callback;
	private final AlertDialog dialog;
	private final VerifyCodeHelper.VerifyCallback listener;

	ConfirmClickListener(VerifyDialogTask dialogTask, EditText phoneField, Activity activity, EditText codeField, Billing billing, PayCallback callback, AlertDialog dialog, VerifyCodeHelper.VerifyCallback listener) {
		this.phoneField = phoneField;
		this.activity = activity;
		this.codeField = codeField;
		this.billing = billing;
		this.callback = callback;
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		// The checks run in a fixed order: empty phone, then carrier match, then empty code. The
		// first failure returns, so a click shows at most one toast.
		if (TextUtils.isEmpty(this.phoneField.getText().toString().trim())) {
			UiUtils.showToast(this.activity, Messages.get((byte) 3));
			return;
		}
		// Client.telcoName is shared static state. The number must belong to that carrier, and the
		// carrier name is passed in as the message argument.
		if (!UiUtils.isMsisdnOfCarrier(this.phoneField.getText().toString().trim(), Client.telcoName)) {
			UiUtils.showToast(this.activity, Messages.get((byte) 57, new Object[] { Client.telcoName }));
			return;
		}
		if (TextUtils.isEmpty(this.codeField.getText().toString().trim())) {
			UiUtils.showToast(this.activity, Messages.get((byte) 58));
			return;
		}
		// Verification runs off the UI thread, so the click returns at once. Nothing here stops a
		// second click from starting another thread before the first finishes.
		new Thread(new VerifyPhoneRunnable(this, this.activity, this.phoneField, this.codeField, this.billing, this.callback, this.dialog, this.listener)).start();
	}
}
