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

	SendCodeRunnable(Activity paramActivity, EditText paramEditText1, Billing paramBilling, PayCallback paramPayCallback, ProgressBar paramProgressBar, Button paramButton, EditText paramEditText2) {
		this.activity = paramActivity;
		this.phoneField = paramEditText1;
		this.billing = paramBilling;
		this.callback = paramPayCallback;
		this.progressBar = paramProgressBar;
		this.button = paramButton;
		this.codeField = paramEditText2;
	}

	@Override
	public void run() {
		try {
			// Request failure is reported twice: the UI is reset on the UI thread, and the pay
			// callback gets status 14 with REQUEST_ERROR.
			VerifyCodeHelper.requestVerifyCode(this.activity, this.phoneField.getText().toString().trim(), new SendCodeCallback(this, this.activity, this.progressBar, this.button, this.codeField));
		} catch (LanreVanException localLanreVanException) {
			this.activity.runOnUiThread(new SendFailedRunnable(this, this.progressBar, this.button));
			localLanreVanException.printStackTrace();
			this.billing.desc = localLanreVanException.getMessage();
			this.callback.onPayResult(14, ResultCode.REQUEST_ERROR, 0, this.billing);
		}
	}
}
