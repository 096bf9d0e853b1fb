/*
 * Gives the game one shared instance, created lazily with no locking, whose payBySMS starts a
 * payment. It also holds static display flags for landscape mode and card loading.
 */
package com.lanrevan.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.data.Billing;
import com.lanrevan.data.PayEntry;
import com.lanrevan.sdk.exception.LanreVanException;
import com.lanrevan.ui.VNActivity;
import com.lanrevan.util.SmsSender;
import com.lanrevan.util.UiUtils;

/**
 * The game's entry to payments.
 */
public class LanreVan {
    private static LanreVan instance;
    private static boolean landscape;
    private static boolean showCardLoading;

    public static LanreVan getInstance() {
        if (instance == null) {
            instance = new LanreVan();
        }
        return instance;
    }

    public static boolean getLandscape() {
        return landscape;
    }

    public static void setLandscape(boolean isLandscape) {
        landscape = isLandscape;
    }

    public static void setShowCardLoading(boolean show) {
        showCardLoading = show;
    }

    /**
     * Pays on the bank's page when the operator has one, else by SMS to the bank's short code or
     * to the carrier's service number; the result reaches the callback through BlueManager.
     */
    public void payBySMS(Activity activity, String transactionId, String currency, String price, int smsId, String propsName, boolean showUI, IPayCallback callback) {
        Billing billing = new Billing(activity, currency, smsId, transactionId);
        billing.setPrice(UiUtils.toInt(price, 0));
        billing.setShowUI(showUI);
        // Registered before any branch, so both a failure below and a later SMS result reach this
        // payment's callback.
        BlueManager.startPayment(callback, propsName, showUI);
        Client.BankChargeInfo bank = Client.m_BankChargeInfo;
        try {
            // There are three cases. If the bank is enabled and has a page URL, VNActivity opens
            // and the method returns. If the bank is enabled without a URL, the SMS is sent marked
            // as a bank charge (pay type 8). Otherwise, including before any init, a carrier SMS
            // is sent.
            if (bank != null && bank.enabled && !TextUtils.isEmpty(bank.url)) {
                Intent intent = new Intent(activity, VNActivity.class);
                // PayEntry carries the price text as given, not the parsed Billing price.
                intent.putExtra("entry", new PayEntry(price, transactionId, propsName, Client.phoneNum(), currency, Billing.PAY_TYPE_BANK));
                activity.startActivity(intent);
                return;
            }
            if (bank != null && bank.enabled) {
                billing.setCPPayType(Billing.PAY_TYPE_BANK);
            }
            SmsSender.sendPayment(billing, "");
        } catch (LanreVanException e) {
            billing.desc = e.getMessage();
            // what 14 is not 2, so this counts as a final result. It clears paying and reaches the
            // game with the exception's code and message.
            BlueManager.mExecuteCallback.onPayResult(14, e.getCode(), 0, billing);
        }
    }
}
