/*
 * Runs one ad-network load for a single request. It validates the request's network name and slot
 * id, then resolves, creates and verifies an init manager, checks the render type, and picks an
 * adapter path. For forward slots, that path is the mapped path, used only after the source
 * adapter class is confirmed to exist. It then hands off to AdnInitManager with an
 * AdnLoadCallback. Every failure is reported through the AdxCallback from createCallback, which
 * wraps the caller's AdnCallback. Its `cached` and `finished` flags decide which later results
 * still reach the caller, and ads that succeed go into `adCache` only while traffic is enabled.
 */
package com.lantedex.uadx.core;

import android.content.Context;
import android.text.TextUtils;

import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.UMTCustomInitManager;
import com.lantedex.api.bean.AdnErrorInfo;
import com.lantedex.api.custom.UMTAdnServerConfig;
import com.lantedex.base.AdapterFactory;
import com.lantedex.base.adapter.AdnAdapter;
import com.lantedex.base.adapter.AdnInitManager;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.nano.AdnInfo;
import com.lantedex.base.nano.AdnAdSlot;
import com.lantedex.base.nano.SlotProto;
import com.lantedex.common.AdnBridgeUtils;
import com.lantedex.common.AdnCallback;
import com.lantedex.common.interfaces.AdnListener;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.constant.ErrorConstant;
import com.lantedex.uadx.bean.AdxAdData;
import com.lantedex.uadx.bean.AdxConfig;
import com.lantedex.uadx.bean.AdxRequest;
import com.lantedex.uadx.common.AdxCallback;
import com.lantedex.uadx.core.api.AdRequestManager;
import com.lantedex.uadx.report.AdxReportFactory;
import com.lantedex.uadx.report.AdxReporter;
import com.lantedex.utils.log.ErrorLogger;

import java.lang.ref.WeakReference;

public class AdxBaseController {

    public static final String TAG = "uAdxBaseController";

    /**
     * Receives ads that loaded successfully: each one is put into `pendingAds` under a key built
     * from requestId + adnId, then passed to offerAd.
     */
    public final AdRequestManager adCache;
    public AdxConfig adConfig;

    /**
     * Set only by the ad-type-2 success callback; once true, that variant stops forwarding render
     * failures to the caller.
     */
    public boolean cached;// 数据已进入缓存，不可再return
    /**
     * Set by the no-ad and render-fail callbacks whether or not they forwarded anything, so only
     * the first terminal error and no later success reach the caller; onLoadError neither reads
     * nor sets it.
     */
    public boolean finished;// 流程结束

    public AdxBaseController(AdxConfig adConfig, AdRequestManager adCache) {
        this.adConfig = adConfig;
        this.adCache = adCache;
    }

