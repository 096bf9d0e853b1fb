/*
 * Keeps the state of one payment at a time in static fields. startPayment records the game's
 * callback, the prop name and the UI flag, and sets paying. mExecuteCallback reads these fields
 * when a result arrives. A result with what 2 only shows a progress text. Any other result clears
 * paying, builds a BlueMessage from the status and the Billing, hides the loading and hands the
 * message to the callback on the activity's UI thread. A second startPayment before a result
 * overwrites the first callback and prop name.
 */
package com.lanrevan.core.pay;

import com.lanrevan.data.Billing;
import com.lanrevan.data.Messages;
import com.lanrevan.interfaceClass.PayCallback;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.IPayCallback;
import com.lanrevan.util.UiUtils;

import java.util.Map;

/**
 * Holds the running payment and turns the SDK's pay results into the game's BlueMessage.
 */
public class BlueManager {
    private static IPayCallback payCallback;
    private static String propsName;
    private static boolean showUI;
    /**
     * volatile, so the write made on the thread that reports the result is seen by isPaying on any
     * other thread.
     */
    private static volatile boolean paying;

    public static void startPayment(IPayCallback callback, String name, boolean show) {
        payCallback = callback;
        propsName = name;
        showUI = show;
        paying = true;
    }

    public static boolean isPaying() {
        return paying;
    }

    /** The tariff's price from the price list, else the given price. */
    public static int resolvePrice(String orderTID, int price) {
        Map priceMap = UiUtils.getPriceMap();
        // When the map has an entry for the tariff id, that entry goes through UiUtils.toInt with
        // price as its default. Otherwise price comes back unchanged.
        if (priceMap != null && priceMap.get(orderTID) != null) {
            return UiUtils.toInt(priceMap.get(orderTID), price);
        }
        return price;
    }

    /** what 2: the SMS went to the radio, progress only; any other what is the final result. */
    public static PayCallback mExecuteCallback = new PayCallback() {
        @Override
        public void onPayResult(int what, int status, int arg, Billing billing) {
            if (what == 2) {
                if (showUI) {
                    UiUtils.showMessage(billing.getActivity(), "", Messages.get((byte) 1));
                }
                return;
            }
            paying = false;
            // Copied into final locals before posting, because the runnable runs later and a new
            // startPayment could replace payCallback in the meantime.
            final IPayCallback callback = payCallback;
            final BlueMessage message = new BlueMessage();
            message.setCode(status);
            message.setDesc(billing.desc);
            message.setPrice(String.valueOf(billing.getPrice()));
            message.setPropsName(propsName);
            billing.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UiUtils.hideLoading();
                    if (callback != null) {
                        callback.onFinished(message);
                    }
                }
            });
        }
    };
}
