/*
 * After a failed send, hides the progress bar and puts the Send label back; it touches views, so
 * it must be posted to the UI thread.
 */
package com.lanrevan.util;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

class SendFailedRunnable implements Runnable {
	private final ProgressBar progressBar;
	private final Button button;

	SendFailedRunnable(SendCodeRunnable sendCodeRunnable, ProgressBar progressBar, Button button) {
		this.progressBar = progressBar;
		this.button = button;
	}

	@Override
	public void run() {
		this.progressBar.setVisibility(View.GONE);
		this.button.setText("Send");
	}
}
