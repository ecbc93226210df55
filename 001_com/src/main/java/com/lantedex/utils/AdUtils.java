// Stand-in for com.lantedex.utils.AdUtils of the UMT ad SDK core, missing from the first commit: ad request helpers.
package com.lantedex.utils;

import com.lantedex.base.bean.ResultBean;

public class AdUtils {
    public static boolean isBiddingAd(ResultBean bean) {
        return bean != null && bean.loadResult.realTimeBid;
    }
}
