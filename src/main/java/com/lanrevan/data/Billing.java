/*
 * Holds one payment's fixed inputs (activity, currency, sms id and transaction id) together with a
 * price, pay type and UI flag that can be changed. The SMS is built from it: the order id is the
 * sms id as text, the prefix is that id followed by "_", and the body is the transaction id. The
 * short code is read from the shared Client.m_DcbInfo.
 */
package com.lanrevan.data;

import android.app.Activity;

import com.lanrevan.pay.Client;

/**
 * One payment: the SMS it sends is the tariff id, "_" and the transaction id.
 */
public class Billing extends BaseOrder {
    public static final String PAY_TYPE_BANK = "bank";

    private final Activity activity;
    private final String currency;
    private final int smsId;
    private final String transactionId;
    private int price;
    private String cpPayType;
    private boolean showUI;
    private boolean getResult;

    public Billing(Activity activity, String currency, int smsId, String transactionId) {
        this.activity = activity;
        this.currency = currency;
        this.smsId = smsId;
        this.transactionId = transactionId;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    public void setCPPayType(String cpPayType) {
        this.cpPayType = cpPayType;
    }

    /** 8 is the bank charge; every other payment is a carrier charge. */
    public int getPayType() {
        // Only the exact string "bank" gives 8; null or any other value gives 0.
        return PAY_TYPE_BANK.equals(cpPayType) ? 8 : 0;
    }

    public void setShowUI(boolean showUI) {
        this.showUI = showUI;
    }

    public boolean getShowUI() {
        return showUI;
    }

    public boolean isGetResult() {
        return getResult;
    }

    public String getOrderTID() {
        // For example, smsId 12 gives "12", and getPricePre then gives "12_".
        return String.valueOf(smsId);
    }

    public String getShortCode() {
        // Read when called, so it reflects the last successful Client init. Before any init it is
        // null.
        return Client.m_DcbInfo.serviceNumber;
    }

    public String getPricePre() {
        return getOrderTID() + "_";
    }

    public String getSmsContent() {
        return transactionId;
    }
}
