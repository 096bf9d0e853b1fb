/*
 * Applies the outcome of a code send to the dialog widgets and is meant to run on the UI thread.
 * On status 1 it creates a SendCodeTimer, keeps it in the shared static
 * VerifyCodeHelper.sendCodeTimer and blocks the button. Any other status only resets the button
 * label.
 */
package com.lanrevan.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.lanrevan.sdk.log.LanreVanLog;

class SendCodeUiRunnable implements Runnable {
	private final ProgressBar progressBar;
	private final int sendStatus;
	private final Activity activity;
	private final Button button;
	private final EditText codeField;

	SendCodeUiRunnable(SendCodeCallback sendCodeCallback, ProgressBar progressBar, int sendStatus, Activity activity, Button button, EditText codeField) {
		this.progressBar = progressBar;
		this.sendStatus = sendStatus;
		this.activity = activity;
		this.button = button;
		this.codeField = codeField;
	}

	@Override
	public void run() {
		// The spinner is hidden for both outcomes.
		this.progressBar.setVisibility(View.GONE);
		if (sendStatus == 1) {
			LanreVanLog.debug("---------Verification.SEND_SUCCESS");
			// block the send button for two minutes, ticking every second
			VerifyCodeHelper.sendCodeTimer = new SendCodeTimer(120000L, 1000L, activity, this.button);
			// Clicks are blocked before the timer starts. Nothing in this class makes the button
			// clickable again.
			this.button.setClickable(false);
			VerifyCodeHelper.sendCodeTimer.start();
			// Focus moves to the code field so the user can type the received code straight away.
			this.codeField.requestFocus();
		} else {
			// On failure only the label changes; clickability is left as it was.
			this.button.setText("Send");
		}
	}
}
