package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

/**
 * Replacement for the TakePhoto library: turns the picker's activity result into the listener's
 * success (the picked file's path), cancel or failure.
 */
public class TakePhotoImpl implements TakePhoto {
    private final Activity activity;
    private final TakeResultListener listener;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // nothing of a pick is kept across a restart here
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // nothing of a pick is kept across a restart here
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.takeCancel();
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (resultCode != Activity.RESULT_OK || uri == null || uri.getPath() == null) {
            listener.takeFail(TResult.of(null), "no picture was picked");
            return;
        }
        listener.takeSuccess(TResult.of(new TImage(uri.getPath())));
    }
}
