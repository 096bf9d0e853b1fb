package com.lanrevan.util;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;

class CancelClickListener implements View.OnClickListener {
	private final ProgressBar progressBar;
	private final AlertDialog dialog;
	private final VerifyCodeHelper.VerifyCallback listener;

	CancelClickListener(VerifyDialogTask paramVerifyDialogTask, ProgressBar paramProgressBar, AlertDialog paramAlertDialog, VerifyCodeHelper.VerifyCallback paramVerifyCallback) {
		this.progressBar = paramProgressBar;
		this.dialog = paramAlertDialog;
		this.listener = paramVerifyCallback;
	}

	@Override
	public void onClick(View paramView) {
		this.progressBar.setVisibility(View.GONE);
		this.dialog.dismiss();
		this.listener.onResultWithMessage(VerifyCodeHelper.VerifyCallback.VERIFY_ERROR, null);
	}
}
