package com.lanrevan.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts the seconds down on the send button, then gives the button back.
 */
class SendCodeTimer extends CountDownTimer {
	private final Button button;

	SendCodeTimer(long millisInFuture, long countDownInterval, Activity activity, Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		this.button.setText((millisUntilFinished / 1000) + "s");
	}

	@Override
	public void onFinish() {
		this.button.setText("Send");
		this.button.setClickable(true);
	}
}
