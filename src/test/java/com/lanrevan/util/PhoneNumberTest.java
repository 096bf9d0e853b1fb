/*
 * Robolectric tests run VerifyCodeHelper's code dialog, UiUtils.exploreMsisdn and the typed-number
 * dialogs against a PaymentServer. Before each test a subscriber id is set on the shadow
 * TelephonyManager and Client is initialized from it. Listener results are gathered as strings
 * into two lists, and the tests wait on those lists or on toast counts because answers arrive
 * asynchronously. Client's number and LanreVan's orientation are static, so setUp and tearDown
 * reset both.
 */
package com.lanrevan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanrevan.data.AppConfig;
import com.lanrevan.data.Billing;
import com.lanrevan.data.Messages;
import com.lanrevan.data.ResultCode;
import com.lanrevan.interfaceClass.MsisdnCallback;
import com.lanrevan.interfaceClass.PayCallback;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.ClientHelper;
import com.lanrevan.pay.LanreVan;
import com.talmeren.lib.core.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import payserver.PaymentServer;

/** The phone number: one-time-code verification, discovery (exploreMsisdn) and input. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberTest {
    private static final String IMSI = "510101234567890";
    /**
     * NUMBER is typed in local form; NORMALIZED is the same number with the leading 0 replaced by
     * 62, the form the server's codes and registrations are kept under.
     */
    private static final String NUMBER = "081212345678";
    private static final String NORMALIZED = "6281212345678";

    private PaymentServer server;
    private Activity activity;
    /** "result:number" from the verify listener / msisdn callback, "what:status" from the pay callback. */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write lists, since callbacks may add entries from other threads while the test
     * thread reads them.
     */
    private final List<String> payResults = new CopyOnWriteArrayList<>();
    /**
     * Only the message variant records anything; plain onResult calls are ignored.
     */
    private final VerifyCodeHelper.VerifyCallback listener = new VerifyCodeHelper.VerifyCallback() {
        @Override
        public void onResult(int result) {
        }

        @Override
        public void onResultWithMessage(int result, String msn) {
            results.add(result + ":" + msn);
        }
    };
    private final PayCallback payCallback = (what, status, arg, billing) -> payResults.add(what + ":" + status);
    /**
     * Writes into the same list as the verify listener.
     */
    private final MsisdnCallback msisdnCallback = (result, msisdn) -> results.add(result + ":" + msisdn);

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(false, "");
        activity = TestSupport.launch().get();
        TestSupport.grantPhoneAndSms();
        initClient(IMSI);
        // Clearing the number makes each test start with no known msisdn, whatever an earlier test
        // set.
        Client.setMsNum(null);
        LanreVan.setLandscape(false);
    }

    @After
    public void tearDown() {
        server.stop();
        Client.setMsNum(null);
        LanreVan.setLandscape(false);
    }

    private void initClient(String imsi) {
        // The subscriber id is set before Client.init, and init must report "200" for the test to
        // continue; null leaves the device without an IMSI.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
        String[] init = new String[1];
        Client.init(activity, (result, user) -> init[0] = result);
        TestSupport.waitFor("billing init", () -> init[0] != null);
        assertEquals("200", init[0]);
    }

    private AlertDialog openVerifyDialog(String msn) {
        // The dialog is posted, so the main looper is idled before the latest dialog is taken.
        VerifyCodeHelper.postOnUiThread(activity, new Billing(activity, "IDR", 1, "t1"), payCallback, msn, listener);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static <T extends View> T view(AlertDialog dialog, String name) {
        // Finds the view by resource name, through UiUtils, in the dialog's window.
        return dialog.getWindow().findViewById(UiUtils.getResourceId(dialog.getContext(), "id", name));
    }

    /** Clicks and returns the toast the click leads to. */
    private static String toastOf(View button) {
        // Counting first and then waiting for the count to rise catches a toast shown later from
        // another thread and ignores older toasts.
        int shown = ShadowToast.shownToastCount();
        button.performClick();
        TestSupport.waitFor("a toast", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The number reached the listener, the dialog closed, and the number is saved and in Client. */
    private void assertNumberTaken(AlertDialog dialog) {
        TestSupport.waitFor("the number", () -> !results.isEmpty());
        // Idling runs the posted dismiss before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("1:" + NUMBER), results);
        assertFalse(dialog.isShowing());
        assertEquals(NUMBER, UiUtils.getSavedMsisdn(activity));
        assertEquals(NUMBER, Client.phoneNum());
    }

    @Test
    public void givenNumberIsLockedCodeIsSentWithCountdownAndTheRightCodeVerifiesIt() {
        // When a number is given, the field is filled and locked, and the code is sent without a
        // click: the button shows a seconds countdown and can't be clicked.
        AlertDialog dialog = openVerifyDialog(NUMBER);
        EditText phone = view(dialog, "et_bluep_phone");
        Button send = view(dialog, "btn_lanrevan_get_opt");
        assertEquals(NUMBER, phone.getText().toString());
        assertFalse(phone.isEnabled());

        TestSupport.waitFor("the countdown", () -> send.getText().toString().matches("\\d+s"));
        assertFalse(send.isClickable());
        // After 120 simulated seconds the countdown has ended and the button works again.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        assertEquals("Send", send.getText().toString());
        assertTrue(send.isClickable());

        ((EditText) view(dialog, "et_lanrevan_opt")).setText(server.codeFor(NORMALIZED));
        view(dialog, "btn_lanrevan_opt_confirm").performClick();
        assertNumberTaken(dialog);
    }

    @Test
    public void withoutNumberTheSavedOneIsPrefilledAndSendRequestsTheCode() {
        LanreVan.setLandscape(true);
        UiUtils.saveMsisdn(activity, NUMBER);
        // When no number is given, the saved number is prefilled but stays editable, and nothing
        // is sent until Send is clicked.
        AlertDialog dialog = openVerifyDialog(null);
        EditText phone = view(dialog, "et_bluep_phone");
        assertEquals(NUMBER, phone.getText().toString());
        assertTrue(phone.isEnabled());
        assertNull(server.codeFor(NORMALIZED));

        view(dialog, "btn_lanrevan_get_opt").performClick();
        TestSupport.waitFor("a code", () -> server.codeFor(NORMALIZED) != null);
    }

    @Test
    public void badNumberOrCodeIsToldByToastAndCancelClosesTheDialog() {
        AlertDialog dialog = openVerifyDialog(null);
        EditText phone = view(dialog, "et_bluep_phone");
        EditText code = view(dialog, "et_lanrevan_opt");
        View send = view(dialog, "btn_lanrevan_get_opt");
        View confirm = view(dialog, "btn_lanrevan_opt_confirm");
        // An empty number gives message 3 on both buttons.
        assertEquals(Messages.get((byte) 3), toastOf(send));
        assertEquals(Messages.get((byte) 3), toastOf(confirm));
        // A number the dialog refuses gives message 57, built with the test's argument, again on
        // both buttons.
        phone.setText("089512345678");
        String notTelkomsel = Messages.get((byte) 57, "telkomsel");
        assertEquals(notTelkomsel, toastOf(send));
        assertEquals(notTelkomsel, toastOf(confirm));
        phone.setText(NUMBER);
        // A valid number with no code gives 58, and a one-digit code gives 59. None of these close
        // the dialog or report a result.
        assertEquals(Messages.get((byte) 58), toastOf(confirm));
        code.setText("1");
        assertEquals(Messages.get((byte) 59), toastOf(confirm));
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());

        // Cancel closes the dialog and reports -1 with a null number.
        view(dialog, "btn_lanrevan_opt_cancel").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("-1:null"), results);
    }

    @Test
    public void failedSendOrVerifyRequestReachesThePayCallback() {
        // With the server stopped the automatic send fails: the pay callback gets what 14 with
        // REQUEST_ERROR, and the button reads Send again.
        server.stop();
        AlertDialog dialog = openVerifyDialog(NUMBER);
        String failed = "14:" + ResultCode.REQUEST_ERROR;
        TestSupport.waitFor("send failed", () -> payResults.size() == 1);
        assertEquals("Send", ((Button) view(dialog, "btn_lanrevan_get_opt")).getText().toString());

        ((EditText) view(dialog, "et_lanrevan_opt")).setText("123456");
        // Confirm then fails the same way, so the pay callback holds two equal entries and the
        // dialog stays open.
        view(dialog, "btn_lanrevan_opt_confirm").performClick();
        TestSupport.waitFor("verify failed", () -> payResults.size() == 2);
        assertEquals(Arrays.asList(failed, failed), payResults);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void serverErrorOnSendOrVerifyIsToldAndTheSendButtonComesBack() {
        // With the base URL pointed at /none on the test port, requests get an error answer. The
        // send failure shows up as toast 14 and never reaches the pay callback.
        AppConfig.setBaseUrl("http://127.0.0.1:" + TestSupport.PORT + "/none");
        AlertDialog dialog = openVerifyDialog(NUMBER);
        TestSupport.waitFor("the send failure", () -> Messages.get((byte) 14).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Send", ((Button) view(dialog, "btn_lanrevan_get_opt")).getText().toString());

        ((EditText) view(dialog, "et_lanrevan_opt")).setText("123456");
        // Confirm is then refused with message 59, again with no pay result.
        assertEquals(Messages.get((byte) 59), toastOf(view(dialog, "btn_lanrevan_opt_confirm")));
        assertTrue(payResults.isEmpty());
    }

    @Test
    public void exploreTakesTheKnownNumberElseAsksTheServer() {
        // A number already in Client is reported synchronously and saved.
        Client.setMsNum(NUMBER);
        UiUtils.exploreMsisdn(activity, msisdnCallback);
        assertEquals(Collections.singletonList("1:" + NUMBER), results);
        assertEquals(NUMBER, UiUtils.getSavedMsisdn(activity));

        results.clear();
        Client.setMsNum(null);
        // When Client has no number, the server finds it from the registered IMSI, and the
        // normalized form is reported, saved and set in Client.
        server.registerMsisdn(IMSI, NORMALIZED);
        UiUtils.exploreMsisdn(activity, msisdnCallback);
        TestSupport.waitFor("the number", () -> !results.isEmpty());
        assertEquals(Collections.singletonList("1:" + NORMALIZED), results);
        assertEquals(NORMALIZED, UiUtils.getSavedMsisdn(activity));
        assertEquals(NORMALIZED, Client.phoneNum());
    }

    @Test
    public void unknownImsiSendsTheExploreSmsAndGivesUpAfterThreeQueries() throws Exception {
        // For an unregistered IMSI, an SMS with the explore content goes to the service number and
        // the server is queried three times with 404 answers. Then -1 is reported with an empty
        // number.
        UiUtils.exploreMsisdn(activity, msisdnCallback);
        TestSupport.waitFor("the end of the queries", () -> !results.isEmpty());
        assertEquals(Collections.singletonList("-1:"), results);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(PaymentServer.SERVICE_NUMBER, sms.getDestinationAddress());
        assertEquals(ClientHelper.getExploreContent(), sms.getText());
        assertEquals(3, ShadowLog.getLogsForTag("LanreVan").stream().filter(l -> l.msg.equals("status:404")).count());
    }

    @Test
    public void exploreWithoutImsiOrNetworkFails() {
        // Without an IMSI, explore fails at once with -1 and a null number.
        initClient(null);
        UiUtils.exploreMsisdn(activity, msisdnCallback);
        assertEquals(Collections.singletonList("-1:null"), results);

        // Without a network only the toast appears, and no second result is reported.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        UiUtils.exploreMsisdn(activity, msisdnCallback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("network is invalid,please check your setting", ShadowToast.getTextOfLatestToast());
        assertEquals(1, results.size());
    }

    @Test
    public void typedNumberIsSavedAndTheDialogCloses() {
        // The input dialog's view is the EditText, so the shadow's getView returns the field to
        // fill.
        UiUtils.runOnUiWithCallback(activity, "Your number", msisdnCallback);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(NUMBER);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNumberTaken(dialog);
    }

    @Test
    public void emptyTypedNumberIsToldByToast() {
        // OK with an empty field shows message 56 and keeps the dialog open with no result.
        UiUtils.runOnUiWithListener(activity, "Your number", msisdnCallback);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Messages.get((byte) 56), toastOf(dialog.getButton(AlertDialog.BUTTON_POSITIVE)));
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());
    }
}
