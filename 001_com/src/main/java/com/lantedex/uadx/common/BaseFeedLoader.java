// Stand-in for com.lantedex.uadx.common.BaseFeedLoader of the UMT ad SDK core, missing from the first commit: the base of a uadx feed loader: it runs the bidder and keeps the winner.
package com.lantedex.uadx.common;

import android.content.Context;

import com.lantedex.api.bean.UMTFeedAd;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.common.AdnCallback;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.uadx.bean.RequestConfig;
import com.lantedex.uadx.core.api.AdRequestManager;
import com.lantedex.uadx.report.ReportBuilder;
import com.lantedex.uadx.report.ReportManager;

import java.util.List;

public abstract class BaseFeedLoader {
    public RequestConfig requestConfig;
    private final AdRequestManager manager = new AdRequestManager();

    public abstract List<UMTFeedAd> getAds();

    public IAdnBridge findBridge() {
        return manager.bestAd != null ? manager.bestAd.bridge : manager.bidOnTimeout(true);
    }

    public void loadAds(Context context, AdnCallback callback) {
        manager.requestAds(context, requestConfig, callback);
    }

    public void reportNoAd(ErrorInfo error) {
        ReportManager.report(ReportBuilder.buildErrorReport(requestConfig, error));
    }
}
