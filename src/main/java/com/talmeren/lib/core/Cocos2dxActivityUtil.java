/*
 * Static helpers that route tasks through the launcher Activity or through a main-looper Handler.
 * The Activity-based ones need getContext() to be set, which happens in the launcher's onCreate.
 */
package com.talmeren.lib.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the game's tasks on the UI or GL thread of the launcher Activity.
 */
public class Cocos2dxActivityUtil {
    /**
     * Bound to the main looper, so delayed tasks run on the UI thread without needing the
     * Activity.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnUIThread(Runnable task) {
        Cocos2dxActivityWrapper.getContext().runOnUiThread(task);
    }

    public static void runOnUiThreadDelay(Runnable task, long delayMs) {
        mainHandler.postDelayed(task, delayMs);
    }

    public static void runOnResumed(Runnable task) {
        Cocos2dxActivityWrapper.getContext().runOnResumed(task);
    }

    public static void runOnGLThread(Runnable task) {
        Cocos2dxActivityWrapper.getContext().runOnGLThread(task);
    }

    public static void runOnGLThreadDelay(final Runnable task, long delayMs) {
        // The delay elapses on the main thread; then the task moves to the GL thread of whichever
        // Activity is current at that moment.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnGLThread(task);
            }
        }, delayMs);
    }
}
