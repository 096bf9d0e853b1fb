package com.lanrevan.data;

/**
 * A transaction record kept offline until it is uploaded.
 */
public class TransRecord {
    public String transactionId;
    public String desc;
    public String productId;
    public String promotionId;
    public String imsi;
    public String imei;
    public String timestamp;
    public String sdkVersion;
    public String payType;
    public String uploadFlag;
    public int romVersion;
}
