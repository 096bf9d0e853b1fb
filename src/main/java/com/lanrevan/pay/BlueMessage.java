/*
 * A plain holder filled by BlueManager. code is a ResultCode or a payment status, and desc is the
 * Billing's description. price is the Billing's integer price as text, and propsName echoes the
 * name the game passed to startPayment.
 */
package com.lanrevan.pay;

/**
 * The result of a payment or an order query, as the game's IPayCallback receives it.
 */
public class BlueMessage {
    private int code;
    private String desc;
    private String price;
    private String propsName;
    private String offlinePaymentCode;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPropsName() {
        return propsName;
    }

    public void setPropsName(String propsName) {
        this.propsName = propsName;
    }

    public String getOfflinePaymentCode() {
        return offlinePaymentCode;
    }
}
