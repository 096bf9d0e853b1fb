package com.lanrevan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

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
        if (UiUtils.loadingDialog == null) {
            UiUtils.loadingDialog = new AlertDialog.Builder(activity,5).create();
            view = LayoutInflater.from(activity).inflate(UiUtils.getResourceId((Context) activity, "layout", "lanrevan_view_loading"), null);
            UiUtils.statusText = (TextView) view.findViewById(UiUtils.getResourceId((Context) activity, "id", "tv_loading"));
            ((ProgressBar) view.findViewById(UiUtils.getResourceId((Context) activity, "id", "pb_loading"))).startAnimation(AnimationUtils.loadAnimation(activity, UiUtils.getResourceId((Context) activity, "anim", "lanrevan_loading")));
            UiUtils.statusText.setText(message);
            UiUtils.loadingDialog.setView(view);
            UiUtils.loadingDialog.setCancelable(false);
            UiUtils.loadingDialog.setCanceledOnTouchOutside(false);
            UiUtils.loadingDialog.setTitle(title);
        }
        UiUtils.statusText.setText(message);
        UiUtils.loadingDialog.show();
    }
}
