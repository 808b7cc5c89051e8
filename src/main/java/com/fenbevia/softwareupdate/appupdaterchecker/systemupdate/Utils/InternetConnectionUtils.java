/*
 * Reports whether the device can reach a network. The result is true only when the active network
 * is connected or connecting and the Wi-Fi or the mobile network is also connected or connecting.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnectionUtils {

    public static boolean checkConnection(Context context) {

        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();

        // With no active network, getActiveNetworkInfo returns null and the result stays false.
        if (activeNetInfo != null
                && activeNetInfo.isConnectedOrConnecting()) {

            android.net.NetworkInfo wifi = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            android.net.NetworkInfo mobile = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // An active network of another type, such as Ethernet, gives false unless Wi-Fi or
            // mobile is also up.
            if ((mobile != null && mobile.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting())) {
                connected = true;

            }

        }
        return connected;
    }
}
