/*
 * Receives the send-code result from VerifyCodeHelper and forwards it, with the progress bar,
 * button and code field, to SendCodeUiRunnable on the activity's UI thread.
 */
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

	SendCodeCallback(SendCodeRunnable sendCodeRunnable, Activity activity, ProgressBar progressBar, Button button, EditText codeField) {
		this.activity = activity;
		this.progressBar = progressBar;
		this.button = button;
		this.codeField = codeField;
	}

	@Override
	public void onResult(int result) {
		this.activity.runOnUiThread(new SendCodeUiRunnable(this, this.progressBar, result, this.activity, this.button, this.codeField));
	}

	@Override
	public void onResultWithMessage(int result, String msn) {
	}
}
