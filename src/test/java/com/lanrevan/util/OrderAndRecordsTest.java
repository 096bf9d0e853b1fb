/*
 * Robolectric tests call UiUtils' order query, status polling and transaction-record upload
 * against a PaymentServer whose orders the tests set and whose received requests they inspect.
 * Answers reach the tests through TestSupport.collect into got, which each test polls with
 * waitFor. Request counts come from log lines under the LanreVan tag.
 */
package com.lanrevan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.data.Billing;
import com.lanrevan.data.ResultCode;
import com.lanrevan.data.TransRecord;
import com.lanrevan.pay.BlueMessage;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import payserver.PaymentServer;

/** Order query, status polling and transaction records against the payment server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderAndRecordsTest {
    private PaymentServer server;
    /**
     * Every answer a test receives, in arrival order; tests wait on its size.
     */
    private final List<BlueMessage> got = new ArrayList<>();

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private Cocos2dxActivityWrapper start() throws Exception {
        // tearDown stops this server unless a test already stopped it and cleared the field.
        server = TestSupport.startServer(false, "");
        return TestSupport.launchWithSdk();
    }

    @Test
    public void orderQueryIsPendingUntilTheOrderIsPaid() throws Exception {
        Cocos2dxActivityWrapper activity = start();
        // An order the server hasn't marked answers PENDING.
        UiUtils.sendRequestAsync(activity, TestSupport.collect(got), "ORD-1", "sms", 3);
        TestSupport.waitFor("pending answer", () -> got.size() == 1);
        assertEquals(ResultCode.PENDING, got.get(0).getCode());

        // Marking the order with status 200 and price 5000 turns the same query into SUCCESS,
        // carrying the price as a string.
        server.markOrder("ORD-1", 200, 5000);
        UiUtils.sendRequestAsync(activity, TestSupport.collect(got), "ORD-1", "sms", 3);
        TestSupport.waitFor("paid answer", () -> got.size() == 2);
        assertEquals(ResultCode.SUCCESS, got.get(1).getCode());
        assertEquals("5000", got.get(1).getPrice());
    }

    @Test
    public void orderQueryKeepsItsRetriesIn3To6AndLineAndOfflineUseTheirOperatorIds() throws Exception {
        Cocos2dxActivityWrapper activity = start();
        // The last argument is clamped to 3..6, as the query counts below show: 0 becomes 3, 9
        // becomes 6, and 4 stays 4. Type line queries with operatorId 19, while atm and otc both
        // use 25.
        UiUtils.sendRequestAsync(activity, TestSupport.collect(got), "ORD-LINE", "line", 0);
        UiUtils.sendRequestAsync(activity, TestSupport.collect(got), "ORD-ATM", "atm", 9);
        UiUtils.sendRequestAsync(activity, TestSupport.collect(got), "ORD-OTC", "otc", 4);
        TestSupport.waitFor("three answers", () -> got.size() == 3);
        assertEquals(3, queries("operatorId=19&productid=1001&t_id=ORD-LINE"));
        assertEquals(6, queries("operatorId=25&productid=1001&t_id=ORD-ATM"));
        assertEquals(4, queries("operatorId=25&productid=1001&t_id=ORD-OTC"));
    }

    /** The requests HttpClient made with this signed text. */
    private static long queries(String signed) {
        // Counts log lines under the LanreVan tag that end in " signed:" plus the text, one line
        // per request.
        return ShadowLog.getLogsForTag("LanreVan").stream().filter(l -> l.msg.endsWith(" signed:" + signed)).count();
    }

    @Test
    public void orderQueryWithoutTransactionIdIsAParameterError() {
        // No server is started: an empty transaction id already fails as a parameter error.
        Cocos2dxActivityWrapper activity = TestSupport.launch().get();
        UiUtils.sendRequestAsync(activity, TestSupport.collect(got), "", "sms", 3);
        TestSupport.waitFor("answer", () -> got.size() == 1);
        assertEquals(ResultCode.ERROR, got.get(0).getCode());
        assertEquals("parameter error", got.get(0).getDesc());
    }

    @Test
    public void statusPollingGivesTheRunningPaymentOneFinalResult() throws Exception {
        Cocos2dxActivityWrapper activity = start();
        server.markOrder("ST-PAID", 200, 5000);
        server.markOrder("ST-FAIL", ResultCode.CHARGE_FAILED, 0);
        // Opens a payment whose results carry the props name gems; each price task below then
        // delivers exactly one result to it.
        BlueManager.startPayment(TestSupport.collect(got), "gems", false);
        for (String id : new String[] { "ST-PAID", "ST-FAIL", "ST-PENDING" }) {
            // desc is set to the id so that results, which may arrive in any order, can be matched
            // through getDesc.
            Billing billing = new Billing(activity, "IDR", 1, id);
            billing.desc = id;
            UiUtils.startPriceTask(billing, id, 3);
        }
        TestSupport.waitFor("three results", () -> got.size() == 3);
        Map<String, Integer> codes = new HashMap<>();
        for (BlueMessage m : got) {
            codes.put(m.getDesc(), m.getCode());
            assertEquals("gems", m.getPropsName());
        }
        // The paid order succeeds, the order marked CHARGE_FAILED reports that code, and the
        // unmarked order ends PENDING. Once all three have reported, no payment is running.
        assertEquals(Map.of("ST-PAID", ResultCode.SUCCESS, "ST-FAIL", ResultCode.CHARGE_FAILED,
                "ST-PENDING", ResultCode.PENDING), codes);
        assertFalse(BlueManager.isPaying());
    }

    @Test
    public void statusPollingEndsWithTheRequestErrorCode() throws Exception {
        Cocos2dxActivityWrapper activity = start();
        // With the server stopped every poll fails. The field is cleared so tearDown doesn't stop
        // the server twice.
        server.stop();
        server = null;
        BlueManager.startPayment(TestSupport.collect(got), "gems", false);
        UiUtils.startPriceTask(new Billing(activity, "IDR", 1, "ST-ERR"), "ST-ERR", 3);
        TestSupport.waitFor("result", () -> got.size() == 1);
        assertEquals(ResultCode.REQUEST_ERROR, got.get(0).getCode());
    }

    @Test
    public void transRecordsAreSentOnlineAndKeptOfflineUntilUploaded() throws Exception {
        Cocos2dxActivityWrapper activity = start();
        TestSupport.connectWifi();
        ShadowConnectivityManager network = shadowOf(activity.getSystemService(ConnectivityManager.class));
        // With Wi-Fi up, an in-time upload is sent at once and shows up among the server's error
        // reports.
        UiUtils.uploadTransRecordInTime(activity, "REC-ON", "sms", "510100000000001", 1);
        TestSupport.waitFor("error report", () -> sent(server.errorReports, "REC-ON"));

        // Without an active network the record is kept locally and not sent.
        network.setActiveNetworkInfo(null);
        UiUtils.uploadTransRecordInTime(activity, "REC-OFF", "sms", "510100000000001", 1);
        assertTrue(stored(activity, "REC-OFF"));
        assertFalse(sent(server.records, "REC-OFF"));

        // The checks follow without any wait, so uploadTransRecords has already sent and removed
        // the stored record when it returns.
        UiUtils.uploadTransRecords(activity);
        assertTrue(sent(server.records, "REC-OFF"));
        assertFalse(stored(activity, "REC-OFF"));
    }

    private static boolean sent(List<Map<String, String>> received, String id) {
        return received.stream().anyMatch(p -> id.equals(p.get("transactionid")));
    }

    private static boolean stored(Cocos2dxActivityWrapper activity, String id) {
        List<TransRecord> records = UiUtils.getLocalRecords(activity);
        // A null list from getLocalRecords counts as no stored record.
        return records != null && records.stream().anyMatch(r -> id.equals(r.transactionId));
    }
}
