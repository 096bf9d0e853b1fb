package com.talmeren.lib.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.IPayCallback;

import payserver.PaymentServer;

/** Test helpers: the launcher, the payment server stand-in on the manifest's port, waiting. */
public final class TestSupport {
    public static final int PORT = 18080;

    private TestSupport() {
    }

    public static PaymentServer startServer(boolean bankEnabled, String bankUrl) throws Exception {
        return new PaymentServer(PORT, "1001", "telkomsel", bankEnabled, bankUrl);
    }

    public static void grantPhoneAndSms() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
    }

    /** A connected Wi-Fi network with its type name, as a device has (Robolectric's default lacks it). */
    public static void connectWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
    }

    /** Creates, starts and resumes the launcher Activity. */
    public static ActivityController<Cocos2dxActivityWrapper> launch() {
        return Robolectric.buildActivity(Cocos2dxActivityWrapper.class).setup();
    }

    /** Runs the main looper until the condition holds; background threads go on meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Launches the app with its permissions granted and waits until the billing SDK's init answered. */
    public static Cocos2dxActivityWrapper launchWithSdk() {
        grantPhoneAndSms();
        int before = ShadowLog.getLogsForTag("loginResult").size();
        Cocos2dxActivityWrapper activity = launch().get();
        waitFor("billing init", () -> ShadowLog.getLogsForTag("loginResult").size() > before);
        return activity;
    }

    /** An IPayCallback that keeps every BlueMessage it gets. */
    public static IPayCallback collect(List<BlueMessage> into) {
        return new IPayCallback() {
            @Override
            public void onFinished(BlueMessage message) {
                into.add(message);
            }
        };
    }

    /** Waits until Lua has had more than {@code before} calls and returns the JSON of the next one. */
    public static JSONObject luaCall(int before) throws JSONException {
        waitFor("Lua callback", () -> Cocos2dxLuaJavaBridge.calls.size() > before);
        String call = Cocos2dxLuaJavaBridge.calls.get(before);
        return new JSONObject(call.substring(call.indexOf(':') + 1));
    }
}
