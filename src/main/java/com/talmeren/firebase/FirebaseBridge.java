/*
 * Forwards analytics calls from the game side to Firebase Analytics through the first
 * FirebasePlugin registered with the Cocos2dx activity's plugin manager. setUserId stores the id
 * as the user property "sys_u_id", and setCurrentScreen posts a screen report to the UI thread.
 * eventStandard translates generic action names into Firebase event names, with parameters parsed
 * from a JSON string.
 */
package com.talmeren.firebase;

import android.os.Bundle;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.IPlugin;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseBridge {
    /**
     * Looks up plugins by class on every call and returns the first match, or null when none is
     * registered.
     */
    private static FirebasePlugin getFirebasePlugin() {
        List<IPlugin> listPlugins = Cocos2dxActivityWrapper.getContext().getPluginManager().findPluginByClass(FirebasePlugin.class);
        if (listPlugins != null && listPlugins.size() > 0) {
            return (FirebasePlugin) listPlugins.get(0);
        }
        return null;
    }
    public static void setUserId(String userId) {
        getFirebasePlugin().mFirebaseAnalytics.setUserProperty("sys_u_id", userId);
    }

    /**
     * The screen name is passed both as the screen name and as its class override.
     */
    public static void setCurrentScreen(String name) {
        Cocos2dxActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                FirebasePlugin firebasePlugin = getFirebasePlugin();
                firebasePlugin.mFirebaseAnalytics.setCurrentScreen(Cocos2dxActivityWrapper.getContext(), name, name);
            }
        });
    }

    /**
     * Returns without logging when no FirebasePlugin is registered. Achievement, AddToCart,
     * AddToWishList, Rating, Search and any unlisted action log nothing, while each of the other
     * actions logs one event.
     */
    public static void eventStandard(String action, String actionParamsJsonStr) {
        FirebasePlugin firebasePlugin = getFirebasePlugin();
        if(firebasePlugin == null) {
            return;
        }
        Bundle bundle = new Bundle();

        JSONObject json;
        switch (action)
        {
            case "Achievement":
                break;
            case "AddToCart":
                break;
            case "AddToWishList":
                break;
            case "AppOpen":
                firebasePlugin.mFirebaseAnalytics.logEvent("app_open", bundle);
                break;
            // A JSON error does not skip the event, and keys read before the error stay in the
            // bundle. For example, {"value":4.99} with no currency puts value 4.99, then getString
            // throws, and ecommerce_purchase is logged with value only.
            case "Purchase":
                try {
                    json = new JSONObject(actionParamsJsonStr);
                    bundle.putDouble("value", json.getDouble("value"));
                    bundle.putString("currency", json.getString("currency"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                firebasePlugin.mFirebaseAnalytics.logEvent("ecommerce_purchase", bundle);
                break;
            case "CheckoutStart":
                try {
                    json = new JSONObject(actionParamsJsonStr);
                    bundle.putDouble("value", json.getDouble("value"));
                    bundle.putString("currency", json.getString("currency"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                firebasePlugin.mFirebaseAnalytics.logEvent("begin_checkout", bundle);
                break;
            // level is read as a long and logged as the level parameter of level_up.
            case "LevelComplete":
                try {
                    json = new JSONObject(actionParamsJsonStr);
                    bundle.putLong("level", json.getLong("level"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                firebasePlugin.mFirebaseAnalytics.logEvent("level_up", bundle);
                break;
            case "Login":
                firebasePlugin.mFirebaseAnalytics.logEvent("login", bundle);
                break;
            case "Rating":
                break;
            // The JSON key is "method", which is renamed to sign_up_method for Firebase.
            case "RegistrationComplete":
                try {
                    json = new JSONObject(actionParamsJsonStr);
                    bundle.putString("sign_up_method", json.getString("method"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                firebasePlugin.mFirebaseAnalytics.logEvent("sign_up", bundle);
                break;
            case "Search":
                break;
            case "TutorialBegin":
                firebasePlugin.mFirebaseAnalytics.logEvent("tutorial_begin", bundle);
                break;
            case "TutorialComplete":
                firebasePlugin.mFirebaseAnalytics.logEvent("tutorial_complete", bundle);
                break;
            // The JSON keys id, name and category map to item_id, item_name and item_category. A
            // missing key leaves that key and the ones after it out.
            case "View":
                try {
                    json = new JSONObject(actionParamsJsonStr);
                    bundle.putString("item_id", json.getString("id"));
                    bundle.putString("item_name", json.getString("name"));
                    bundle.putString("item_category", json.getString("category"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                firebasePlugin.mFirebaseAnalytics.logEvent("view_item", bundle);
                break;
            default:
                break;
        }
    }
}
