/*
 * Connects Lua to the LanreVan payment plugin through static state. Lua registers one function
 * with setCallback and starts a payment with makePurchase, which looks up the first registered
 * LanreVanPlugin and calls it on the UI thread after 50 ms. The plugin reports results through
 * callCallback. That method JSON-encodes them and calls the stored Lua function on the GL thread
 * once the activity is resumed; a callbackId of -1 means no function is registered.
 */
package com.talmeren.lib.lanrevan;

import android.util.Log;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.IPlugin;

import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

/**
 * Static bridge between Lua and the LanreVan plugin; at most one Lua callback is held at a time.
 */
public class LanreVanBridge {
    private static int callbackId = -1;
    static final String TAG = LanreVanPlugin.class.getSimpleName();

    /**
     * The previous Lua reference is released before it is replaced. The new one is never released
     * after a result, so it stays usable for later purchases.
     */
    public static void setCallback(int callback){
        if(LanreVanBridge.callbackId != -1){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(LanreVanBridge.callbackId);
            callbackId = -1;
        }
        LanreVanBridge.callbackId = callback;
    }

    public static void makePurchase(
            final String m_transactionId,
            final String m_currency,
            final String m_price,
            final int m_smsId,
            final String m_propsName){

        final LanreVanPlugin lanreVan = getLanreVanPlugin();
        // With no registered plugin the purchase is dropped and Lua receives no callback at all.
        if(lanreVan != null){
            Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG,"LanreVanPlugin makePurchase "+m_transactionId+" "+m_currency+" "+m_price+" "+m_smsId+" "+m_propsName);
                    lanreVan.makePurchase(m_transactionId,m_currency,m_price,m_smsId,m_propsName);
                }
            }, 50);
        }
    }

    /**
     * callbackId is rechecked at each thread hop because it can change between posting and
     * running. The function called is whichever is current when the GL runnable runs, not when the
     * result arrived.
     */
    static void callCallback(final Map<String,String> dataMap){
        if(callbackId == -1 || dataMap == null){
            return;
        }
        Cocos2dxActivityUtil.runOnResumed(new Runnable() {
            @Override
            public void run() {
                if(callbackId == -1){
                    return;
                }
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if(callbackId == -1){
                            return;
                        }
                        try {
                            // Each map entry becomes a string field, for example
                            // {"resultCode":"1","code":"...",...}.
                            JSONObject jsonObject = new JSONObject(dataMap);
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackId, jsonObject.toString());
                        }catch (Exception e){
                            Log.e(TAG, "json encode error " + e.getMessage(), e);
                        }
                    }
                });

            }
        });

    }

    /**
     * Returns the first registered LanreVanPlugin, or null when none is registered.
     */
    private static LanreVanPlugin getLanreVanPlugin(){
        List<IPlugin> plugins = Cocos2dxActivityWrapper.getContext().getPluginManager().findPluginByClass(LanreVanPlugin.class);
        if(plugins != null && plugins.size() > 0){
            return (LanreVanPlugin) plugins.get(0);
        }
        return null;
    }

}
