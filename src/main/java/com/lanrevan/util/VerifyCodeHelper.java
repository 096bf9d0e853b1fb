/*
 * Requests a verification code for a phone number and checks the code the user enters, reporting
 * each result to a VerifyCallback as 1 or -1. Both requests build an ordered LinkedHashMap and
 * sign its query with PayCrypto.rotateDigest over the query plus Client.getEncrypt().
 * Client.getEncrypt() and the signed query then go to PayCrypto.encryptText, and only the
 * URL-encoded result is sent, as enctext with productid. postOnUiThread opens the verify dialog,
 * and startLoading launches the send-code worker.
 */
package com.lanrevan.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.lanrevan.core.pay.ApiResponse;
import com.lanrevan.data.AppConfig;
import com.lanrevan.data.Billing;
import com.lanrevan.data.Messages;
import com.lanrevan.data.ResultCode;
import com.lanrevan.interfaceClass.HttpResponse;
import com.lanrevan.interfaceClass.PayCallback;
import com.lanrevan.pay.Client;
import com.lanrevan.sdk.exception.LanreVanException;
import com.lanrevan.sdk.http.HttpClient;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class VerifyCodeHelper {
    static SendCodeTimer sendCodeTimer;

    public static void postOnUiThread(final Activity context, final Billing billing, final PayCallback callback, final String msn, final VerifyCallback listener) {
        // A null activity is ignored silently; otherwise the dialog task runs on that activity's
        // UI thread.
        if(context == null){
            return;
        }
        context.runOnUiThread(new VerifyDialogTask(context, msn, billing, callback,listener));
    }

    /**
     * Shows toast 17 and reports 1 when the status is SUCCESS. Any other status, or a non-200
     * reply, shows toast 14 and reports -1.
     */
    private static void handleSendCodeResponse(Activity context, HttpResponse response, VerifyCallback listener) throws LanreVanException {
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            int result;
            ApiResponse.PayResultFields fields = ApiResponse.parse(response.getBody());
            if (fields.getInt("status") == ResultCode.SUCCESS) {
                UiUtils.showToast(context, Messages.get((byte) 17));
                result = 1;
            } else {
                UiUtils.showToast(context, Messages.get((byte) 14));
                result = -1;
            }
            listener.onResult(result);
        } else {
            UiUtils.showToast(context, Messages.get((byte) 14));
            listener.onResult(-1);
        }
    }

    /**
     * Unlike the send-code handler, only success shows a toast; failure passes -1 silently. The
     * msn handed back is the one the caller passed in.
     */
    private static void handleVerifyResponse(Activity context, HttpResponse response, String msn, VerifyCallback listener) throws LanreVanException {
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            int result = -1;
            ApiResponse.PayResultFields fields = ApiResponse.parse(response.getBody());
            if (fields.getInt("status") == ResultCode.SUCCESS) {
                UiUtils.showToast(context, Messages.get((byte) 60));
                result = 1;
            }
            listener.onResultWithMessage(result, msn);
        } else {
            listener.onResultWithMessage(-1, msn);
        }
    }

    public static void requestVerifyCode(Activity context, String msn, VerifyCallback listener) throws LanreVanException {
        try {
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("imsi", Client.m_iIMSI);
            // The normalized number is what gets sent; this path hands no number back to the
            // listener.
            msn = UiUtils.normalizeMsisdn(msn);
            params.put("msisdn", msn);
            params.put("type", "2");
            params.put("countryCode",Client.CONTRY_CODE);
            params.put("productid", Client.getProductId());
            String query = PayCrypto
                    .buildQueryString(params);
            // The digest is computed over the query before encrypt is added, so the signed text
            // excludes it.
            String encrypt = PayCrypto.rotateDigest(query + Client.getEncrypt());
            params.put("encrypt", encrypt);

            // The first argument is Client.getEncrypt() and the second is the full signed query,
            // which encryptText uses as the key for CryptoUtil.encryptDesede.
            query = PayCrypto.encryptText(Client.getEncrypt(), PayCrypto.buildQueryString(params));
            params.clear();
            // enctext is URL-encoded here and again by buildQueryString below. The query string
            // therefore carries it double-encoded, while the map holds the single-encoded form.
            params.put("enctext", URLEncoder.encode(query, "UTF-8"));
            params.put("productid", Client.getProductId());
            query = PayCrypto
                    .buildQueryString(params);
            String url = AppConfig.getVerifyCodeUrl(1);

            HttpResponse response = HttpClient.submit(context, url, query, params);

            handleSendCodeResponse(context, response, listener);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new LanreVanException(ResultCode.ERROR, "Obtain verifycation code error");
        }
    }

    public static void verifyCode(Activity context, String msn, String code, VerifyCallback listener) throws LanreVanException {
        try {
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            // Only the request uses the normalized number; msn keeps the entered text and goes
            // back to the listener.
            params.put("msisdn", UiUtils.normalizeMsisdn(msn));
            params.put("type", "2");
            params.put("code", code);
            params.put("countryCode",Client.CONTRY_CODE);
            params.put("productid", Client.getProductId());
            String query = PayCrypto
                    .buildQueryString(params);
            String encrypt = PayCrypto.rotateDigest(query + Client.getEncrypt());
            params.put("encrypt", encrypt);

            query = PayCrypto.encryptText(Client.getEncrypt(), PayCrypto.buildQueryString(params));
            params.clear();
            params.put("enctext", URLEncoder.encode(query, "UTF-8"));
            params.put("productid", Client.getProductId());
            String url = AppConfig.getVerifyCodeUrl(2);
            // Unlike requestVerifyCode, no query string is rebuilt after clearing; only the url
            // and the map go to HttpClient.submit.
            HttpResponse response = HttpClient.submit(url, params);
            handleVerifyResponse(context, response, msn, listener);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new LanreVanException(ResultCode.ERROR, "Verifi  code error");
        }
    }

    /**
     * Hides the button label behind the progress bar and starts SendCodeRunnable on a new thread.
     * It changes views, so it has to be called on the UI thread.
     */
    static void startLoading(ProgressBar progressBar, Button submitButton, Activity context, EditText inputMsisdnText, EditText inputCodeText, Billing billing, PayCallback callback) {
        progressBar.setVisibility(View.VISIBLE);
        submitButton.setText("");
        new Thread(new SendCodeRunnable(context, inputMsisdnText, billing, callback, progressBar, submitButton,inputCodeText)).start();
    }

    /**
     * The helpers above pass the literals 1 and -1, which match the COMPLETED and ERROR constants.
     */
    public interface VerifyCallback {
        int RESULT_COMPLETED = 1;
        int RESULT_ERROR     = -1;
        int VERIFY_COMPLETED = 1;
        int VERIFY_ERROR     = -1;
        int RESULT_PENDING   = 0;

        void onResult(int result);

        void onResultWithMessage(int result, String msn);
    }

}
