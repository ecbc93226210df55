// Stand-in for the ToBid mediation SDK's screen helpers, com.velrilio.sdk.common.util.UIUtils.
package com.velrilio.sdk.common.util;

import android.content.Context;

public class UIUtils {
    public static int getRealWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getRealHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int px2dip(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
