/*
 * Polls the status endpoint for one transaction after an initial 5-second wait and reports the
 * outcome through BlueManager.mExecuteCallback.onPayResult. It signs a fixed-order query once,
 * then loops. Each pass may show a progress message, requests the status, and either maps a known
 * code to a ResultCode value and returns, or sleeps a UiUtils.timeoutsMs entry and tries again.
 * When attempts run out it reports the last status code. A LanreVanException reports its own code,
 * and any other exception reports ERROR.
 */
package com.lanrevan.util;

import com.lanrevan.core.pay.ApiResponse;
import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.data.AppConfig;
import com.lanrevan.data.BaseOrder;
import com.lanrevan.data.Billing;
import com.lanrevan.data.Messages;
import com.lanrevan.data.OperatorIds;
import com.lanrevan.data.ResultCode;
import com.lanrevan.interfaceClass.HttpResponse;
import com.lanrevan.pay.Client;
import com.lanrevan.sdk.exception.LanreVanException;
import com.lanrevan.sdk.http.HttpClient;
import com.lanrevan.sdk.log.LanreVanLog;

import java.util.HashMap;
import java.util.Map;

class StatusPollTask implements Runnable {
    private final BaseOrder billing;
    private final String transactionId;
    private final int[] retryDelays;

    StatusPollTask(BaseOrder billing, String transactionId, int[] retryDelays) {
        this.billing = billing;
        this.transactionId = transactionId;
        this.retryDelays = retryDelays;
    }

