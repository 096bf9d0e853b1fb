/*
 * Runs LanreVan SMS payments as a plugin. initialize registers a lifecycle observer that stores
 * the activity and starts the SDK. Below Android M the SDK starts at once; on M and later it
 * starts only when READ_PHONE_STATE and SEND_SMS are both granted, either at create time or in a
 * later permission result. makePurchase pays immediately once initSDKstate is 2; otherwise it
 * stores the order and triggers permissions or init, and initComplete replays that order. Payment
 * results go through PayCallback to LanreVanBridge.callCallback.
 */
package com.talmeren.lib.lanrevan;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanrevan.data.ResultCode;
import com.lanrevan.interfaceClass.BlueInitCallback;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.IPayCallback;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.IPlugin;
import com.talmeren.lib.core.LifecycleObserverAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs LanreVan SMS payments; one purchase that arrives before the SDK is ready is kept and
 * replayed once init succeeds.
 */
public class LanreVanPlugin implements IPlugin {
    /**
     * This code is passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored.
     */
    protected static final int REQUEST_CODE_ASK_CALL_PHONE = 100024 +2;
    static StringBuilder stateString;
    protected String id;
    final protected String TAG = getClass().getSimpleName();
    protected Map<String,LanreVan> lanreVanMap = new HashMap<>();
    private Activity mainActivity;
    private int initSDKstate = 0;//0 未初始化  1正在初始化  2 初始化完成  -1初始化失败
    // -2: permission not checked yet
    private int readPhoneState = -2;
    /**
     * Uses the same -2 convention as readPhoneState; otherwise it holds a PackageManager check
     * result.
     */
    private int sendSms = -2;
    /**
     * An empty m_transactionId means no order is pending, and initComplete replays an order only
     * when this is non-empty.
     */
    String m_transactionId="",m_currency,m_price,m_propsName;
    int m_smsId;

