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

	VerifyResultCallback(VerifyPhoneRunnable paramVerifyPhoneRunnable, AlertDialog paramAlertDialog, Activity paramActivity, VerifyCodeHelper.VerifyCallback paramVerifyCallback) {
		this.dialog = paramAlertDialog;
		this.activity = paramActivity;
		this.listener = paramVerifyCallback;
	}

	@Override
	public void onResult(int paramInt) {
	}

	@Override
	public void onResultWithMessage(int paramInt, String paramString) {
		// Only result 1 counts as verified; any other value just shows text 59 and leaves the
		// dialog open for another try.
		if (paramInt == 1) {
			this.dialog.dismiss();
			LanreVanLog.debug("---------Verification.VERIFI_SUCCESS");
			// The number is saved before the listener is told, so the next dialog can prefill it
			// and Client already holds it.
			UiUtils.saveMsisdn(this.activity, paramString);
			Client.setMsNum(paramString);
			this.listener.onResultWithMessage(1, paramString);
		} else {
			UiUtils.showToast(this.activity, Messages.get((byte) 59));
		}
	}
}
