/*
 * Answers connectivity questions from ConnectivityManager: whether the active network is
 * connected, whether it is a connected mobile network, and whether any Wi-Fi network is connected.
 * isAnyConnected combines the last two.
 */
package com.lanrevan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetwork(context);
        return (null != networkInfo) && (networkInfo.isConnected());
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        if (networkInfos != null) {
            for (NetworkInfo info: networkInfos) {
                // Matches the type name exactly and case-sensitively against "WIFI", and checks
                // every network, not just the active one.
                if (info.getTypeName().equals("WIFI") && info.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetwork(context);
        // Only the active network counts, so a connected mobile network behind an active Wi-Fi
        // network returns false here.
        return (networkInfo != null)
                && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                && (networkInfo.isConnected());
    }

    public static NetworkInfo getActiveNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isAnyConnected(Context context) {
        // Mobile is judged on the active network only and Wi-Fi across all networks; either one
        // suffices.
        return (isMobileConnected(context)) || (isWifiConnected(context));
    }
}
