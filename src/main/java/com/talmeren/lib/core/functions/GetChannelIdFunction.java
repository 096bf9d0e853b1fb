/*
 * Reads the PP_CHANNEL_ID meta-data entry declared for the application and returns it trimmed. It
 * returns null when there is no context or no such entry, and also when the lookup throws, in
 * which case the exception is logged.
 */
package com.talmeren.lib.core.functions;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;

public class GetChannelIdFunction {
    public static String apply() {
        String channelId = null;
        Context context = Cocos2dxActivityWrapper.getContext();
        try {
            if(context != null){
                // GET_META_DATA is needed for ai.metaData to be filled in.
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                channelId = bundle.getString("PP_CHANNEL_ID");
                if(channelId != null){
                    channelId = channelId.trim();
                }
            }
        } catch (Exception e) {
            Log.e("GetChannelIdFunction", e.getMessage(), e);
        }
        return channelId;
    }
}
