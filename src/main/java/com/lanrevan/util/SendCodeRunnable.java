/*
 * Requests a verification code for the number in the phone field, as a Runnable so it can run off
 * the UI thread. The outcome of the send goes to SendCodeCallback. If requestVerifyCode throws,
 * SendFailedRunnable resets the loading widgets on the UI thread, and the payment callback
 * receives a request error.
 */
package com.lanrevan.util;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.lanrevan.data.Billing;
import com.lanrevan.data.ResultCode;
import com.lanrevan.sdk.exception.LanreVanException;
import com.lanrevan.interfaceClass.PayCallback;

class SendCodeRunnable implements Runnable {
	private final Activity activity;
	private final EditText phoneField;
	private final Billing billing;
	private final PayCallback callback;
	private final ProgressBar progressBar;
	private final Button button;
	private final EditText codeField;

	SendCodeRunnable(Activity activity, EditText phoneField, Billing billing, PayCallback callback, ProgressBar progressBar, Button button, EditText codeField) {
		this.activity = activity;
		this.phoneField = phoneField;
		this.billing = billing;
		this.callback = callback;
		this.progressBar = progressBar;
		this.button = button;
		this.codeField = codeField;
	}

	@Override
	public void run() {
		try {
			// The phone is read and trimmed when the task runs, so it reflects the field's text at
			// that moment.
			VerifyCodeHelper.requestVerifyCode(this.activity, this.phoneField.getText().toString().trim(), new SendCodeCallback(this, this.activity, this.progressBar, this.button, this.codeField));
		} catch (LanreVanException e) {
			// Widget changes must happen on the UI thread, which is why they go through
			// runOnUiThread instead of being made directly here.
			this.activity.runOnUiThread(new SendFailedRunnable(this, this.progressBar, this.button));
			e.printStackTrace();
			// The exception message is stored in billing.desc before the callback fires, so
			// whoever receives onPayResult can read it from billing.
			this.billing.desc = e.getMessage();
			this.callback.onPayResult(14, ResultCode.REQUEST_ERROR, 0, this.billing);
		}
	}
}
