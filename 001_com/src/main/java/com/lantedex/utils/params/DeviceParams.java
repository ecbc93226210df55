// Stand-in for com.lantedex.utils.params.DeviceParams of the UMT ad SDK core, missing from the first commit: device values: network type and phone model.
package com.lantedex.utils.params;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.lantedex.utils.BaseUtils;

public class DeviceParams {
    public static Object getConnectType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) BaseUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) return "none";
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static Object getPhoneType() {
        return Build.MODEL;
    }
}
