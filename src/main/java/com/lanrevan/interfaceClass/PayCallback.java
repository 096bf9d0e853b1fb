/*
 * Receives payment progress and results; what 2 means progress only.
 */
package com.lanrevan.interfaceClass;

import com.lanrevan.data.Billing;

public interface PayCallback {
    void onPayResult(int what, int status, int arg, Billing billing);
}
