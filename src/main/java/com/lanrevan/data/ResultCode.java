/*
 * Result codes shared by server answers, exceptions and BlueMessage. 200 is success, 201 and 202
 * are unfinished, 5xx are SDK or request errors, and 6xx are payment failures.
 */
package com.lanrevan.data;

public class ResultCode {
    public static final int SUCCESS = 200;
    public static final int PENDING = 201;
    public static final int PROCESSING = 202;
    public static final int ERROR = 500;
    public static final int REQUEST_ERROR = 501;
    public static final int SMS_SEND_FAIL = 502;
    public static final int PREPAY_FAILED = 601;
    public static final int TRANSACTION_TIMEOUT = 602;
    public static final int CANCELLED = 603;
    public static final int CHARGE_FAILED = 604;
    public static final int REJECTED = 606;
    public static final int DECLINED = 607;
}
