/*
 * Lets the Lua layer pick or take a photo through the TakePhoto library and get the outcome back
 * as a string. Activity lifecycle events reach it as a registered observer and are forwarded to
 * one lazily built TakePhoto object. Calls on that object are routed through invoke, which checks
 * permissions. When a check must wait for the user, the pending call is kept until
 * onRequestPermissionsResult resumes it. Results go to the one Lua function registered with
 * addTakeResultObserver, on the GL thread, only after the activity has resumed.
 */
package com.talmeren.lib.core.takephoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.IPlugin;
import com.talmeren.lib.core.LifecycleObserverAdapter;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class TakePhotoPlugin extends LifecycleObserverAdapter implements IPlugin,
        TakePhoto.TakeResultListener, InvokeListener {
    private static final String TAG = "com.talmeren.lib.core.takephoto.TakePhotoPlugin";
    protected String id;
    /**
     * Registry handle of the Lua function that receives results, with -1 meaning none is set. It
     * is static, so every instance shares it, and it stays registered after a result is delivered.
     */
    private static int callbackMethodId = -1;
    private TakePhoto takePhoto;
    /**
     * Set only when invoke gets WAIT, so the permission result handler can resume that pending
     * call.
     */
    private InvokeParam invokeParam;

        @Override
        @SuppressWarnings("deprecation")
        public void onCreate(Activity lifecycleOwner, Bundle savedInstanceState) {
            this.getTakePhoto().onCreate(savedInstanceState);
        }
        /**
         * Built on first use and bound through TakePhotoInvocationHandler with this as listener,
         * so its calls pass through invoke for a permission check. Later calls return the same
         * object, which keeps state saved in onCreate and onSaveInstanceState tied to it.
         */
        public TakePhoto getTakePhoto() {

            if (takePhoto == null) {
                takePhoto =(TakePhoto) TakePhotoInvocationHandler.of(this)
                        .bind(new TakePhotoImpl(Cocos2dxActivityWrapper.getContext(), this));
            }
            return takePhoto;
        }

        @Override
        public void onSaveInstanceState(Activity lifecycleOwner,Bundle outState) {
            getTakePhoto().onSaveInstanceState(outState);
        }

        @Override
        public void onActivityResult(Activity lifecycleOwner,int requestCode, int resultCode, Intent data) {
            // Passing camera and gallery activity results on is what lets the library call
            // takeSuccess, takeFail or takeCancel.
            getTakePhoto().onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(Activity lifecycleOwner,int requestCode, String[] permissions, int[] grantResults) {
            // Turns the grant results into a permission type, then lets the library continue or
            // drop the call that invoke stored in invokeParam.
            PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
            PermissionManager.handlePermissionsResult(lifecycleOwner, type, invokeParam, this);
        }

    @Override
    public void initialize() {
        // Without this registration none of the lifecycle overrides above are called, so
        // initialize must run before a photo is requested.
        Cocos2dxActivityWrapper.getContext().addObserver(this);
    }

    public void addTakeResultObserver(final int callbackMethodId) {
        // The previous Lua function is released before it is replaced, so its registry reference
        // is not kept alive.
        if (TakePhotoPlugin.callbackMethodId != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(TakePhotoPlugin.callbackMethodId);
            TakePhotoPlugin.callbackMethodId = -1;
        }
        TakePhotoPlugin.callbackMethodId = callbackMethodId;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void takeSuccess(final TResult result) {
        Log.i(TAG, "takeSuccess：" + result.getImage().getPath());
        if (callbackMethodId != -1) {
            // Delivery waits until the activity is resumed, then moves to the GL thread after a
            // delay of 300. callbackMethodId is read when the inner runnable runs, so a handler
            // set in the meantime gets the result.
            Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivityUtil.runOnGLThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "call callbackMethodId " + callbackMethodId + " " + result.getImage().getPath());
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackMethodId, result.getImage().getPath());
                        }
                    }, 300);
                }
            });
        }
    }

    @Override
    public void takeFail(TResult result, final String msg) {
        // A failure reaches Lua as the fixed string "error" instead of a path, and a cancel as
        // "cancel". The Lua side tells outcomes apart only by that value.
        Log.i(TAG, "takeFail:" + msg);
        if (callbackMethodId != -1) {
            Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivityUtil.runOnGLThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "call callbackMethodId " + callbackMethodId + " error");
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackMethodId, "error");
                        }
                    }, 300);
                }
            });
        }
    }

    @Override
    public void takeCancel() {
        Log.i(TAG, "takeCancel");
        if (callbackMethodId != -1) {
            Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivityUtil.runOnGLThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "call callbackMethodId " + callbackMethodId + " cancel");
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackMethodId, "cancel");
                        }
                    }, 300);
                }
            });
        }
    }


    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Asks whether the library method named by invokeParam.getMethod() needs permissions that
        // the activity context lacks.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(Cocos2dxActivityWrapper.getContext()), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }
}
