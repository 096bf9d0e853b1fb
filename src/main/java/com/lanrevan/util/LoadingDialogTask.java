/*
 * Shows one shared, non-cancellable loading dialog with the given message, creating it on first
 * use and reusing it afterwards. The dialog and its text view live in static fields of UiUtils, so
 * every run updates the same instance. Because it touches views, it has to run on the activity's
 * UI thread.
 */
package com.lanrevan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.lanrevan.sdk.log.LanreVanLog;

class LoadingDialogTask implements Runnable {
    private final CharSequence message;
    private final Activity activity;
    private final CharSequence title;

    LoadingDialogTask(CharSequence message, Activity activity, CharSequence title) {
        this.message = message;
        this.activity = activity;
        this.title = title;
    }

    @Override
    public void run() {
        LanreVanLog.info("show loading:" + message);
        View view;
        // Built once: later calls skip this block, so the first call's activity and title stay
        // attached to the dialog and later titles are ignored.
        if (UiUtils.loadingDialog == null) {
            UiUtils.loadingDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
            // The layout, view ids and animation are looked up by name through
            // UiUtils.getResourceId instead of through R constants.
            view = LayoutInflater.from(activity).inflate(UiUtils.getResourceId(activity, "layout", "lanrevan_view_loading"), null);
            UiUtils.statusText = view.findViewById(UiUtils.getResourceId(activity, "id", "tv_loading"));
            view.findViewById(UiUtils.getResourceId(activity, "id", "pb_loading")).startAnimation(AnimationUtils.loadAnimation(activity, UiUtils.getResourceId(activity, "anim", "lanrevan_loading")));
            UiUtils.statusText.setText(message);
            UiUtils.loadingDialog.setView(view);
            UiUtils.loadingDialog.setCancelable(false);
            UiUtils.loadingDialog.setCanceledOnTouchOutside(false);
            UiUtils.loadingDialog.setTitle(title);
        }
        // Runs on every call, so a reused dialog shows the new message.
        UiUtils.statusText.setText(message);
        UiUtils.loadingDialog.show();
    }
}