    /**
     * Returns without calling any callback when the config is destroyed. Otherwise each failed
     * check calls onLoadError once and returns, and any exception thrown on the way is turned into
     * UNKNOWN_ERROR carrying its message.
     */
    public void load(final Context context, final AdxRequest targetAdnItem, AdnCallback callback) {
        if (adConfig.isDestroyed()) {
            return;
        }

        // Built before any check so that every exit path, including the outer catch, can report
        // through the same callback.
        final AdxCallback adxCallback = createCallback(context, targetAdnItem, callback);
        AdnRequestContext adnRequestContext = new AdnRequestContext(adConfig, targetAdnItem, adxCallback);
        try {
            // 系统保护
            if (TextUtils.isEmpty(targetAdnItem.adnInfo.priceInfo.adnName)|| TextUtils.isEmpty(targetAdnItem.adnSlotInfo.adSlot.adnSlotId)) {
                // A null adnInfo, priceInfo, adnSlotInfo or adSlot throws here instead, and the
                // outer catch reports it as UNKNOWN_ERROR.
                adxCallback.onLoadError(targetAdnItem, new ErrorInfo(ErrorConstant.ADN_CONFIG_ERROR));
                return;
            }
            // 获取 AdnInit 类名
            String initAdapterPath = AdapterFactory.resolveInitClassName(adnRequestContext);
            if (TextUtils.isEmpty(initAdapterPath)) {
                adxCallback.onLoadError(targetAdnItem, new ErrorInfo(ErrorConstant.ADN_INIT_ADAPTER_PATH_ERROR));
                return;
            }
            // 创建 InitManager
            UMTCustomInitManager initManager = AdapterFactory.createInitManager(adnRequestContext, initAdapterPath);
            if (initManager == null) {
                adxCallback.onLoadError(targetAdnItem, new ErrorInfo(ErrorConstant.ADN_INIT_ADAPTER_NOT_FOUND_ERROR));
                return;
            }
            // 对 AdnInit 类进行校验
            if (!AdapterFactory.verifyInitClass(adnRequestContext, initManager)){
                adxCallback.onLoadError(targetAdnItem, new ErrorInfo(ErrorConstant.PREDIRECT_FAIL_NO_ADN));
                return;
            }
            // 记录 adn sdk 与 adapter 版本
            try {
                // Wrapped in its own try so that a failing version getter in an adapter is only
                // logged and does not stop the load.
                targetAdnItem.trackInfo.adnSdkVersion = initManager.getAdnSDKVersion();
                targetAdnItem.trackInfo.adapterVersion = initManager.getAdapterVersion();
            } catch (Throwable throwable) {
                ErrorLogger.log(throwable);
            }
            // A null result means the render type is acceptable.
            ErrorInfo checkRenderType = checkRenderType(adnRequestContext.isForwardSlot(), targetAdnItem);
            if (checkRenderType != null) {
                adxCallback.onLoadError(targetAdnItem,checkRenderType);
                return;
            }

            String adapterPath = "";
            if (adnRequestContext.isForwardSlot()) {
                String sourceAdapterPath = adnRequestContext.getAdapterPath();
                if (TextUtils.isEmpty(sourceAdapterPath)) {
                    adxCallback.onLoadError(targetAdnItem, new ErrorInfo(ErrorConstant.ADN_TYPE_SOURCE_ADAPTER_PATH_ERROR));
                    return;
                }
                // This instance is used only to prove that the source adapter class can be built;
                // loading uses the adapter from the mapped path.
                AdnAdapter sourceAdnAdapter = AdapterFactory.createAdapterByName(sourceAdapterPath);
                if (sourceAdnAdapter == null) {
                    adxCallback.onLoadError(targetAdnItem, new ErrorInfo(ErrorConstant.SOURCE_ADAPTER_NOT_FOUND));
                    return;
                }
                adapterPath = adnRequestContext.getMappedAdapterPath();
                if (TextUtils.isEmpty(adapterPath)) {
                    adxCallback.onLoadError(targetAdnItem, new ErrorInfo(ErrorConstant.ADAPTER_MAPPING_NOT_FOUND_ERROR));
                    return;
                }
            } else {
                adapterPath = adnRequestContext.getAdapterPath();
                if (TextUtils.isEmpty(adapterPath)) {
                    adxCallback.onLoadError(targetAdnItem, new ErrorInfo(ErrorConstant.ADN_TYPE_ADAPTER_PATH_ERROR));
                    return;
                }
            }

            // 构建 adapter
            final AdnAdapter adnAdapter = AdapterFactory.createAdapterByName(adapterPath);
            if (adnAdapter == null) {
                adxCallback.onLoadError(targetAdnItem, new ErrorInfo(ErrorConstant.ADAPTER_NOT_FOUND));
                return;
            }

            // 开始执行
            startAdapterLoad(context, adnRequestContext, adnAdapter, new UMTAdnServerConfig(targetAdnItem), adConfig.umtAdConfig, targetAdnItem);
        } catch (Throwable throwable) {
            adxCallback.onLoadError(targetAdnItem, new ErrorInfo(ErrorConstant.UNKNOWN_ERROR, throwable.getMessage()));
        }
    }

    /**
     * The context is held weakly so the pending init callback does not keep it alive;
     * AdnLoadRunnable falls back to an application context if it has been collected.
     */
    public final void startAdapterLoad(final Context context, AdnListener listener, final AdnAdapter nativeAdn, final UMTAdnServerConfig adnServerConfig, final UMTAdConfig umtAdConfig, final AdxRequest targetAdnItem) {
        WeakReference<Context> contextWR = new WeakReference<>(context);
        AdnInitManager.initAdn(listener, new
                AdnLoadCallback(this, targetAdnItem, umtAdConfig, contextWR, nativeAdn, adnServerConfig, listener));
    }

