/*
 * Robolectric tests drive a Lua purchase through LanreVanBridge against a PaymentServer started
 * with the bank URL, and open the VNActivity the game starts. They then act for the WebView by
 * calling its client and JavaScript interface by hand. Each test checks the calls that reach Lua,
 * counted through Cocos2dxLuaJavaBridge.calls, and the behaviour of the page's load timeout.
 */
package com.lanrevan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.data.Messages;
import com.lanrevan.pay.Client;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.TestSupport;
import com.talmeren.lib.lanrevan.LanreVanBridge;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import payserver.PaymentServer;

/** The bank payment page that a Lua purchase opens when the operator's bank charge has a URL. */
@RunWith(RobolectricTestRunner.class)
public class BankPageTest {
    private static final String BANK_URL = "https://bank.example.com/pay";
    private PaymentServer server;
    private VNActivity page;
    private ShadowWebView web;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test; tearDown stops it.
        server = TestSupport.startServer(true, BANK_URL);
        TestSupport.grantPhoneAndSms();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lua buys an item; the page the game starts is created. */
    private void open() {
        Cocos2dxActivityWrapper game = TestSupport.launch().get();
        LanreVanBridge.setCallback(41);
        LanreVanBridge.makePurchase("TB1", "IDR", "1000", 1, "Gold");
        // Idling lets main-thread work from the purchase run before the test polls for the started
        // intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        TestSupport.waitFor("bank page", () -> shadowOf(game).peekNextStartedActivity() != null);
        // Robolectric only records the intent the game started, so it is replayed here into a new
        // VNActivity.
        page = Robolectric.buildActivity(VNActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        web = shadowOf(page.webView);
    }

    private void scriptCalls(String result) {
        ((VNActivity.JsCallback) web.getJavascriptInterface("entry")).callback(result);
    }

    private View view(String name) {
        return page.findViewById(page.getResources().getIdentifier(name, "id", page.getPackageName()));
    }

    @Test
    public void pageLoadsTheBankUrlAndTheScriptsStatusReachesLua() throws Exception {
        open();
        // The query holds transactionid TB1 and propsName Gold from the purchase, plus the msisdn
        // from Client.phoneNum(), after a literal "?&".
        assertEquals(BANK_URL + "?&productId=1001&price=1000&promotionId=p01&transactionid=TB1&propsName=Gold&msisdn="
                + Client.phoneNum(), web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(page.webView, web.getLastLoadedUrl());
        // Once the page has finished, waiting past the timeout leaves the error text hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        assertEquals(View.GONE, page.errorText.getVisibility());

        int calls = Cocos2dxLuaJavaBridge.calls.size();
        scriptCalls("{\"status\":604}");
        // Fetches the Lua call that follows the calls counted before the script ran.
        JSONObject result = TestSupport.luaCall(calls);
        assertEquals("604", result.getString("code"));
        assertEquals("2", result.getString("resultCode"));
    }

    @Test
    public void scriptCallFromAnotherHostIsIgnored() {
        open();
        // After a page start on another host, script callbacks are ignored: Lua gets no call and
        // the payment stays open.
        web.getWebViewClient().onPageStarted(page.webView, "https://other.example.org/pay", null);
        int calls = Cocos2dxLuaJavaBridge.calls.size();
        scriptCalls("{\"status\":200}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(calls, Cocos2dxLuaJavaBridge.calls.size());
        assertTrue(BlueManager.isPaying());
    }

    @Test
    public void cancelOrBackPressedTwiceReports603AndClosesThePage() throws Exception {
        open();
        int calls = Cocos2dxLuaJavaBridge.calls.size();
        view("btn_back").performClick();
        assertEquals("603", TestSupport.luaCall(calls).getString("code"));
        assertEquals("0", TestSupport.luaCall(calls).getString("resultCode"));
        assertTrue(page.isFinishing());

        // A second purchase gives a fresh page. Its first back press doesn't close it; the second
        // reports 603 as the next Lua call and finishes the page.
        open();
        page.onBackPressed();
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertEquals("603", TestSupport.luaCall(calls + 1).getString("code"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void noPageLoadWithin30sShowsTheErrorAndRefreshRestartsTheCountdown() {
        open();
        // With no onPageFinished, 35 simulated seconds bring the timeout toast and the error text,
        // and the WebView's last loaded URL is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        assertEquals(Messages.get((byte) 19), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.errorText.getVisibility());
        assertEquals("", web.getLastLoadedUrl());

        // Refresh reloads once, hides the error and restarts the countdown, so another 35 seconds
        // give a second toast.
        view("btn_complete").performClick();
        assertEquals(1, web.getReloadInvocations());
        assertEquals(View.GONE, page.errorText.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        assertEquals(2, ShadowToast.shownToastCount());

        // Refresh restarts the countdown even after a finished load, so a third toast follows.
        web.getWebViewClient().onPageFinished(page.webView, BANK_URL);
        view("btn_complete").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
