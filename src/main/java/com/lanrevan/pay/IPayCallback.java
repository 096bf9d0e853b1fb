/*
 * The game-side receiver of a payment's final BlueMessage.
 */
package com.lanrevan.pay;

public abstract class IPayCallback {
    public abstract void onFinished(BlueMessage message);
}