    /**
     * One shared instance receives the result of every payBySMS call.
     */
    PayCallback callback=new PayCallback();

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void initialize() {

        LifecycleObserverAdapter observer=new LifecycleObserverAdapter() {
            @Override
            public void onCreate(Activity activity, Bundle savedInstanceState) {
                // This is the only place mainActivity is set; permission requests and payBySMS
                // depend on it, so purchases before onCreate cannot work.
                mainActivity = activity;
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    initBlueSDK();
                }else{
                    readPhoneState = mainActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                    sendSms  = mainActivity.checkSelfPermission(Manifest.permission.SEND_SMS);
                    if(readPhoneState == PackageManager.PERMISSION_GRANTED && sendSms ==PackageManager.PERMISSION_GRANTED){
                        initBlueSDK();
                    }
                }
            }

            @Override
            public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
                if(requestCode == REQUEST_CODE_ASK_CALL_PHONE){
                    // Only grants are merged, and a denial leaves the earlier value in place. So
                    // if one round grants READ_PHONE_STATE and a later round grants SEND_SMS, the
                    // second round sees both and starts init.
                    for(int i = 0; i < permissions.length; i++){
                        String permission = permissions[i];
                        if(permission.equals(Manifest.permission.READ_PHONE_STATE) && grantResults[i] == PackageManager.PERMISSION_GRANTED){
                            readPhoneState = PackageManager.PERMISSION_GRANTED;
                        }
                        if(permission.equals(Manifest.permission.SEND_SMS) && grantResults[i] == PackageManager.PERMISSION_GRANTED){
                            sendSms = PackageManager.PERMISSION_GRANTED;
                        }
                    }
                    if(readPhoneState == PackageManager.PERMISSION_GRANTED && sendSms==PackageManager.PERMISSION_GRANTED){
                        initBlueSDK();
                    }
                }
            }
        };
        Cocos2dxActivityWrapper.getContext().addObserver(observer);

    }


    /**
     * Below M this starts init directly. On M and later it requests only the permissions still
     * missing, and the flow continues in onRequestPermissionsResult.
     */
    private void initBlueSDKByPermissions(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            List<String> permissionsList = new ArrayList<>();
            readPhoneState = this.mainActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            sendSms  = this.mainActivity.checkSelfPermission(Manifest.permission.SEND_SMS);
            if(readPhoneState == PackageManager.PERMISSION_GRANTED && sendSms ==PackageManager.PERMISSION_GRANTED){
                initBlueSDK();
                return;
            }
            if(readPhoneState != PackageManager.PERMISSION_GRANTED){
                permissionsList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if(sendSms != PackageManager.PERMISSION_GRANTED){
                permissionsList.add(Manifest.permission.SEND_SMS);
            }
            this.mainActivity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_CALL_PHONE);
        }else{
            initBlueSDK();
        }
    }

    private void initBlueSDK() {
        // Returns when the state is 1 (init in flight) or 2 (done). The states 0 and -1 go on, so
        // a failed init is retried by the next purchase.
        if(!(initSDKstate != 2 && initSDKstate !=1)){
            return;
        }
        // The state is set before Client.init so that any call arriving meanwhile sees 1 and
        // returns.
        initSDKstate = 1;

        Client.init(Cocos2dxActivityWrapper.getContext(), new BlueInitCallback() {
            @Override
            public void initComplete(String result, String user) {
                try {
                    Log.e("loginResult", result);
                    Log.e("LanreVan", user);
                    //result 是返回值，如下！
                    if (result.equals(String.valueOf(ResultCode.SUCCESS))) {
                        //用户登录成功
                        initSDKstate = 2;
                        LanreVan.setLandscape(false);
                        LanreVan.setShowCardLoading(false);

                        Log.e("MainActivity", "result: " + "User Login Success!");
                        // Replays the order stored by makePurchase if one is pending.
                        if(!m_transactionId.equals(""))
                            LanreVan.getInstance().payBySMS(mainActivity, m_transactionId, m_currency, m_price, m_smsId, m_propsName, true, callback);

                    } else if (result.equals("404")) {
                        //用户未登录或者登录失败
                        Log.e("MainActivity", "result: " + "User Login Failed!");
                        // Setting -1 lets the next makePurchase or permission grant start init
                        // again.
                        initSDKstate = -1;
                    } else {
                        StringBuilder builder = new StringBuilder("Fail! The code is:");
                        builder.append(result);
                        builder.append(" desc is:");
                        builder.append(user);
                        String resultStr = builder.toString();
                        stateString.append(resultStr);
                        Log.e("MainActivity", "result: " + resultStr);
                        initSDKstate = -1;
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", "result: " + e.getMessage());
                    initSDKstate = -1;
                }
            }
        });

    }

    public void makePurchase(String m_transactionId, String m_currency, String m_price, int m_smsId, String m_propsName) {

        // The parameters shadow the fields, so only this.m_transactionId refers to the stored
        // order. Clearing it stops a later initComplete from replaying an older order.
        if (initSDKstate == 2) {
            this.m_transactionId = "";
            Log.d(TAG,"makePurchase "+m_transactionId+" "+m_currency+" "+m_price+" "+m_smsId+" "+m_propsName);
            LanreVan.getInstance().payBySMS(mainActivity, m_transactionId, m_currency, m_price, m_smsId, m_propsName, true, callback);
        } else {
            // Another purchase made before init finishes overwrites these fields, so only the most
            // recent order is replayed.
            this.m_transactionId = m_transactionId;
            this.m_currency = m_currency;
            this.m_price = m_price;
            this.m_smsId = m_smsId;
            this.m_propsName = m_propsName;
            initBlueSDKByPermissions();
        }
    }

    /**
     * Maps SUCCESS or PENDING to resultCode "1", CANCELLED to "0" and any other code to "2". It
     * adds the message, the numeric code, the prop name and the price as strings, then hands the
     * map to the bridge.
     */
    class PayCallback extends IPayCallback {
        @Override
        public void onFinished(BlueMessage message) {
            Log.e(TAG, " message:" + message.getDesc() + " code :" + message.getCode() + " prop's name:" + message.getPropsName());
            // 根据不同的返回码，做不同的处理
            Map<String,String> dataMap = new HashMap<String, String>();
            boolean empty = TextUtils.isEmpty(message.getOfflinePaymentCode());
            if (message.getCode() == ResultCode.SUCCESS || message.getCode() == ResultCode.PENDING) {
                dataMap.put("resultCode","1");
            } else if (message.getCode() == ResultCode.CANCELLED) {
                dataMap.put("resultCode","0");
            } else {
                dataMap.put("resultCode","2");
            }
            dataMap.put("message",message.getDesc());
            dataMap.put("code",""+message.getCode());
            dataMap.put("propName",message.getPropsName());
            dataMap.put("price",message.getPrice());
            LanreVanBridge.callCallback(dataMap);
        }
    }

}
