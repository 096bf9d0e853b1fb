package com.lanrevan.data;

/**
 * The payment server's addresses, under the base URL that Client.init reads from the manifest.
 */
public class AppConfig {
    static String baseUrl = "";

    public static void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    public static String getInitUrl() {
        return baseUrl + "init";
    }

    public static String getMsisdnQueryUrl() {
        return baseUrl + "msisdn";
    }

    /** 1: send a verification code, 2: verify it. */
    public static String getVerifyCodeUrl(int step) {
        return baseUrl + (step == 1 ? "code/send" : "code/verify");
    }

    public static String getOrderQueryUrl() {
        return baseUrl + "order";
    }

    public static String getStatusQueryUrl() {
        return baseUrl + "status";
    }

    public static String getTransRecordUrl() {
        return baseUrl + "record";
    }

    public static String getErrorReportUrl() {
        return baseUrl + "error";
    }
}
