// Stand-in for the "AM" ad network SDK's logger, com.obtara.sdk.permission.info.Logger (to android.util.Log).
package com.obtara.sdk.permission.info;

import android.util.Log;

public class Logger {
    public static void log(String message) {
        Log.d("AMSdk", message);
    }
}
