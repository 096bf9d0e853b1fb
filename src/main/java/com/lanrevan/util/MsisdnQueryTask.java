/*
 * Tries to find the phone number for the current IMSI. If it is not known yet, one explore SMS is
 * sent to the service number, and the result is reported through MsisdnCallback. It checks at most
 * three times with 10-second sleeps, so run() blocks for up to about 30 seconds.
 */
package com.lanrevan.util;

import android.content.Context;

import com.lanrevan.interfaceClass.MsisdnCallback;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.ClientHelper;
import com.lanrevan.sdk.exception.LanreVanException;
import com.lanrevan.sdk.log.LanreVanLog;

class MsisdnQueryTask implements Runnable {
    private final Context context;
    private final MsisdnCallback callback;

    MsisdnQueryTask(Context context, MsisdnCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        int retryCount = 3;
        boolean sent = false;
        try {
            while (retryCount > 0) {
                String msisdn = UiUtils.getMsisdn(Client.m_iIMSI);
                if (msisdn != null) {
                    Client.setMsNum(msisdn);
                    LanreVanLog.info("query msisdn:" + msisdn);
                    UiUtils.saveMsisdn(context, msisdn);
                    callback.onResult(1, msisdn);
                    return;
                }
                // The SMS goes out only after the first miss; later passes just wait for the
                // number to appear.
                if (!sent) {
                    LanreVanLog.info("now send a message to server to explore msisdn");
                    SmsSender.sendSms(context, Client.m_DcbInfo.serviceNumber, ClientHelper.getExploreContent());
                    sent = true;
                }
                --retryCount;
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop keeps counting down.
                    e.printStackTrace();
                }
            }
            // After the third miss and its sleep there is no further lookup. Failure is reported
            // here with an empty string, while the exception path below passes null.
            callback.onResult(-1, "");
        } catch (LanreVanException e) {
            e.printStackTrace();
            callback.onResult(-1, null);
            LanreVanLog.error("there is a error occured when explore the msisdn :" + e.getMessage());
        }
    }
}
