/*
 * Handles the get-code button of the verification dialog. It applies the same two phone checks as
 * the confirm button (an empty number, then a carrier match against Client.telcoName). It then
 * hands the widgets, billing and callback to VerifyCodeHelper.startLoading to request a code. The
 * code field is not checked here, because no code has been sent yet at this point.
 */
package com.lanrevan.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.lanrevan.data.Billing;
import com.lanrevan.data.Messages;
import com.lanrevan.pay.Client;
import com.lanrevan.interfaceClass.PayCallback;

class GetCodeClickListener implements View.OnClickListener {
	private final EditText phoneField;
	private final Activity activity;
	private final ProgressBar progressBar;
	private final Button button;
	private final EditText codeField;
	private final Billing billing;
	private final PayCallback callback;

	GetCodeClickListener(VerifyDialogTask dialogTask, EditText phoneField, Activity activity, ProgressBar progressBar, Button getCodeButton, EditText codeField, Billing billing,
			PayCallback callback) {
		this.phoneField = phoneField;
		this.activity = activity;
		this.progressBar = progressBar;
		this.button = getCodeButton;
		this.codeField = codeField;
		this.billing = billing;
		this.callback = callback;
	}

	@Override
	public void onClick(View view) {
		// The text is trimmed first, so a field holding only spaces counts as empty.
		if (TextUtils.isEmpty(this.phoneField.getText().toString().trim())) {
			UiUtils.showToast(this.activity, Messages.get((byte) 3));
			return;
		}
		if (!UiUtils.isMsisdnOfCarrier(this.phoneField.getText().toString().trim(), Client.telcoName)) {
			UiUtils.showToast(this.activity, Messages.get((byte) 57, new Object[] { Client.telcoName }));
			return;
		}
		// This listener only gates the call. The request itself and any change to the progress bar
		// or button happen through VerifyCodeHelper.
		VerifyCodeHelper.startLoading(this.progressBar, this.button, this.activity, this.phoneField, this.codeField, this.billing, this.callback);
	}
}