    /**
     * 销毁 bridge 实例
     */
    public final void destroyBridge(final IAdnBridge iAdnBridge) {
        // Tolerates null, and exceptions from destroy are only logged, so callers always go on to
        // their flag updates and forwarding.
        try {
            if (null != iAdnBridge) {
                iAdnBridge.destroy();
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Chooses between two callback variants by the slot's ad type. In both, success stores or
     * destroys the bridge, and no-ad or render failure destroys the bridge, records the error and
     * forwards it only if nothing terminal was forwarded before. The type-2 variant also marks
     * `cached` on success and drops render failures after that.
     */
    public AdxCallback createCallback(final Context context, final AdxRequest targetAdnItem, final AdnCallback callback) {
        if (adConfig.slotConfig.adType == 2) {
            return new AdxCallback() {
                /**
                 * 广告缓存成功
                 */
                @Override
                public void onAdCacheSuccess(IAdnBridge iAdnBridge) {
                    ErrorLogger.info(TAG, "onAdCacheSuccess:");
                    // Set before the ad is stored, so a render failure arriving later is not
                    // passed on to the caller.
                    cached = true;
                    AdxAdData adxAdData = AdxAdData.create(adConfig, iAdnBridge);
                    // 存入广告缓存
                    if (adConfig.loadState.trafficEnabled) {
                        adCache.pendingAds.put(adxAdData.requestId + adxAdData.adnId, adxAdData);
                        adCache.offerAd(adxAdData);
                    } else {// 断流量上报
                        AdnBridgeUtils.reportTrafficCut(iAdnBridge);
                        destroyBridge(iAdnBridge);
                    }
                    // Success is forwarded unless a no-ad or render failure has already ended the
                    // flow.
                    if (!finished) {
                        callback.onAdCacheSuccess(iAdnBridge);
                    }
                }

                /**
                 * 加载失败
                 */
                @Override
                public void onLoadError(AdxRequest request, ErrorInfo e) {
                    recordError(targetAdnItem, e);
                    AdxReporter.report(AdxReportFactory.buildLoadFailEvent(adConfig, request, e));

                    // A load failure has no bridge, so it reaches the caller as no-ad with a null
                    // bridge; it is reported and recorded on every call and does not mark the flow
                    // finished.
                    callback.onNoAdError(null, e);
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onAdCacheStart(IAdnBridge i) {
                }

                /**
                 * 无广告
                 */
                @Override
                public void onNoAdError(final IAdnBridge adnBridge, ErrorInfo errorInfo) {
                    ErrorLogger.info(TAG, "onNoAdError:" + errorInfo.toString());
                    // The bridge is destroyed even when the error is not forwarded, so a late
                    // failure still releases its resources.
                    destroyBridge(adnBridge);
                    if (!finished) {
                        recordError(targetAdnItem, errorInfo);
                        callback.onNoAdError(adnBridge, errorInfo);
                    }
                    finished = true;
                }

                /**
                 * 渲染失败
                 */
                @Override
                public void onAdRenderFail(final IAdnBridge adnBridge, ErrorInfo errorInfo) {
                    ErrorLogger.info(TAG, "onAdRenderFail:");
                    destroyBridge(adnBridge);
                    // After a successful cache the caller has already heard success, so the
                    // failure only destroys the bridge and ends the flow.
                    if (!cached && !finished) {
                        recordError(targetAdnItem, errorInfo);
                        callback.onNoAdError(adnBridge, errorInfo);
                    }
                    finished = true;
                }
            };
        } else {
            // For every ad type other than 2, `cached` is never set, so a render failure is
            // forwarded whenever the flow is not yet finished, even after a success.
            return new AdxCallback() {
                @Override
                public void onAdCacheStart(IAdnBridge i) {
                }

                /**
                 * 加入缓存
                 */
                @Override
                public void onAdCacheSuccess(IAdnBridge iAdnBridge) {
                    ErrorLogger.info(TAG, "onAdCacheSuccess:");
                    AdxAdData adxAdData = AdxAdData.create(adConfig, iAdnBridge);
                    // 存入广告缓存
                    if (adConfig.loadState.trafficEnabled) {
                        adCache.pendingAds.put(adxAdData.requestId + adxAdData.adnId, adxAdData);
                        adCache.offerAd(adxAdData);
                    } else {// 断流量上报
                        AdnBridgeUtils.reportTrafficCut(iAdnBridge);
                        destroyBridge(iAdnBridge);
                    }
                    if (!finished) {
                        callback.onAdCacheSuccess(iAdnBridge);
                    }
                }

                /**
                 * 无广告
                 */
                @Override
                public void onNoAdError(final IAdnBridge adnBridge, ErrorInfo errorInfo) {
                    ErrorLogger.info(TAG, "onNoAdError:" + errorInfo.toString());
                    destroyBridge(adnBridge);
                    if (!finished) {
                        recordError(targetAdnItem, errorInfo);
                        callback.onNoAdError(adnBridge, errorInfo);
                    }
                    finished = true;
                }

                /**
                 * 渲染失败
                 */
                @Override
                public void onAdRenderFail(final IAdnBridge adnBridge, ErrorInfo errorInfo) {
                    ErrorLogger.info(TAG, "onAdRenderFail:" + errorInfo.toString());
                    destroyBridge(adnBridge);
                    if (!finished) {
                        recordError(targetAdnItem, errorInfo);
                        callback.onNoAdError(adnBridge, errorInfo);
                    }
                    finished = true;
                }

                /**
                 * 加载失败
                 */
                @Override
                public void onLoadError(AdxRequest request, ErrorInfo e) {
                    recordError(targetAdnItem, e);
                    AdxReporter.report(AdxReportFactory.buildLoadFailEvent(adConfig, request, e));

                    callback.onNoAdError(null, e);
                }

                @Override
                public void onFinish() {
                }
            };
        }
    }

    /**
     * Appends one entry per call to `loadState.errorInfoList`. When adnInfo is null, adnId stays
     * "" and price stays 0. Any exception, such as a null slot info, is only logged, so error
     * reporting itself never throws.
     */
    public void recordError(AdxRequest targetAdnItem, ErrorInfo e) {
        try {
            String adnId = "";
            long price = 0;
            AdnInfo adnInfo = targetAdnItem.adnInfo;
            if (null != adnInfo) {
                SlotProto.AdnPriceInfo priceInfo = adnInfo.priceInfo;
                adnId = priceInfo.adnId;
                price = priceInfo.price;
            }
            AdnErrorInfo errorInfo = new AdnErrorInfo(adnId, targetAdnItem.adnSlotInfo.adSlot.adnSlotId, e.code, e.message, price);
            adConfig.loadState.errorInfoList.add(errorInfo);
        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);
        }
    }

    /**
     * 校验投放的渲染类型是否匹配
     */
    public final ErrorInfo checkRenderType(boolean updatedForwardSlot, AdxRequest adnRequestItem) {
        // Returns an error only for a definite mismatch; null means accepted, including when
        // reading the slot throws.
        try {
            AdnAdSlot adnAdSlot = adnRequestItem.adnSlotInfo.adSlot;
            // 渲染类型
            if (adnAdSlot.renderType > 3) {// 渲染类型错误
                return new ErrorInfo(ErrorConstant.ADN_RENDER_TYPE_ERROR);
            }

            int slotRenderType;
            if (updatedForwardSlot) {
                // Forward slots are checked against the network slot's own ad type, and other
                // slots against the mediation slot's configured ad type.
                slotRenderType = adnAdSlot.adType;
            } else {
                slotRenderType = adConfig.slotConfig.adType;
            }

            // 这些广告类型只允许渲染类型 1
            if ((slotRenderType == 1
                    || slotRenderType == 5
                    || slotRenderType == 3
                    || slotRenderType == 4)
                    && adnAdSlot.renderType != 1) {
                // Example: ad type 5 with render type 2 fails here. Ad type 2 with render type 2
                // passes, and render type 4 has already failed the check above for any ad type.
                return new ErrorInfo(ErrorConstant.ADN_RENDER_TYPE_ERROR);
            }
        } catch (Exception e) {
            // An exception is logged and treated as a pass, so the load continues.
            ErrorLogger.log(e);
        }
        return null;
    }
}
