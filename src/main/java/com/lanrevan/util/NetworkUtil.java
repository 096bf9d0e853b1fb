package com.lanrevan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static boolean isNetworkAvailable(Context paramContext) {
        NetworkInfo localNetworkInfo = getActiveNetwork(paramContext);
        return (null != localNetworkInfo) && (localNetworkInfo.isConnected());
    }

    public static boolean isWifiConnected(Context paramContext) {
        ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext.getSystemService("connectivity");
        if (localConnectivityManager == null)
            return false;
        NetworkInfo[] localNetworkInfos = localConnectivityManager.getAllNetworkInfo();
        if (localNetworkInfos != null) {
            for (NetworkInfo info: localNetworkInfos) {
                if (info.getTypeName().equals("WIFI") && info.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo localNetworkInfo = getActiveNetwork(context);
        return (localNetworkInfo != null)
                && (localNetworkInfo.getType() == 0)
                && (localNetworkInfo.isConnected());
    }

    public static NetworkInfo getActiveNetwork(Context paramContext) {
        return ((ConnectivityManager) paramContext.getSystemService("connectivity")).getActiveNetworkInfo();
    }

    public static boolean isAnyConnected(Context context) {
        return (isMobileConnected(context)) || (isWifiConnected(context));
    }
}
