package com.lanrevan.util;

import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.IPayCallback;

/**
 * Ends the loading shown while the request ran and hands the result to the game.
 */
class CallbackMessageRunnable implements Runnable {
    private final IPayCallback callback;
    private final BlueMessage message;

    CallbackMessageRunnable(IPayCallback callback, BlueMessage message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        UiUtils.hideLoading();
        callback.onFinished(message);
    }
}
