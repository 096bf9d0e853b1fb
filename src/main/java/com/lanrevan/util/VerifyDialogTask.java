package com.lanrevan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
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

	VerifyDialogTask(Activity paramActivity, String paramString, Billing paramBilling, PayCallback paramPayCallback, VerifyCodeHelper.VerifyCallback paramVerifyCallback) {
		this.activity = paramActivity;
		this.phone = paramString;
		this.billing = paramBilling;
		this.callback = paramPayCallback;
		this.listener = paramVerifyCallback;
	}

	@Override
	public void run() {
		// The dialog must be shown before setContentView on its window, otherwise the custom
		// layout is not applied.
		AlertDialog localAlertDialog = new AlertDialog.Builder(this.activity).create();
		localAlertDialog.show();
		if (LanreVan.getLandscape()) {
			// Layout names are looked up at runtime, so renaming a layout or view id breaks only
			// at this point, not at build time.
			localAlertDialog.getWindow().setContentView(UiUtils.getResourceId(this.activity, "layout", "bluep_pay_opt_landscape"));
		} else {
			localAlertDialog.getWindow().setContentView(UiUtils.getResourceId(this.activity, "layout", "bluep_pay_opt_portrait"));
		}
		ImageView localImageView = (ImageView) localAlertDialog.getWindow().findViewById(UiUtils.getResourceId(this.activity, "id", "iv_lanrevan_logo"));
		EditText localEditText1 = (EditText) localAlertDialog.getWindow().findViewById(UiUtils.getResourceId(this.activity, "id", "et_bluep_phone"));
		EditText localEditText2 = (EditText) localAlertDialog.getWindow().findViewById(UiUtils.getResourceId(this.activity, "id", "et_lanrevan_opt"));
		Button localButton1 = (Button) localAlertDialog.getWindow().findViewById(UiUtils.getResourceId(this.activity, "id", "btn_lanrevan_get_opt"));
		Button localButton2 = (Button) localAlertDialog.getWindow().findViewById(UiUtils.getResourceId(this.activity, "id", "btn_lanrevan_opt_cancel"));
		Button localButton3 = (Button) localAlertDialog.getWindow().findViewById(UiUtils.getResourceId(this.activity, "id", "btn_lanrevan_opt_confirm"));
		ProgressBar localProgressBar = (ProgressBar) localAlertDialog.getWindow().findViewById(UiUtils.getResourceId(this.activity, "id", "pb_send_code"));
		// With a phone number supplied, the field is locked and a code is requested immediately;
		// otherwise a saved number is only prefilled and the user still has to press the send
		// button.
		if (!TextUtils.isEmpty(this.phone)) {
			// a known phone number is locked in and the code is requested right away
			localEditText1.setText(this.phone);
			localEditText1.setEnabled(false);
			VerifyCodeHelper.startLoading(localProgressBar, localButton1, this.activity, localEditText1, localEditText2, this.billing, this.callback);
		} else {
			// The saved number is read twice; both reads go through UiUtils.getSavedMsisdn.
			if (!TextUtils.isEmpty(UiUtils.getSavedMsisdn(this.activity))) {
				localEditText1.setText(UiUtils.getSavedMsisdn(this.activity));
			}
		}
		localButton1.setOnClickListener(new GetCodeClickListener(this, localEditText1, this.activity, localProgressBar, localButton1, localEditText2, this.billing, this.callback));

		localButton2.setOnClickListener(new CancelClickListener(this, localProgressBar, localAlertDialog, this.listener));

		localButton3.setOnClickListener(new ConfirmClickListener(this, localEditText1, this.activity, localEditText2, this.billing, this.callback, localAlertDialog, this.listener));

		// clear FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM so the input fields can get the keyboard
		localAlertDialog.getWindow().clearFlags(131080);

		// Back and outside taps cannot close the dialog, so the cancel button is the only way out
		// without a successful confirm.
		localAlertDialog.setCancelable(false);
	}
}
