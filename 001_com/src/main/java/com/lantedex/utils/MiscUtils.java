// Stand-in for com.lantedex.utils.MiscUtils of the UMT ad SDK core, missing from the first commit: the app's install time ("itm").
package com.lantedex.utils;

import android.content.Context;

public class MiscUtils {
    public static Object getItm() {
        try {
            Context c = BaseUtils.getContext();
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0L;
        }
    }
}
