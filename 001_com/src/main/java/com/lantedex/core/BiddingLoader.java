/*
 * Runs a bidding group as concurrent loads. load stores the config, control, load context and
 * listener, then startLoad starts the countdown and gives every request one shared start time and
 * its own BaseController over the shared control. All requests report to countDownListener, which
 * counts completions and answers the caller when the count reaches the group's request count. The
 * answer is the last cached adapter if any request succeeded, otherwise the error; onTimeout
 * answers with what exists by then.
 */
package com.lantedex.core;

import android.content.Context;
import android.os.SystemClock;

import com.lantedex.base.ADN;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.LoadContext;
import com.lantedex.base.bean.ResultBean;
import com.lantedex.common.LoadListener;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.common.request.AdnRequest;
import com.lantedex.common.request.BiddingGroup;
import com.lantedex.constant.ErrorConstant;
import com.lantedex.core.api.ControlImpl;
import com.lantedex.utils.BaseUtils;
import com.lantedex.utils.log.ErrorLogger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * BiddingController所有的请求使用一个ControlImpl
 */

public class BiddingLoader {
    public final String tag = "b";
    public ResultBean config;
    public ControlImpl control;
    public LoadContext request;
    public LoadListener callback;
    /**
     * This is incremented once per success or failure. Only the completion that makes it equal
     * requestCount reports, so any later ones are ignored.
     */
    public final AtomicInteger completedCount = new AtomicInteger();
    /**
     * This holds the most recently cached adapter, not a ranked winner.
     */
    public volatile IAdnBridge bestBridge;

    public void load(Context context, ResultBean config, LoadContext request, LoadListener callback, ControlImpl control) {
        this.config = config;
        this.request = request;
        this.control = control;
        this.callback = callback;
        this.startLoad(context);
    }

    public LoadListener countDownListener = new LoadListener() {
        @Override public void onAdCacheSuccess(IAdnBridge adapter) {
            bestBridge = adapter;
            // 记录所有bidding请求中的最大值
            final BiddingGroup requestConfig = config.biddingGroup;
            // The adapter must be an ADN, or the cast fails. maxAdTime keeps the largest ad time
            // seen across all successes.
            requestConfig.maxAdTime = Math.max(requestConfig.maxAdTime, ((ADN)adapter).adBean.getAdTime());

            // For example, with requestCount 3, a success arriving as the third completion
            // delivers this adapter directly.
            if (completedCount.incrementAndGet() == config.biddingGroup.requestCount) {
                countDownListener.cancle();
                callback.onCallbackAdLoaded(adapter);
            }
        }

        @Override public void onNoAdError(final IAdnBridge adapter, final ErrorInfo error) {
            if (completedCount.incrementAndGet() == config.biddingGroup.requestCount) {
                countDownListener.cancle();
                // For example, success A followed by two failures: the third completion delivers A
                // rather than the error.
                if(bestBridge!=null){
                    callback.onCallbackAdLoaded(bestBridge);
                }else {
                    // If nothing succeeded, the final failure's error is delivered through
                    // BaseUtils.postDelayed with a delay of 5.
                    BaseUtils.postDelayed(new Runnable() {
                        @Override public void run() {
                            callback.onCallbackNoAdError(adapter, error);
                        }
                    },5);
                }
            }
        }

        @Override public void onTimeout() {
            ErrorLogger.info(tag, "bidding time out!");
            // The timeout does not change completedCount.
            if(bestBridge!=null){
                callback.onCallbackAdLoaded(bestBridge);
            }else {
                callback.onCallbackNoAdError(null, new ErrorInfo(ErrorConstant.ADN_FLOOR_TIMEOUT));
            }
        }
    };

    /**
     * bidding 请求开始, 封装并发请求
     */
    public final void startLoad(Context context) {
        if(config.isCancelled()) return ;
        BiddingGroup.RequestList batchInfo = config.biddingGroup.requests;

        // 设置超时时间
        countDownListener.startCountDown(config.slotStrategy.biddingConfig.timeoutConfig.duration);
        // 发起请求
        long requestTime = SystemClock.elapsedRealtime();
        // Every request gets the same start time, taken once before the loop.
        for (AdnRequest requestRunnable : batchInfo.list) {
            // 设置bidding request start_time
            requestRunnable.stats.requestStartTime = requestTime;
            // A new controller per request keeps the finished and cacheSucceeded flags separate
            // for each bid.
            BaseController controller = new BaseController(config,control);
            controller.loadAd(context, requestRunnable, request, countDownListener);
        }
    }
}
