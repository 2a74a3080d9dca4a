/*
 * Answers whether the device's single active network is connected and of a given type, through one
 * shared check.
 */
package com.galvedex.mountainwatch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network from ConnectivityManager.
 */
public class NetworkUtil {
    /**
     * False while wifi is up but another network is the active one.
     */
    public static boolean isConnectedWifi(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * A connected mobile network, 3G or LTE alike.
     */
    public static boolean isConnected3G(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one still connecting, gives false for every type.
        return info != null && info.isConnected() && info.getType() == type;
    }
}
