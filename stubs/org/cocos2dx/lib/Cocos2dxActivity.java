package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos2d-x engine's Activity (the engine is a host program, not part of this
 * project): there is no GL view, so the "GL thread" is the main looper.
 */
public class Cocos2dxActivity extends Activity {
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    public void runOnGLThread(Runnable task) {
        glHandler.post(task);
    }
}
