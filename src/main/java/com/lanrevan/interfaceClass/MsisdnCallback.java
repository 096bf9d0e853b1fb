/*
 * Reports a result code together with a phone number.
 */
package com.lanrevan.interfaceClass;

public interface MsisdnCallback {
    void onResult(int result, String msisdn);
}
