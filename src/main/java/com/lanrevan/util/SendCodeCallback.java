package com.lanrevan.util;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

/**
 * Takes the send-code result off the worker thread to the dialog's views.
 */
class SendCodeCallback implements VerifyCodeHelper.VerifyCallback {
	private final Activity activity;
	private final ProgressBar progressBar;
	private final Button button;
	private final EditText codeField;

	SendCodeCallback(SendCodeRunnable paramSendCodeRunnable, Activity paramActivity, ProgressBar paramProgressBar, Button paramButton, EditText paramEditText) {
		this.activity = paramActivity;
		this.progressBar = paramProgressBar;
		this.button = paramButton;
		this.codeField = paramEditText;
	}

	@Override
	public void onResult(int paramInt) {
		this.activity.runOnUiThread(new SendCodeUiRunnable(this, this.progressBar, paramInt, this.activity, this.button, this.codeField));
	}

	@Override
	public void onResultWithMessage(int paramInt, String paramString) {
	}
}
