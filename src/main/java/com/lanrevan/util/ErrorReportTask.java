/*
 * Uploads one error record to the error-report endpoint in a single blocking HTTP request. The
 * transaction id, description, action type and IMSI passed in are combined with product,
 * promotion, device, timestamp and version fields, and the query is signed with an MD5 digest. The
 * outcome is only logged; nothing is returned to a caller.
 */
package com.lanrevan.util;

import android.content.Context;

import com.lanrevan.data.AppConfig;
import com.lanrevan.interfaceClass.HttpResponse;
import com.lanrevan.pay.Client;
import com.lanrevan.sdk.exception.LanreVanException;
import com.lanrevan.sdk.http.HttpClient;
import com.lanrevan.sdk.log.LanreVanLog;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

class ErrorReportTask implements Runnable {
    private final String transactionId;
    private final String desc;
    private final int actionType;
    private final String imsi;
    private final Context context;

    ErrorReportTask(String transactionId, String desc, int actionType, String imsi, Context context) {
        this.transactionId = transactionId;
        this.desc = desc;
        this.actionType = actionType;
        this.imsi = imsi;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            String url = AppConfig.getErrorReportUrl();
            Map<String,Object> params = new HashMap<String,Object>();
            params.put("fwflag", "yes");
            params.put("transactionid", transactionId);
            params.put("desc", desc);
            params.put("actiontype", actionType);
            params.put("productid", Client.getProductId());
            params.put("promotinId", Client.getPromotionId());
            params.put("imsi", imsi);
            params.put("imei", UiUtils.getImei(context));
            params.put("timestamp", UiUtils.getTimestamp());
            params.put("v", 100038000);
            params.put("rv", UiUtils.getSdkVersion());
            // The query comes from a HashMap, so its parameter order follows the map's iteration
            // order. That same string is both signed and passed to HttpClient.request alongside
            // the map.
            String query = PayCrypto.buildQueryString(params);
            String encrypt = Md5Util.md5Hex(query+Client.getEncrypt());
            // encrypt goes into the map only after the query string was built, so both the signed
            // text and the query passed below exclude it. It travels only in params.
            params.put("encrypt", encrypt);
            HttpResponse response = HttpClient.request(context, url, query, params);
            // A non-200 status is not treated as failure: only the success line is skipped, and
            // the end line is still logged.
            if(response.getStatusCode() == HttpURLConnection.HTTP_OK){
                LanreVanLog.info("LanreVan uploadErrorRecord() success");
            }
            LanreVanLog.info("||---- LanreVan uploadErrorRecord() ---- end ----||");
        } catch (LanreVanException e) {
            e.printStackTrace();
        }
    }
}
