/*
 * Robolectric tests that drive LanreVanBridge.makePurchase against a loopback PaymentServer and
 * check the SMS the shadow SmsManager records, the server's reports, the progress dialog and the
 * JSON that Lua receives. start sets permissions and wifi before the activity launches and gives
 * the bridge Lua id 31. sent replays the SMS's sent intent with a chosen result to play the radio.
 * Init attempts are counted by the log lines tagged loginResult, one per attempt. tearDown stops
 * the server.
 */
package com.talmeren.lib.lanrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.SmsManager;

import com.lanrevan.data.ResultCode;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.TestSupport;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import java.time.Duration;

import payserver.PaymentServer;

/** Lua buys an item: makePurchase, init against the stand-in, the payment SMS, its sent broadcast, Lua's callback. */
@RunWith(RobolectricTestRunner.class)
public class SmsPurchaseTest {
    /**
     * Kept so that tearDown can stop it and free its loopback port before the next test starts a
     * server.
     */
    private PaymentServer server;
    private Cocos2dxActivityWrapper activity;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void start(boolean grant, PaymentServer payServer) {
        server = payServer;
        if (grant) {
            TestSupport.grantPhoneAndSms();
        } else {
            // Denies both permissions that grantPhoneAndSms grants, so the launch finds neither.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        }
        TestSupport.connectWifi();
        activity = TestSupport.launch().get();
        LanreVanBridge.setCallback(31);
    }

    private static TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    private static void makePurchase(String transactionId) {
        LanreVanBridge.makePurchase(transactionId, "IDR", "1000", 1, "Gold");
        // Runs the main-looper tasks that the purchase posts within 50 ms; the SMS itself may come
        // later from other threads, which is why buy polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lua's purchase; returns the SMS it sends. */
    private static TextSmsParams buy(String transactionId) {
        // The shadow keeps one params object per sent message, so a new identity (or a first
        // non-null one after null) means a new SMS was sent.
        TextSmsParams before = lastSms();
        makePurchase(transactionId);
        TestSupport.waitFor("payment SMS", () -> lastSms() != before);
        return lastSms();
    }

    /** The radio's sent broadcast with its result; returns what Lua receives. */
    private JSONObject sent(TextSmsParams sms, int resultCode) throws Exception {
        // luaCall reads the Lua call made after this index, so a result from an earlier purchase
        // is not read again.
        int calls = Cocos2dxLuaJavaBridge.calls.size();
        // The ordered broadcast starts with resultCode as its result, so the app's sent receiver
        // reads it as the radio's outcome, for example RESULT_OK or RESULT_ERROR_GENERIC_FAILURE.
        activity.sendOrderedBroadcast(shadowOf(sms.getSentIntent()).getSavedIntent(), null, null, null, resultCode, null, null);
        return TestSupport.luaCall(calls);
    }

    private static int inits() {
        return ShadowLog.getLogsForTag("loginResult").size();
    }

    @Test
    public void purchasePaysBySmsAndLuaGetsTheResultThenASecondPurchasePaysWithoutInit() throws Exception {
        start(true, TestSupport.startServer(false, ""));
        TextSmsParams sms = buy("TX1");
        assertEquals(PaymentServer.SERVICE_NUMBER, sms.getDestinationAddress());
        // The text is "1_" and then the transaction id, as for TX2 and TX4; the bank case sends
        // the id alone.
        assertEquals("1_TX1", sms.getText());
        // The purchase reports TX1 to the server's error path, with an id that begins "TX1|".
        TestSupport.waitFor("transaction record", () -> server.errorReports.stream().anyMatch(r -> r.get("transactionid").startsWith("TX1|")));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        JSONObject result = sent(sms, Activity.RESULT_OK);
        assertEquals("1", result.getString("resultCode"));
        assertEquals("200", result.getString("code"));
        assertEquals("Gold", result.getString("propName"));
        assertEquals("1000", result.getString("price"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertEquals("1_TX2", buy("TX2").getText());
        // TX2 is paid without a second loginResult log, so the first init is reused.
        assertEquals(1, inits());
    }

    @Test
    public void failedSendGivesResultCode2() throws Exception {
        start(true, TestSupport.startServer(false, ""));
        JSONObject result = sent(buy("TX3"), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals("2", result.getString("resultCode"));
        // A failed send gives resultCode "2" and carries ResultCode.SMS_SEND_FAIL as its code.
        assertEquals(String.valueOf(ResultCode.SMS_SEND_FAIL), result.getString("code"));
    }

    @Test
    public void missingPermissionsAreRequestedAndInitWaitsForBothGrants() throws Exception {
        start(false, TestSupport.startServer(false, ""));
        makePurchase("TX4");
        // Without the permissions, the purchase asks for both under request code 100026.
        assertEquals(100026, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);

        activity.onRequestPermissionsResult(100026, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Background work gets real time and then the looper runs; still no init, because one
        // denied permission holds it back.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, inits());

        TextSmsParams before = lastSms();
        // onRequestPermissionsResult alone does not change the shadow's grants, so they are
        // granted first to agree with the results passed below.
        TestSupport.grantPhoneAndSms();
        activity.onRequestPermissionsResult(100026, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestSupport.waitFor("kept purchase paid", () -> lastSms() != before);
        assertEquals("1_TX4", lastSms().getText());
    }

    @Test
    public void unknownProductFailsInitWithoutPaymentAndTheNextPurchaseStartsInitAgain() throws Exception {
        // This server only knows product "9999", so its init answers status 404.
        start(true, new PaymentServer(TestSupport.PORT, "9999", "telkomsel", false, ""));
        TextSmsParams before = lastSms();
        // Init already runs once at launch, before any purchase.
        TestSupport.waitFor("init", () -> inits() == 1);
        makePurchase("TX5");
        // A purchase after a failed init starts another init, which fails the same way.
        TestSupport.waitFor("init again", () -> inits() == 2);
        assertEquals("404", ShadowLog.getLogsForTag("loginResult").get(0).msg);
        assertEquals("404", ShadowLog.getLogsForTag("loginResult").get(1).msg);
        // The SMS object is still the same one as before, so no SMS was sent.
        assertSame(before, lastSms());
    }

    @Test
    public void bankChargeWithoutUrlSendsTheSmsToTheBankShortCode() throws Exception {
        start(true, TestSupport.startServer(true, ""));
        TextSmsParams sms = buy("TX6");
        assertEquals(PaymentServer.BANK_SHORT_CODE, sms.getDestinationAddress());
        // With the bank enabled and no URL, the SMS goes to the bank short code and its text is
        // the bare transaction id.
        assertEquals("TX6", sms.getText());
    }
}
