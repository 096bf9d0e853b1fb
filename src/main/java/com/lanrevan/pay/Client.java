/*
 * Holds the SDK session in static fields that other classes read directly. init runs on a new
 * thread. It reads the product id, promotion id and server URL from the manifest meta-data, then
 * the IMSI and device model, and calls the server's init address with signed parameters. On status
 * 200 it stores the country, operator, carrier service number, bank settings and any phone number.
 * It then loads the telco prefixes and uploads stored records. The callback then gets the status,
 * or an exception's code, and either the phone number or the error text, on the main thread.
 */
package com.lanrevan.pay;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanrevan.core.pay.ApiResponse;
import com.lanrevan.core.pay.ApiResponse.PayResultFields;
import com.lanrevan.data.AppConfig;
import com.lanrevan.data.ResultCode;
import com.lanrevan.interfaceClass.BlueInitCallback;
import com.lanrevan.sdk.exception.LanreVanException;
import com.lanrevan.sdk.http.HttpClient;
import com.lanrevan.sdk.log.LanreVanLog;
import com.lanrevan.util.Md5Util;
import com.lanrevan.util.PayCrypto;
import com.lanrevan.util.UiUtils;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's session: the settings from the manifest and the operator's config from the server.
 */
public class Client {
    public static String telcoName;
    public static String m_iIMSI;
    public static String m_iIMSI1;
    public static String m_iIMSI2;
    public static String m_Model;
    public static int CONTRY_CODE;
    public static int m_iOperatorId;
    /**
     * Created when the class loads, so Billing.getShortCode can read serviceNumber (null) before
     * init. init updates this object in place and does not replace it.
     */
    public static DcbInfo m_DcbInfo = new DcbInfo();
    /**
     * Replaced as a whole by each successful init and null before that, which is why payBySMS
     * checks it for null.
     */
    public static BankChargeInfo m_BankChargeInfo;

    private static String productId;
    private static String promotionId;
    private static String msNum;

    public static class DcbInfo {
        public String serviceNumber;
    }

    public static class BankChargeInfo {
        public boolean enabled;
        public String url;
        public String shortCode;
    }

    public static String getProductId() {
        return productId;
    }

    public static String getPromotionId() {
        return promotionId;
    }

    /**
     * Appended to the query before MD5 hashing; the key itself is never put into params.
     */
    public static String getEncrypt() {
        return PayCrypto.APP_KEY;
    }

    public static void setMsNum(String msisdn) {
        msNum = msisdn;
    }

    public static String phoneNum() {
        return msNum;
    }

    /**
     * Off the UI thread: reads the settings and the SIM, asks the server for the operator's
     * config and uploads pending records; then tells the callback on the UI thread.
     */
    public static void init(final Context context, final BlueInitCallback callback) {
        // A plain new thread, because the manifest read and the network call block. Each call to
        // init starts another thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                String user;
                try {
                    loadSettings(context);
                    m_iIMSI = UiUtils.getImsi(context);
                    m_Model = UiUtils.getDeviceModel(context);
                    // LinkedHashMap keeps insertion order, so buildQueryString always sees
                    // productid, imsi and v in this order and the hashed text stays stable.
                    Map<String, Object> params = new LinkedHashMap<String, Object>();
                    params.put("productid", productId);
                    params.put("imsi", m_iIMSI);
                    params.put("v", 100038000);
                    String query = PayCrypto.buildQueryString(params);
                    // The hash covers only the three values above. encrypt is added after the
                    // query is built, yet it is still sent, because HttpClient encodes all of
                    // params.
                    params.put("encrypt", Md5Util.md5Hex(query + getEncrypt()));
                    PayResultFields fields = ApiResponse.parse(HttpClient.request(context, AppConfig.getInitUrl(), query, params).getBody());
                    // A missing or non-numeric status throws and is reported like any other
                    // failure.
                    int status = fields.getInt("status");
                    result = String.valueOf(status);
                    user = "";
                    // On any other status, result carries that status, user stays empty and no
                    // config is loaded.
                    if (status == ResultCode.SUCCESS) {
                        loadOperatorConfig(fields);
                        UiUtils.loadTelcoPrefixes(fields);
                        UiUtils.uploadTransRecords(context);
                        // msNum comes from loadOperatorConfig when the server returned a number,
                        // or from an earlier setMsNum. Otherwise user stays empty.
                        if (msNum != null) {
                            user = msNum;
                        }
                    }
                } catch (LanreVanException e) {
                    LanreVanLog.error("init failed: " + e.getMessage());
                    result = String.valueOf(e.getCode());
                    // On failure, user carries the error message in place of a phone number, for
                    // example result "501" with user "request failed: ...".
                    user = String.valueOf(e.getMessage());
                }
                final String initResult = result;
                final String initUser = user;
                // Posted to the main looper so the game's callback runs on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.initComplete(initResult, initUser);
                    }
                });
            }
        }).start();
    }

    private static void loadSettings(Context context) throws LanreVanException {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // String.valueOf turns a missing key into the text "null" instead of failing, and
            // turns a numeric meta-data value into text.
            productId = String.valueOf(metaData.get("LANREVAN_PRODUCT_ID"));
            promotionId = String.valueOf(metaData.get("LANREVAN_PROMOTION_ID"));
            // A missing URL or a missing meta-data bundle throws NullPointerException. That is
            // caught below and turned into the manifest error.
            AppConfig.setBaseUrl(metaData.getString("LANREVAN_SERVER_URL"));
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            throw new LanreVanException(ResultCode.ERROR, "missing LanreVan settings in the manifest");
        }
    }

    private static void loadOperatorConfig(PayResultFields fields) throws LanreVanException {
        // Each required key throws when absent. Fields set before the failing key keep their new
        // values.
        CONTRY_CODE = fields.getInt("countryCode");
        telcoName = fields.getString("telcoName");
        m_iOperatorId = fields.getInt("operatorId");
        // dcb and bank must be JSON objects; any other value makes the cast throw
        // ClassCastException.
        JSONObject dcb = (JSONObject) fields.get("dcb");
        // optString gives "" for a missing key, so the service number becomes empty rather than
        // null.
        m_DcbInfo.serviceNumber = dcb.optString("serviceNumber");
        JSONObject bank = (JSONObject) fields.get("bank");
        // Built in full and assigned last, so readers of m_BankChargeInfo never see a half-filled
        // object.
        BankChargeInfo bankInfo = new BankChargeInfo();
        bankInfo.enabled = bank.optBoolean("enabled");
        bankInfo.url = bank.optString("url");
        bankInfo.shortCode = bank.optString("shortCode");
        m_BankChargeInfo = bankInfo;
        String msisdn = fields.getString("msisdn");
        // An empty msisdn keeps whatever number is already known.
        if (msisdn.length() > 0) {
            msNum = msisdn;
        }
    }
}
