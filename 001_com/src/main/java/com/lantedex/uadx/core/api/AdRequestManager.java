/*
 * Runs one ad request across a primary and a secondary group of ad networks and picks a single
 * winner. requestAds starts both requesters, and each group's callback adds to the shared
 * responseCount; a group with a zero count is counted at once. Candidates come in through offerAd,
 * which drops those with invalid material and keeps the better one in bestAd. When the count
 * reaches 2, or when bidOnTimeout is called first, the count is set to 3 so bidding runs once. bid
 * prepares the winner and destroys the other candidates.
 */
package com.lantedex.uadx.core.api;

import android.content.Context;
import android.os.SystemClock;

import com.lantedex.api.bean.AdnErrorInfo;
import com.lantedex.api.bean.ReportMaterialInfo;
import com.lantedex.base.ADN;
import com.lantedex.base.bean.AdnCache;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.nano.SlotProto;
import com.lantedex.common.AdnCallback;
import com.lantedex.common.AdnUtils;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.constant.ErrorConstant;
import com.lantedex.uadx.bean.AdnResponse;
import com.lantedex.uadx.bean.RequestConfig;
import com.lantedex.uadx.bean.TimeoutConfig;
import com.lantedex.uadx.core.AdnProxy;
import com.lantedex.uadx.core.PrimaryRequester;
import com.lantedex.uadx.core.SecondaryRequester;
import com.lantedex.uadx.material.UadxMaterialData;
import com.lantedex.uadx.report.ReportBuilder;
import com.lantedex.uadx.report.ReportManager;
import com.lantedex.uadx.response.SlotContentCache;
import com.lantedex.utils.log.ErrorLogger;
import com.lantedex.utils.schedule.ScheduleManager;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AdRequestManager {

    public final String tag = "";

    public final PrimaryRequester primaryRequester = new PrimaryRequester();
    public final SecondaryRequester secondaryRequester = new SecondaryRequester();

    /**
     * Progress of the request: 0 and 1 count group responses, 2 means ready to bid, and 3 means
     * bidding has started, which blocks any further bid.
     */
    public final AtomicInteger responseCount = new AtomicInteger(0);
    public RequestConfig requestConfig;

    public AdnCallback listener;
    public AdnResponse bestAd = null;
    /**
     * Candidates keyed by placementId joined with type; bid and checkMaterialValidity remove
     * entries by that same key.
     */
    public Map<String, AdnResponse> pendingAds = new ConcurrentHashMap<>();

    public final AdnCallback primaryCallback = new AdnCallback() {
        @Override
        public void onAdCacheSuccess(IAdnBridge bridge) {
            // Only the first primary response can short-circuit. If enough ads are already loaded,
            // the count jumps from 1 to 2, so bidding starts without waiting for the secondary
            // group. Example: targetCount 1 and loadedCount 1 give 0, then 1, then 2.
            // compareAndSet leaves the count alone if the secondary group already moved it.
            if (responseCount.getAndIncrement() == 0) {
                if (requestConfig.counter.loadedCount >= requestConfig.counter.targetCount) {
                    responseCount.compareAndSet(1, 2);
                }
            }
            tryBiddingWhenAllResponded();
        }

        @Override
        public void onNoAdError(IAdnBridge bridge, ErrorInfo errorInfo) {
            // A no-ad result still counts as this group's response, so a failing group does not
            // hold up bidding.
            responseCount.getAndAdd(1);
            tryBiddingWhenAllResponded();
        }

        @Override
        public void onTimeout() {
        }
    };

    public final AdnCallback secondaryCallback = new AdnCallback() {
        @Override
        public void onAdCacheSuccess(IAdnBridge bridge) {
            // Success and failure of the secondary group count alike: each adds one response.
            responseCount.getAndAdd(1);
            tryBiddingWhenAllResponded();
        }

        @Override
        public void onNoAdError(IAdnBridge bridge, ErrorInfo errorInfo) {
            responseCount.getAndAdd(1);
            tryBiddingWhenAllResponded();
        }

        @Override
        public void onTimeout() {
        }
    };

    // 模式为 2 时使用配置的超时时间（负值按 0 处理），其余情况沿用传入的超时时间
    public long adjustTimeout(long timeout) {
        TimeoutConfig config = requestConfig.timeoutConfig;
        int mode = config.mode;

        if (mode == 1) {
            return timeout;
        } else if (mode == 2) {
            long temp = config.timeoutMillis;
            // Example: mode 2 with timeoutMillis -50 returns 0; with 800 it returns 800.
            if (temp < 0) {
                temp = 0;
            }
            return temp;
        } else {
            return timeout;
        }
    }

    /**
     * With hasTimeout true this forces bidding before every group has answered. It returns the
     * winner's bridge to the caller instead of notifying listener. It returns null when there is
     * no timeout, bidding has already started (count 3), there is no candidate, or an error
     * occurs.
     */
    public synchronized IAdnBridge bidOnTimeout(boolean hasTimeout) {
        try {
            if (!hasTimeout || responseCount.get() >= 3) return null;

            ErrorLogger.info(tag, "total time out! start bidding!");
            // Setting 3 before bidding stops tryBiddingWhenAllResponded from running a second bid
            // on a late response.
            responseCount.set(3);

            AdnResponse bestAd = bid();
            if (bestAd == null) return null;

            requestConfig.report.bidTime = SystemClock.elapsedRealtime();
            return bestAd.bridge;
        } catch (Throwable e) {
            ErrorLogger.error(e);
            return null;
        }
    }

    /**
     * Synchronized with bidOnTimeout, so only one of them sees a count below 3 and runs bid.
     */
    public final synchronized void tryBiddingWhenAllResponded() {
        try {
            if (responseCount.get() == 2) {
                ErrorLogger.info(tag, "all adn has response，start bidding!");
                responseCount.set(3);
                // The feed loader reads allResponded to return its result without cancelling.
                requestConfig.allResponded = true;

                AdnResponse bestAd = bid();
                if (bestAd != null) {
                    requestConfig.report.bidTime = SystemClock.elapsedRealtime();
                    listener.onCallbackAdLoaded(bestAd.bridge);
                } else {
                    // With no winner, the listener gets a no-ad error with a null bridge.
                    listener.onCallbackNoAdError(null, new ErrorInfo(ErrorConstant.TOTAL_REQUEST_FILA));
                }
            }
        } catch (Throwable e) {
            ErrorLogger.error(e);
        }
    }

    /**
     * Stores the config and listener that every later callback uses, so it must run before the
     * other methods. A preloaded config starts no request, and this call does not begin bidding.
     */
    public void requestAds(Context context, RequestConfig requestConfig, AdnCallback listener) {
        this.requestConfig = requestConfig;
        this.listener = listener;

        if (!requestConfig.isPreloaded()) {
            ErrorLogger.info(tag, "start request adn!");
            requestPrimaryAdn(context, requestConfig, primaryCallback);
            requestSecondaryAdn(context, requestConfig, secondaryCallback);
        }
    }

    /**
     * Applies bidding results to the winner before it is handed out: the adjusted timeout, the bid
     * flag, and bidType 1 when the winner's type equals primaryType, otherwise 2. response.bridge
     * must be an ADN whose adnProxy is an AdnProxy, or the casts throw.
     */
    public final void prepareAdn(AdnResponse response) {
        // 设置超时时间
        requestConfig.report.adjustedTimeout = adjustTimeout(response.timeoutMillis);
        ADN adn = (ADN) response.bridge;
        adn.adBean.setTimeout(requestConfig.report.adjustedTimeout);

        ((AdnProxy) adn.adnProxy).adnInfo.bidFlag = "1";

        if (response.type.equals(requestConfig.primaryType)) {
            requestConfig.report.bidType = "1";
        } else {
            requestConfig.report.bidType = "2";
        }

        ((AdnProxy) adn.adnProxy).requestConfig = requestConfig;
    }

    /**
     * Returns the error recorded for the first matching cached material of this response. It
     * returns null when the material cache is empty, the material config is absent or its mode is
     * not 1, the ad has no material infos, or no material matches.
     */
    public final AdnErrorInfo checkMaterialValidity(AdnResponse response) {
        synchronized (this) {
            try {
                Map<String, UadxMaterialData> materials = SlotContentCache.materials;

                if (materials == null || materials.isEmpty()) {
                    return null;
                }

                SlotProto.Config config = AdnCache.instance.materialConfig;
                if (config == null || config.mode != 1) {
                    return null;
                }

                IAdnBridge bridge = response.bridge;
                ADN adn = (ADN) bridge;

                List<ReportMaterialInfo> infos = adn.materialInfos;

                if (infos == null || infos.isEmpty()) {
                    return null;
                }

                for (ReportMaterialInfo info : adn.materialInfos) {
                    // 仅对缓存中存在的素材做过期判断与失效处理
                    if (!SlotContentCache.materials.containsKey(info.getMaterialId())) {
                        continue;
                    }
                    UadxMaterialData materialData = SlotContentCache.materials.get(info.getMaterialId());
                    if (materialData != null) {
                        // A cached material younger than expireSeconds makes the ad invalid and
                        // passes its rule ids to the info; an older one is skipped. Example:
                        // expireSeconds 60 gives 60000 ms, so an entry created 30000 ms ago
                        // rejects the ad and one created 90000 ms ago does not.
                        long time = AdnCache.instance.materialConfig.expireSeconds * 1000L;
                        long duration = System.currentTimeMillis() - materialData.createdTime;
                        if (duration <= time) {
                            info.setMaterialRuleIds(materialData.ruleIds);
                        } else {
                            continue;
                        }
                    }
                    ErrorConstant cons = ErrorConstant.ADN_MATERIAL_INVALID;
                    AdnErrorInfo errorInfo = new AdnErrorInfo(adn.adBean.getAdId(),
                            ((AdnProxy) adn.adnProxy).adnInfo.slot.slotBean.adnId, cons.getCodeString(), cons.getMsg(),
                            ((AdnProxy) adn.adnProxy).adnInfo.adnBean.adnSlot.id);

                    // 添加错误上报信息
                    requestConfig.report.errorInfos.add(errorInfo);
                    // 销毁 bridge
                    AdnUtils.destroy(bridge);
                    bridge.destroy();

                    // 待定广告移除当前广告
                    pendingAds.remove(response.placementId + response.type);

                    // 上报素材校验错误信息
                    ReportManager.report(ReportBuilder.buildReport(requestConfig, ((AdnProxy) adn.adnProxy).adnInfo, new ErrorInfo(cons), adn.materialInfos, adn.trackMaterial));
                    // Stops at the first invalid material; offerAd then ignores this response.
                    return errorInfo;
                }
            } catch (Exception e) {
                ErrorLogger.error(e);
            }
            return null;
        }
    }

    public final AdnResponse bid() {
        try {
            ErrorLogger.info(tag, "start bid!");
            requestConfig.report.bidding = false;
            // Returns null when no candidate was ever stored in bestAd.
            if (this.bestAd != null) {
                AdnResponse bid = this.bestAd;
                prepareAdn(bid);
                // The winner is taken out of pendingAds first, so neither destroyOthers nor the
                // scheduled cleanup destroys it.
                this.pendingAds.remove(bid.placementId + bid.type);

                Collection<AdnResponse> responses = this.pendingAds.values();
                AdnUtils.destroyOthers(bid, responses);

                destroyPendingAds();

                return bid;
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
        return null;
    }

    public void requestPrimaryAdn(Context context, RequestConfig requestConfig, AdnCallback listener) {
        // A group with no slots counts as answered at once, so bidding waits only for the groups
        // that actually send requests.
        if (requestConfig.counter.primaryCount > 0) {
            primaryRequester.request(context, requestConfig, listener, this);
        } else {
            responseCount.getAndAdd(1);
        }
    }

    public final void destroyPendingAds() {
        // 交给调度器销毁剩余的待定广告
        ScheduleManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Collection<AdnResponse> pendingAds = AdRequestManager.this.pendingAds.values();
                    for (AdnResponse response : pendingAds) {
                        // destroyAdn catches each failure, so one failing bridge does not stop the
                        // rest from being destroyed.
                        destroyAdn(response);
                    }
                    AdRequestManager.this.pendingAds.clear();
                } catch (Throwable e) {
                    ErrorLogger.error(e);
                }
            }
        });
    }

    public void requestSecondaryAdn(Context context, RequestConfig requestConfig, AdnCallback listener) {
        if (requestConfig.counter.secondaryCount > 0) {
            secondaryRequester.request(context, requestConfig, listener, this);
        } else {
            responseCount.getAndAdd(1);
        }
    }

    /**
     * Synchronized, so bestAd changes under the same lock as bidding. A response with invalid
     * material is dropped. Otherwise AdnResponse.isBetter decides whether it replaces the current
     * best; the first valid offer is compared against a null bestAd.
     */
    public synchronized void offerAd(AdnResponse sc) {
        if (sc == null) return;
        if (checkMaterialValidity(sc) != null) return;
        boolean result = AdnResponse.isBetter(bestAd, sc);
        if (result) {
            bestAd = sc;
        }
    }

    public final void destroyAdn(AdnResponse response) {
        if (response != null && response.bridge != null) {
            try {
                response.bridge.destroy();
            } catch (Throwable e) {
                ErrorLogger.error(e);
            }
        }
    }
}
