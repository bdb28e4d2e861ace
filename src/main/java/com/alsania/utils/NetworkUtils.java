/*
 * Reports the active network as a small integer code for Wi-Fi, mobile or none, and
 * getNetworkQuality maps those codes to a ranking where higher means better.
 */
package com.alsania.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * @return 1: wifi, 0: 移动网络, -1: 无网络或其他类型
     */
    public static int getNetworkType(Context context) {
        int ret = -1;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // With no active network, or one that is not connected, the result stays -1.
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                ret = 1;
            } else {
                // Connected networks of any other type, such as Ethernet, also return -1.
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    ret = 0;
                }
            }
        }
        return ret;
    }

    /**
     * @return 2: wifi, 1: 移动网络, -1: 无网络或其他类型
     */
    public static int getNetworkQuality(Context context) {
        int ret = -1;
        // Maps Wi-Fi from 1 to 2 and mobile from 0 to 1, and passes through -1 for everything
        // else.
        int type = getNetworkType(context);
        if (type == 1) {
            ret = 2;
        } else if (type == 0) {
            ret = 1;
        }
        return ret;
    }
}
