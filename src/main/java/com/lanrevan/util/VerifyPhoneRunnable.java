/*
 * Sends the phone number and code for verification, on the background thread that
 * ConfirmClickListener starts. The result goes to VerifyResultCallback, which gets the dialog,
 * activity and outer listener. If verifyCode throws, the message is stored in billing.desc and the
 * payment callback receives a request error with status 14.
 */
package com.lanrevan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.lanrevan.data.Billing;
import com.lanrevan.data.ResultCode;
import com.lanrevan.sdk.exception.LanreVanException;
import com.lanrevan.interfaceClass.PayCallback;

class VerifyPhoneRunnable implements Runnable {
	private final Activity activity;
	private final EditText phoneField;
	private final EditText codeField;
	private final Billing billing;
	private final PayCallback callback;
	private final AlertDialog dialog;
	private final VerifyCodeHelper.VerifyCallback listener;

	VerifyPhoneRunnable(ConfirmClickListener confirmClickListener, Activity activity, EditText phoneField, EditText codeField, Billing billing, PayCallback callback, AlertDialog dialog, VerifyCodeHelper.VerifyCallback listener) {
		this.activity = activity;
		this.phoneField = phoneField;
		this.codeField = codeField;
		this.billing = billing;
		this.callback = callback;
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			// The field text is read from this background thread, and both values are trimmed just
			// as in the click listener's checks.
			VerifyCodeHelper.verifyCode(this.activity, this.phoneField.getText().toString().trim(), this.codeField.getText().toString().trim(), new VerifyResultCallback(this, this.dialog, this.activity, this.listener));
		} catch (LanreVanException e) {
			e.printStackTrace();
			this.billing.desc = e.getMessage();
			// The payment callback runs on this background thread, not the UI thread, so a
			// receiver that touches views must switch threads itself.
			this.callback.onPayResult(14, ResultCode.REQUEST_ERROR, 0, this.billing);
		}
	}
}
