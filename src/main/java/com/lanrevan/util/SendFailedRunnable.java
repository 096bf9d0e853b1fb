package com.lanrevan.util;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

class SendFailedRunnable implements Runnable {
	private final ProgressBar progressBar;
	private final Button button;

	SendFailedRunnable(SendCodeRunnable paramSendCodeRunnable, ProgressBar paramProgressBar, Button paramButton) {
		this.progressBar = paramProgressBar;
		this.button = paramButton;
	}

	@Override
	public void run() {
		this.progressBar.setVisibility(View.GONE);
		this.button.setText("Send");
	}
}
