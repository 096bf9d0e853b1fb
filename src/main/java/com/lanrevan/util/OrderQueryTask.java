/*
 * Queries the order status of one transaction and delivers the result as a BlueMessage to the
 * IPayCallback through UiUtils.sendMessageOnUi. It picks an operator id and signs a fixed-order
 * query with MD5. It then repeats the request while the status is PROCESSING or PENDING, up to a
 * clamped number of tries. Each outcome is reported through sendMessageOnUi: the final status, a
 * parameter error, or a mapped exception.
 */
package com.lanrevan.util;

import android.app.Activity;
import android.text.TextUtils;

import com.lanrevan.core.pay.ApiResponse;
import com.lanrevan.data.AppConfig;
import com.lanrevan.data.Messages;
import com.lanrevan.data.OperatorIds;
import com.lanrevan.data.ResultCode;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.IPayCallback;
import com.lanrevan.sdk.exception.LanreVanException;
import com.lanrevan.sdk.http.HttpClient;

import java.util.HashMap;
import java.util.Map;

class OrderQueryTask implements Runnable {
    private final IPayCallback callback;
    private final String transactionId;
    private final Activity activity;
    private final String payType;
    private final int retryCount;

    OrderQueryTask(IPayCallback callback, String transactionId, Activity activity, String payType, int retryCount) {
        this.callback = callback;
        this.transactionId = transactionId;
        this.activity = activity;
        this.payType = payType;
        this.retryCount = retryCount;
    }

    @Override
    public void run() {
        BlueMessage message = new BlueMessage();
        try {
            // A missing callback, an empty transaction id or a null activity skips all requests
            // and reports ERROR with "parameter error".
            if (callback != null && !TextUtils.isEmpty(transactionId) && activity != null) {
                int operatorId;
                if (Client.m_BankChargeInfo.enabled) {
                    operatorId = OperatorIds.BANK;
                } else {
                    operatorId = Client.m_iOperatorId;
                }
                UiUtils.showMessage(activity, "", "Loading");
                String url = AppConfig.getOrderQueryUrl();

                // These payType checks override the bank or client operator id chosen above.
                // payType must be non-null here, since equals is called on it.
                if(payType.equals("line")) {
                    operatorId = 19;
                }
                if(payType.equals("atm")||payType.equals("otc")){
                    operatorId = 25;
                }
                Map<String,Object> params = new HashMap<String,Object>();

                params.put("operatorId", operatorId);
                params.put("t_id", transactionId);
                params.put("productid", Client.getProductId());
                params.put("v", 100038000);
                // The signed string lists operatorId, productid and t_id in this fixed order,
                // whatever the HashMap's order, and excludes v and encrypt.
                StringBuffer sb = new StringBuffer();
                sb.append("operatorId=").append(params.get("operatorId").toString())
                        .append("&").append("productid=").append(params.get("productid").toString())
                        .append("&").append("t_id=").append(params.get("t_id"));
                String signed = sb.toString();
                params.put("encrypt", Md5Util.md5Hex(signed+Client.getEncrypt()));

                // clamp the number of queries to 3..6
                int retryTimes;
                // Example: retryCount 5 stays 5, 10 becomes 6, and 2, 0 or a negative value become
                // 3.
                if(retryCount>3&&retryCount<=6){
                    retryTimes = retryCount;
                }else if(retryCount>6){
                    retryTimes = 6;
                }else{
                    retryTimes = 3;
                }
                int delayMs = 2000;
                // Trace with retryTimes 3: each pass decrements first, leaving 2, 1 and then 0.
                // The third pass exits at the retryTimes check. That gives at most three requests,
                // with sleeps of 2000 and 2001 ms between them, since delayMs grows by one after
                // each sleep.
                do {
                    retryTimes--;
                    ApiResponse.PayResultFields fields = null;
                    int status;
                    try {
                        String orderResult = HttpClient.request(activity, url, signed, params).getBody();
                        fields = ApiResponse.parse(orderResult);
                        // If the status text is not an integer, the catch below retries it with
                        // getInt and keeps the exception text as desc.
                        status = Integer.parseInt(fields.getString("status"));
                    } catch (Exception e) {
                        // a failed request leaves fields null and ends in the outer catch
                        status = fields.getInt("status");
                        message.setDesc(e.getMessage());
                    }
                    message.setCode(status);
                    try {
                        // A missing or bad price only replaces desc; the status code already set
                        // stays.
                        message.setPrice(String.valueOf(fields.getInt("price")));
                    } catch (Exception e) {
                        message.setDesc(e.getMessage());
                    }
                    if (retryTimes == 0) {
                        break;
                    }
                    // Any status other than PROCESSING or PENDING is final and stops polling at
                    // once.
                    if (ResultCode.PROCESSING != status && ResultCode.PENDING != status) {
                        break;
                    }
                    // An InterruptedException from this sleep reaches the outer catch and is
                    // reported as ERROR.
                    Thread.sleep(delayMs++);
                    if (retryTimes == 0) {
                        message.setCode(ResultCode.PENDING);
                        break;
                    }
                } while (true);

                UiUtils.sendMessageOnUi(callback, activity, message);
                return;
            }
            message.setCode(ResultCode.ERROR);
            message.setDesc("parameter error");
            UiUtils.sendMessageOnUi(callback, activity, message);

        } catch (Exception e) {
            // A LanreVanException keeps its own code and message; anything else becomes ERROR with
            // the text from Messages.get((byte) 44).
            String msg = null;
            if (e instanceof LanreVanException) {
                LanreVanException lanreVanException = (LanreVanException) e;
                message.setCode(lanreVanException.getCode());
                msg = lanreVanException.getMessage();
            } else {
                message.setCode(ResultCode.ERROR);
                msg = Messages.get((byte) 44);
            }
            message.setDesc(msg);
            UiUtils.sendMessageOnUi(callback, activity, message);
        }
    }
}
