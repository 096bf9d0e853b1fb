/*
 * Starts a background download through DownloadService and relays its progress to a Lua function.
 * apply packs the URL, the save path and a DownloadReceiver into an Intent, and the service
 * reports back through that receiver. The receiver forwards each changed progress value to Lua on
 * the GL thread, but only once the activity is resumed and after a 50 ms delay. After 100 or -1 is
 * delivered the Lua reference is released, so that callback id cannot be called again.
 */
package com.talmeren.lib.core.functions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.utils.DownloadService;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class DownloadFileFunction {

    /**
     * callback is a Lua function reference. When there is no activity context, the method returns
     * without starting the service and the reference is never released.
     */
    public static void apply(String url, String savePath, int callback){
        Context mainActivity = Cocos2dxActivityWrapper.getContext();
        if(mainActivity == null){
            return;
        }
        Intent intent = new Intent(mainActivity, DownloadService.class);
        intent.putExtra("url", url);
        intent.putExtra("savepath", savePath);
        intent.putExtra(
                "receiver",
                new DownloadReceiver(null, callback));

        mainActivity.startService(intent);
    }

    private static class DownloadReceiver extends ResultReceiver {

        private int downCallback = 0;
        /**
         * Holds the latest value from the service; the delayed GL-thread runnable reads this
         * field, not the value captured when it was posted.
         */
        private int progress = 0;
        /**
         * sentProgress is the last value sent to Lua; it stops the same progress being sent twice once the
         * update reaches the GL thread.
         */
        private int sentProgress = 0;

        public DownloadReceiver(Handler handler, int callback) {
            super(handler);
            this.downCallback = callback;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // 2014: progress update from DownloadService
            if (resultCode == DownloadService.UPDATE_PROGRESS) {
                int newProgress = resultData.getInt("progress");
                // Repeated values are skipped, so updates 40, 40, 41 schedule only two runnables.
                if(this.progress != newProgress){
                    this.progress = newProgress;
                    Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxActivityUtil.runOnGLThreadDelay(new Runnable() {
                                @Override
                                public void run() {
                                    // Because the field is read late, two updates can collapse
                                    // into one. If 40 and then 41 arrive before the first runnable
                                    // runs, that runnable sends 41 and the second finds nothing
                                    // new.
                                    if(progress != sentProgress){
                                        sentProgress = progress;
                                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(downCallback, sentProgress+"");
                                        // 100 and -1 end the exchange: the Lua reference is
                                        // released, so later updates for this download reach no
                                        // function.
                                        if(sentProgress == 100 || sentProgress == -1){
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(downCallback);
                                        }
                                    }
                                }
                            }, 50);
                        }
                    });
                }
            }
        }
    }

}
