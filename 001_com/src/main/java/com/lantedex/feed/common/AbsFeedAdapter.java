// Stand-in for com.lantedex.feed.common.AbsFeedAdapter of the UMT ad SDK core, missing from the first commit: the base of a network's feed adapter: its ads come back as one list.
package com.lantedex.feed.common;

import com.lantedex.base.adapter.FeedAdapterBase;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.utils.BaseUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsFeedAdapter extends FeedAdapterBase {
    public boolean isInternalCreate;
    /** The ads of the last successful load. */
    public final List<Object> loadedAds = new ArrayList<>();

    @Override
    public abstract void destroy();

    public void callLoadAdSucc(List ads) {
        loadedAds.clear();
        if (ads != null) loadedAds.addAll(ads);
        if (adnProxy != null) adnProxy.onAdCacheSucc(this);
    }

    public void callLoadFail(String code, String msg) {
        if (adnProxy != null) adnProxy.onLoadFail(this, new ErrorInfo(code, msg));
    }

    public int dp2px(int dp) {
        return Math.round(dp * BaseUtils.getContext().getResources().getDisplayMetrics().density);
    }
}
