/*
 * Drives UiUtils' dialog helpers on a launched activity and checks what Robolectric shows. One
 * loading dialog is reused and updated across showMessage calls until hideLoading; button and
 * confirm dialogs pass clicks to the given listeners; a message dialog replaces the loading one; a
 * toast shows its text; a pay result ends the payment BlueManager started. UiUtils.loadingDialog
 * is static, so setUp clears it before each launch, or a dialog from an earlier test's activity
 * would be reused. Each check idles the main looper first so posted work has run.
 */
package com.lanrevan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.pay.BlueMessage;
import com.talmeren.game.R;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The billing SDK's loading dialog, message dialogs, toast and pay result notice. */
@RunWith(RobolectricTestRunner.class)
public class SdkDialogsTest {
    private Cocos2dxActivityWrapper activity;
    private final List<Integer> clicks = new ArrayList<>();
    /**
     * Appends the button id of each click, in order, so one list can cover several dialogs built
     * with this listener.
     */
    private final DialogInterface.OnClickListener record = (d, which) -> clicks.add(which);

    @Before
    public void setUp() {
        UiUtils.loadingDialog = null;
        activity = TestSupport.launch().get();
    }

    /**
     * Idles the main looper so any posted show has run, then returns the newest AlertDialog
     * Robolectric recorded.
     */
    private static AlertDialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles after the click so work posted by the listener has run before the asserts.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadingShowsItsMessageThenHides() {
        // With an empty title, showMessage gives the loading layout, checked here through its text
        // and progress bar views.
        UiUtils.showMessage(activity, "", "Sending");
        AlertDialog dialog = latest();
        TextView text = dialog.findViewById(R.id.tv_loading);
        assertTrue(dialog.isShowing());
        assertEquals("Sending", text.getText().toString());
        assertNotNull(dialog.findViewById(R.id.pb_loading));

        // The second call reuses the same dialog and only swaps its text, so the TextView found
        // earlier now shows the new message.
        UiUtils.showMessage(activity, "", "Checking");
        assertSame(dialog, latest());
        assertEquals("Checking", text.getText().toString());

        UiUtils.hideLoading();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buttonDialogOfType1HasOnlyOkOtherTypesAddCancel() {
        // Type 1 hides the negative button; type 2 below keeps both OK and Cancel.
        UiUtils.showButtonDialog(activity, "Pay", "Only OK", 1, record);
        AlertDialog dialog = latest();
        assertEquals("Only OK", shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        UiUtils.showButtonDialog(activity, "Pay", "OK or Cancel", 2, record);
        click(latest(), DialogInterface.BUTTON_NEGATIVE);
        // Both clicks reached the same listener, the positive one first.
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks);
    }

    @Test
    public void confirmDialogCallsTheListenerOfTheChosenButton() {
        List<Integer> no = new ArrayList<>();
        // Each dialog gets its own yes and no listeners, and only the listener of the clicked
        // button runs.
        UiUtils.showConfirmDialog(activity, "Pay", "Sure?", record, (d, which) -> no.add(which));
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        UiUtils.showConfirmDialog(activity, "Pay", "Sure?", record, (d, which) -> no.add(which));
        click(latest(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), no);
    }

    @Test
    public void messageOnUiReplacesTheLoadingWithAMessage() {
        UiUtils.showMessage(activity, "", "Sending");
        AlertDialog loading = latest();
        // showMessageOnUi dismisses the loading dialog before it shows its own message dialog.
        UiUtils.showMessageOnUi(activity, "Pay", "Payment failed");
        AlertDialog message = latest();
        assertFalse(loading.isShowing());
        assertTrue(message.isShowing());
        assertEquals("Payment failed", shadowOf(message).getMessage().toString());
    }

    @Test
    public void toastShowsTheText() {
        UiUtils.showToast(activity, "network is invalid");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("network is invalid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notifyPayResultReachesTheRunningPaymentsCallback() {
        List<BlueMessage> got = new ArrayList<>();
        // Starts a payment so BlueManager holds a running callback and the props name that
        // notifyPayResult later reports.
        BlueManager.startPayment(TestSupport.collect(got), "gems", true);
        UiUtils.notifyPayResult(activity, "NT-1", "5000", 604, "bank", "TX-9");
        // The callback may arrive after notifyPayResult returns, so waitFor polls while idling the
        // main looper.
        TestSupport.waitFor("pay result", () -> got.size() == 1);
        assertFalse(BlueManager.isPaying());
        assertEquals(604, got.get(0).getCode());
        assertEquals("5000", got.get(0).getPrice());
        // The last argument, the transaction id, comes back as desc, and the props name given to
        // startPayment is kept in the result.
        assertEquals("TX-9", got.get(0).getDesc());
        assertEquals("gems", got.get(0).getPropsName());
    }
}
