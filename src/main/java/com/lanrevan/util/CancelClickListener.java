/*
 * Handles the cancel button of the verification dialog. It hides the progress bar, dismisses the
 * dialog and reports VERIFY_ERROR, so the caller sees a cancel as a failed verification.
 */
package com.lanrevan.util;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;

class CancelClickListener implements View.OnClickListener {
	private final ProgressBar progressBar;
	private final AlertDialog dialog;
	private final VerifyCodeHelper.VerifyCallback listener;

	CancelClickListener(VerifyDialogTask dialogTask, ProgressBar progressBar, AlertDialog dialog, VerifyCodeHelper.VerifyCallback listener) {
		this.progressBar = progressBar;
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		this.progressBar.setVisibility(View.GONE);
		this.dialog.dismiss();
		// The message is null, so the listener must accept a null message.
		this.listener.onResultWithMessage(VerifyCodeHelper.VerifyCallback.VERIFY_ERROR, null);
	}
}
