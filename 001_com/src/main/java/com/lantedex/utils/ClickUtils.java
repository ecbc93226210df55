// Stand-in for com.lantedex.utils.ClickUtils of the UMT ad SDK core, missing from the first commit: click helpers: a click on an ad whose request was destroyed is intercepted.
package com.lantedex.utils;

import com.lantedex.uadx.bean.AdxConfig;

public class ClickUtils {
    public static boolean shouldIntercept(AdxConfig config) {
        return config == null || config.isDestroyed();
    }
}
