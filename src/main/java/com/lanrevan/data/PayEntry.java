/*
 * Carries the bank page's inputs as one immutable Serializable value, so it can travel as an
 * Intent extra. Every field is text, the price included, exactly as the game passed it.
 */
package com.lanrevan.data;

import java.io.Serializable;

/**
 * What the bank payment page needs, handed to it in the extra "entry".
 */
public class PayEntry implements Serializable {
    private final String price;
    private final String transactionId;
    private final String propsName;
    /**
     * Can be null when Client has no phone number yet.
     */
    private final String msisdn;
    private final String currency;
    /**
     * LanreVan.payBySMS fills this with Billing.PAY_TYPE_BANK.
     */
    private final String publisher;

    public PayEntry(String price, String transactionId, String propsName, String msisdn, String currency, String publisher) {
        this.price = price;
        this.transactionId = transactionId;
        this.propsName = propsName;
        this.msisdn = msisdn;
        this.currency = currency;
        this.publisher = publisher;
    }

    public String getPrice() {
        return price;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getPropsName() {
        return propsName;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPublisher() {
        return publisher;
    }
}
