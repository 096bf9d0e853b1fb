/*
 * Receives the verification result. On success it closes the dialog, saves and sets the number,
 * then passes success on to the outer listener. A failure only shows a toast and leaves the dialog
 * open for another try.
 */
package com.lanrevan.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.lanrevan.data.Messages;
import com.lanrevan.pay.Client;
import com.lanrevan.sdk.log.LanreVanLog;

class VerifyResultCallback implements VerifyCodeHelper.VerifyCallback {
	private final AlertDialog dialog;
	private final Activity activity;
	private final VerifyCodeHelper.VerifyCallback listener;

	VerifyResultCallback(VerifyPhoneRunnable verifyPhoneRunnable, AlertDialog dialog, Activity activity, VerifyCodeHelper.VerifyCallback listener) {
		this.dialog = dialog;
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void onResult(int result) {
	}

	@Override
	public void onResultWithMessage(int result, String msn) {
		// Result 1 means success. msn is stored through UiUtils.saveMsisdn and Client.setMsNum
		// before the outer listener is told.
		if (result == 1) {
			this.dialog.dismiss();
			LanreVanLog.debug("---------Verification.VERIFI_SUCCESS");
			UiUtils.saveMsisdn(this.activity, msn);
			Client.setMsNum(msn);
			this.listener.onResultWithMessage(1, msn);
		} else {
			UiUtils.showToast(this.activity, Messages.get((byte) 59));
		}
	}
}
