/*
 * Builds and shows the phone verification dialog and wires its buttons; it must run on the UI
 * thread because it creates and shows a dialog. It sets a landscape or portrait layout by resource
 * name and finds the widgets. It then fills in the phone and attaches GetCodeClickListener,
 * CancelClickListener and ConfirmClickListener, which share the same widgets, billing, callback
 * and listener. A phone passed in is locked and triggers an immediate code request; a saved number
 * is only filled in and stays editable.
 */
package com.lanrevan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanrevan.data.Billing;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.interfaceClass.PayCallback;

class VerifyDialogTask implements Runnable {
	private final Activity activity;
	private final String phone;
	private final Billing billing;
	private final PayCallback callback;
	private final VerifyCodeHelper.VerifyCallback listener;

	VerifyDialogTask(Activity activity, String phone, Billing billing, PayCallback callback, VerifyCodeHelper.VerifyCallback listener) {
		this.activity = activity;
		this.phone = phone;
		this.billing = billing;
		this.callback = callback;
		this.listener = listener;
	}

	@Override
	public void run() {
		AlertDialog dialog = new AlertDialog.Builder(this.activity).create();
		// The content is set after show() because an AlertDialog installs its own layout when
		// first shown and would replace content set earlier.
		dialog.show();
		// LanreVan.getLandscape() picks the layout. Both layouts must define every id looked up
		// below, or findViewById returns null and a later call on that view fails.
		if (LanreVan.getLandscape()) {
			dialog.getWindow().setContentView(UiUtils.getResourceId(this.activity, "layout", "bluep_pay_opt_landscape"));
		} else {
			dialog.getWindow().setContentView(UiUtils.getResourceId(this.activity, "layout", "bluep_pay_opt_portrait"));
		}
		// Widgets are found by name through UiUtils.getResourceId rather than by generated R
		// constants.
		ImageView logoView = dialog.getWindow().findViewById(UiUtils.getResourceId(this.activity, "id", "iv_lanrevan_logo"));
		EditText phoneField = dialog.getWindow().findViewById(UiUtils.getResourceId(this.activity, "id", "et_bluep_phone"));
		EditText codeField = dialog.getWindow().findViewById(UiUtils.getResourceId(this.activity, "id", "et_lanrevan_opt"));
		Button getCodeButton = dialog.getWindow().findViewById(UiUtils.getResourceId(this.activity, "id", "btn_lanrevan_get_opt"));
		Button cancelButton = dialog.getWindow().findViewById(UiUtils.getResourceId(this.activity, "id", "btn_lanrevan_opt_cancel"));
		Button confirmButton = dialog.getWindow().findViewById(UiUtils.getResourceId(this.activity, "id", "btn_lanrevan_opt_confirm"));
		ProgressBar progressBar = dialog.getWindow().findViewById(UiUtils.getResourceId(this.activity, "id", "pb_send_code"));
		if (!TextUtils.isEmpty(this.phone)) {
			// a known phone number is locked in and the code is requested right away
			phoneField.setText(this.phone);
			phoneField.setEnabled(false);
			VerifyCodeHelper.startLoading(progressBar, getCodeButton, this.activity, phoneField, codeField, this.billing, this.callback);
		} else {
			// A saved number is filled in, but the field stays enabled and no code is requested.
			if (!TextUtils.isEmpty(UiUtils.getSavedMsisdn(this.activity))) {
				phoneField.setText(UiUtils.getSavedMsisdn(this.activity));
			}
		}
		// Listeners are attached after the immediate request above, so a code request may already
		// be in flight by the time the buttons respond.
		getCodeButton.setOnClickListener(new GetCodeClickListener(this, phoneField, this.activity, progressBar, getCodeButton, codeField, this.billing, this.callback));

		cancelButton.setOnClickListener(new CancelClickListener(this, progressBar, dialog, this.listener));

		confirmButton.setOnClickListener(new ConfirmClickListener(this, phoneField, this.activity, codeField, this.billing, this.callback, dialog, this.listener));

		// clear FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM so the input fields can get the keyboard
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		// Back presses and taps outside the dialog do not close it. It closes through the
		// listeners; VerifyResultCallback, for one, dismisses it on success.
		dialog.setCancelable(false);
	}
}