    @Override
    public void run() {
        // The order has to be a Billing; this cast sits outside the try, so any other type makes
        // run() throw.
        Billing b = (Billing) billing;
        long initialDelayMs = 5000;
        String url = AppConfig.getStatusQueryUrl();

        // clamp the number of polls to 3..6
        int serverRetryCount;
        // Example: retryDelays {2} gives 3 polls, {5} gives 5, {9} gives 6, and an empty array
        // gives 6.
        if(retryDelays.length>0){
            if(retryDelays[0]<3){
                serverRetryCount = 3;
            }else if(retryDelays[0]>6){
                serverRetryCount = 6;
            }else{
                serverRetryCount = retryDelays[0];
            }
        }else{
            serverRetryCount = 6;
        }

        int operatorId;
        // Progress value shown in the message. Each shown poll adds 6/retryDelays[0] with integer
        // division: {3} gives 6, 8, 10, while a first element of 7 or more adds 0. When UI is
        // shown, retryDelays needs a non-zero first element.
        int sendIndex = 4;
        // Pay type 8 uses the bank operator id; any other type uses the client's current operator.
        if(b!=null&&b.getPayType()==8){
            operatorId = OperatorIds.BANK;
        }else{
            operatorId = Client.m_iOperatorId;
        }

        Map<String,Object> pollParams = new HashMap<String,Object>();
        pollParams.put("operatorId", operatorId);
        pollParams.put("t_id", transactionId);
        pollParams.put("productid", Client.getProductId());
        pollParams.put("v", 100038000);
        // The signed string holds operatorId, productid and t_id in fixed order. It excludes v and
        // encrypt, which is added afterwards.
        StringBuffer sb = new StringBuffer();
        sb.append("operatorId=").append(pollParams.get("operatorId").toString())
                .append("&").append("productid=").append(pollParams.get("productid").toString())
                .append("&").append("t_id=").append(pollParams.get("t_id"));
        String pollUrl = sb.toString();
        pollParams.put("encrypt", Md5Util.md5Hex(pollUrl + Client.getEncrypt()));

        try {
            Thread.sleep(initialDelayMs);
            String code = "";
            do {
                if(b.getShowUI()){
                    sendIndex+=(6/retryDelays[0]);
                    UiUtils.showMessage(b.getActivity(), "", Messages.get((byte) 10, sendIndex));
                }
                try {
                    HttpResponse response = HttpClient.request(b.getActivity(), url, pollUrl, pollParams);

                    String body = response.getBody();
                    LanreVanLog.info("result:"+body);
                    ApiResponse.PayResultFields fields = ApiResponse.parse(body);
                    code = fields.getString("status").trim();
                    // 404 and 201 skip all result handling and fall through to the sleep, using up
                    // one attempt.
                    if(!code.equals("404")&&!code.equals("201")){
                        if(code.equals("0")){
                            LanreVanLog.info("default code:"+code);
                            // In a do-while, continue jumps straight to the condition. A "0"
                            // status therefore skips the sleep and the decrement and polls again
                            // at once without using an attempt.
                            continue;
                        }
                        // For pay types 3 and 4 with isGetResult set, any code other than 404, 201
                        // and 0 ends polling. 200 resolves the price and reports SUCCESS; every
                        // other code reports PENDING.
                        switch (b.getPayType()) {
                            case 3:
                            case 4:
                                if(b.isGetResult()){
                                    if(code.equals("200")){
                                        b.setPrice(BlueManager.resolvePrice(b.getOrderTID(), b.getPrice()));
                                        BlueManager.mExecuteCallback.onPayResult(3, ResultCode.SUCCESS, 0, b);
                                    }else if(code.equals("605")){
                                        BlueManager.mExecuteCallback.onPayResult(14, ResultCode.PENDING, 0, b);
                                    }else{
                                        BlueManager.mExecuteCallback.onPayResult(14,  ResultCode.PENDING, 0, b);
                                    }
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                        // Other pay types, and 3 or 4 without isGetResult, end only on 200, 601 or
                        // a code equal to one of the listed ResultCode constants. Any other code
                        // keeps polling.
                        if(code.equals("200")){
                            BlueManager.mExecuteCallback.onPayResult(14, ResultCode.SUCCESS, 0, b);
                            return;
                        }else if(code.equals("601")){
                            BlueManager.mExecuteCallback.onPayResult(14, ResultCode.PREPAY_FAILED, 0, b);
                            return;
                        }
                        else if(code.equals(String.valueOf(ResultCode.TRANSACTION_TIMEOUT))){
                            BlueManager.mExecuteCallback.onPayResult(14, ResultCode.TRANSACTION_TIMEOUT, 0, b);
                            return;
                        }
                        else if(code.equals(String.valueOf(ResultCode.CHARGE_FAILED))){
                            BlueManager.mExecuteCallback.onPayResult(14, ResultCode.CHARGE_FAILED, 0, b);
                            return;
                        }
                        else if(code.equals(String.valueOf(ResultCode.REJECTED))){
                            BlueManager.mExecuteCallback.onPayResult(14, ResultCode.REJECTED, 0, b);
                            return;
                        }
                        else if(code.equals(String.valueOf(ResultCode.DECLINED))){
                            BlueManager.mExecuteCallback.onPayResult(14, ResultCode.DECLINED, 0, b);
                            return;
                        }
                        else if(code.equals(String.valueOf(ResultCode.CANCELLED))){
                            BlueManager.mExecuteCallback.onPayResult(14, ResultCode.CANCELLED, 0, b);
                            return;
                        }
                    }
                } catch (LanreVanException e) {
                    e.printStackTrace();
                    BlueManager.mExecuteCallback.onPayResult(14, e.getCode(), 0, b);
                    return;
                }
                // The delay index counts down with the attempts. For example, 4 attempts use
                // timeoutsMs[4], [3], [2] and [1], so timeoutsMs needs at least serverRetryCount +
                // 1 entries, and index 0 is not read here.
                Thread.sleep(UiUtils.timeoutsMs[serverRetryCount]);
                serverRetryCount--;
            } while (serverRetryCount>0);
            // Reports the last code seen. A non-numeric code makes parseInt throw, and the catch
            // below reports ERROR instead.
            BlueManager.mExecuteCallback.onPayResult(14, Integer.parseInt(code), 0, b);
        } catch (Exception e) {
            b.desc  = e.getMessage();
            BlueManager.mExecuteCallback.onPayResult(14, ResultCode.ERROR, 0, b);
        }
    }
}
