/*
 * Drives the load of one ADN request. loadAd validates the config, finds and checks the init
 * manager, checks the render type and resolves the load adapter class. It then registers the
 * adapter in control.requestAdnAdapter and starts initialization through loadAdapter. Each earlier
 * failure goes through the AdnCallback from createLoadListener, which destroys the registered
 * adapter, records the error and tells the caller's LoadListener. That callback also moves cached
 * ads into the real-time-bid map or the shared pool, and its finished and cacheSucceeded flags
 * stop repeated outcomes from reaching the listener.
 */
package com.lantedex.core;

import android.content.Context;
import android.text.TextUtils;

import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.UMTCustomInitManager;
import com.lantedex.api.bean.AdnErrorInfo;
import com.lantedex.api.custom.UMTAdnServerConfig;
import com.lantedex.base.AdapterFactory;
import com.lantedex.base.adapter.AdnBaseAdapter;
import com.lantedex.base.adapter.AdnInitManager;
import com.lantedex.base.adapter.AdnLoadAdapter;
import com.lantedex.base.adapter.FeedAdapterBase;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.LoadContext;
import com.lantedex.base.bean.ResultBean;
import com.lantedex.base.bean.nano.AdnInfo;
import com.lantedex.base.nano.AdnProto;
import com.lantedex.base.nano.SlotProto;
import com.lantedex.common.AdnCallback;
import com.lantedex.common.BridgeRegistry;
import com.lantedex.common.LoadInfo;
import com.lantedex.common.LoadListener;
import com.lantedex.common.cache.AdCache;
import com.lantedex.common.cache.AdCachePool;
import com.lantedex.common.interfaces.AdapterListener;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.common.request.AdnRequest;
import com.lantedex.constant.ErrorConstant;
import com.lantedex.core.api.ControlImpl;
import com.lantedex.utils.log.ErrorLogger;
import com.lantedex.utils.report.ReportFactory;
import com.lantedex.utils.report.ReportSender;

import java.lang.ref.WeakReference;

/**
 * 控制器
 */

public class BaseController {
    public static final String TAG = "BaseController";

    /**
     * This is the slot result being loaded for. Its slotConfig.adType picks the callback variant,
     * and its loadResult collects ADN errors.
     */
    public ResultBean adConfig;
    /**
     * Only the adType 2 callback sets this, when an ad is cached. After that, its onAdRenderFail
     * neither records nor forwards the failure.
     */
    public boolean cacheSucceeded;
    /**
     * This is set after the first onNoAdError or onAdRenderFail. Later events still clean up but
     * are no longer passed to the listener.
     */
    public boolean finished;

    /**
     * Several controllers can share this object; BiddingLoader gives every request its own
     * controller over one control. It holds the per-request adapter map and the real-time-bid
     * results.
     */
    public final ControlImpl control;

    public BaseController(ResultBean adConfig, ControlImpl control) {
        this.adConfig = adConfig;
        this.control = control;
    }

    /**
     * 调用adn的初始化操作，初始化结束之后请求广告
     */
    public void loadAd(final Context context, final AdnRequest request, final LoadContext adnInfo, final LoadListener listener) {

        // A cancelled config returns without a callback, so the listener hears nothing about this
        // request.
        if(adConfig.isCancelled()) return;

        // The listener is built before the try block, so every failure below, including the
        // catch-all, can be reported through it.
        final AdnCallback loadListener = createLoadListener(context, request, listener);

        // LoadInfo wraps the callback and is later passed to loadAdapter as the AdapterListener
        // for both init and load.
        final LoadInfo loadInfo = new LoadInfo(adConfig, request, adnInfo, loadListener);

        try {
            AdnInfo adnInfo_nano = request.adnInfo;
            // Both the ADN app id and the slot id must be non-empty; null and an empty string fail
            // alike.
            if (TextUtils.isEmpty(adnInfo_nano.adnSlot.appId) || TextUtils.isEmpty(request.slotInfo.slot.slotId)) {
                loadListener.onRequestFail(request, new ErrorInfo(ErrorConstant.ADN_CONFIG_ERROR));
                return;
            }

            // 初始化适配器路径不能为空
            String initAdapter = AdapterFactory.resolveInitClassName(loadInfo);
            if (TextUtils.isEmpty(initAdapter)) {
                loadListener.onRequestFail(request, new ErrorInfo(ErrorConstant.ADN_INIT_ADAPTER_PATH_ERROR));
                return;
            }

            // 初始化适配器必须存在
            UMTCustomInitManager initManager = AdapterFactory.createInitManager(loadInfo, initAdapter);
            if (initManager == null) {
                loadListener.onRequestFail(request, new ErrorInfo(ErrorConstant.ADN_INIT_ADAPTER_NOT_FOUND_ERROR));
                return;
            }

            // 校验初始化类
            boolean predirectFail = AdapterFactory.verifyInitClass(loadInfo, initManager);
            // A false result from verifyInitClass is the failing case; true lets the load
            // continue.
            if (!predirectFail) {
                loadListener.onRequestFail(request, new ErrorInfo(ErrorConstant.PREDIRECT_FAIL_NO_ADN));
                return;
            }

            // 保存adn SDK版本号和适配器版本号
            try {
                // The versions are read inside their own try, so an init manager that throws only
                // loses these stats, not the load.
                request.stats.adnSdkVersion = initManager.getAdnSDKVersion();
                request.stats.adapterVersion = initManager.getAdapterVersion();
            } catch (Throwable ignored) {
                ErrorLogger.log(ignored);
            }

            // 检测广告类型渲染方式
            ErrorInfo render_type_error = checkRenderType(loadInfo.isSourceType(), request);
            // A non-null result means the slot's render type does not fit the ad type (see
            // checkRenderType).
            if(render_type_error!=null) {
                loadListener.onRequestFail(request, render_type_error);
                return;
            }

            // 解析广告类型, 如果是广告类型使用专用适配器, 则返回广告源类型,否则返回adnType
            boolean mediaFlag = loadInfo.isSourceType();
            String adapterPath = null;
            // A source-type request needs two names. The source adapter class must be
            // instantiable, but the class used for loading is the mapped one, and the instance
            // created for the check is discarded.
            if (mediaFlag) {
                String mediaSource = loadInfo.getAdapterClassName();
                if (TextUtils.isEmpty(mediaSource)) {
                    loadListener.onRequestFail(request, new ErrorInfo(ErrorConstant.ADN_TYPE_SOURCE_ADAPTER_PATH_ERROR));
                    return;
                } else if (AdapterFactory.createAdapterByName(mediaSource) != null) {
                    adapterPath = loadInfo.getMappedAdapterClassName();
                    if (TextUtils.isEmpty(adapterPath)) {
                        loadListener.onRequestFail(request, new ErrorInfo(ErrorConstant.ADAPTER_MAPPING_NOT_FOUND_ERROR));
                        return;
                    }
                } else {
                    loadListener.onRequestFail(request, new ErrorInfo(ErrorConstant.SOURCE_ADAPTER_NOT_FOUND));
                    return;
                }
            } else {
                // For a request that is not source-type, the adapter class name is used directly.
                adapterPath = loadInfo.getAdapterClassName();
                if (TextUtils.isEmpty(adapterPath)) {
                    loadListener.onRequestFail(request, new ErrorInfo(ErrorConstant.ADN_TYPE_ADAPTER_PATH_ERROR));
                    return;
                }
            }

            // 获取广告源适配器
            final AdnLoadAdapter adaptation = AdapterFactory.createAdapterByName(adapterPath);

            if (adaptation != null) {
                // The adapter is stored under the request key before initialization starts. This
                // lets destroyAdapter and the failure callbacks find and destroy it even if
                // loading never completes.
                control.requestAdnAdapter.put(AdCache.buildKey(adConfig, request), adaptation);
                loadAdapter(context, loadInfo, adaptation, adnInfo, new UMTAdnServerConfig(request), adConfig.umtAdConfig, request);
            } else {
                loadListener.onRequestFail(request, new ErrorInfo(ErrorConstant.ADAPTER_NOT_FOUND));
            }

        } catch (Throwable e) {
            // Any unexpected throwable is reported as UNKNOWN_ERROR carrying the exception's
            // message.
            loadListener.onRequestFail(request, new ErrorInfo(ErrorConstant.UNKNOWN_ERROR, e.getMessage()));
        }
    }

    /**
     * Keeps only a weak reference to the context across the asynchronous init. It then starts
     * initialization with an AdnLoadCallback whose listener is the same AdapterListener passed as
     * adnInfo, so init failures and load results reach one LoadInfo.
     */
    public final void loadAdapter(final Context context, final AdapterListener adnInfo, final AdnLoadAdapter adaptation, LoadContext adnBean, UMTAdnServerConfig server, final UMTAdConfig adConfig, final AdnRequest request) {
        WeakReference<Context> contextReference = new WeakReference<>(context);
        // 初始化Adn
        AdnInitManager.initAdn(adnInfo, new AdnLoadCallback(this, request, adnBean, adConfig, contextReference, adaptation, server, adnInfo));
    }

    // adn 错误上报
    public void reportError(AdnRequest request, ErrorInfo errorData) {
        try {
            // If adnInfo is null, the error is still recorded, with an empty trace id and type id
            // 0.
            String adnTraceId = "";
            long adnSlotTypeId = 0L;
            AdnInfo adnInfo = request.adnInfo;
            if (adnInfo != null) {
                AdnProto.AdnSlot slotInfo = adnInfo.adnSlot;
                adnTraceId = slotInfo.adnTraceId;
                adnSlotTypeId = slotInfo.adnSlotTypeId;
            }
            AdnErrorInfo errorInfo = new AdnErrorInfo(adnTraceId, request.slotInfo.slot.slotId, errorData.code, errorData.message, adnSlotTypeId);
            // The entry is appended to loadResult.adnErrors. Any throwable here is only logged, so
            // reporting never breaks the failure path.
            adConfig.loadResult.adnErrors.add(errorInfo);
        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);
        }
    }

    /**
     * 销毁请求
     */
    public final void destroyAdapter(AdnRequest request) {
        try {
            // The adapter is looked up and removed from the map before destroy is called, so a
            // destroy that throws still leaves the entry cleared.
            String key = AdCache.buildKey(adConfig, request);
            IAdnBridge adnBridge = control.requestAdnAdapter.get(key);
            control.requestAdnAdapter.remove(key);
            if (adnBridge != null)
                adnBridge.destroy();
        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);
        }
    }

    /**
     * Feed and base adapters report whether they hold a valid ad after an interrupted load. Any
     * other bridge type gives false, so its ad is cached normally.
     */
    public final boolean hasInterruptValidAd(IAdnBridge adapter) {
        boolean hasInterruptAd = false;
        if (adapter instanceof FeedAdapterBase) {
            hasInterruptAd = ((FeedAdapterBase) adapter).hasInterruptLoadCheckValidAd();
        } else if (adapter instanceof AdnBaseAdapter) {
            hasInterruptAd = ((AdnBaseAdapter) adapter).hasInterruptLoadCheckValidAd();
        }
        return hasInterruptAd;
    }

    public AdnCallback createLoadListener(final Context context, final AdnRequest request, final LoadListener listener) {
        // The adType 2 variant sets cacheSucceeded so that a render failure after a successful
        // cache is ignored. On the non-bid path it removes the key built from the request rather
        // than the cache's requestKey.
        if(adConfig.slotConfig.adType == 2){
            return new AdnCallback() {
                @Override public void onAdCacheSuccess(IAdnBridge adapter) {
                    ErrorLogger.info(TAG, "onAdCacheSuccess:");
                    BaseController.this.cacheSucceeded = true;
                    // When the adapter reports a valid ad from an interrupted load, nothing is
                    // cached, but the listener is still told of success below.
                    if (!hasInterruptValidAd(adapter)) {
                        AdCache cache = AdCache.create(adConfig,adapter);
                        // Real-time-bid ads go into control.succAdnBridge under requestKey plus
                        // bridgeId and are checked by checkRealTimeBidResult. Otherwise the
                        // adapter is registered and added to AdCachePool.
                        if(adConfig.loadResult.realTimeBid){
                            control.succAdnBridge.put(cache.requestKey+cache.bridgeId,cache);
                            control.requestAdnAdapter.remove(cache.requestKey);
                            control.checkRealTimeBidResult(cache);
                        }else {
                            control.requestAdnAdapter.remove(AdCache.buildKey(adConfig,request));
                            BridgeRegistry.register(adapter);
                            AdCachePool.put(adConfig, adapter, cache);
                        }
                    }
                    // Success is not forwarded once a failure has already been passed on for this
                    // controller.
                    if (!BaseController.this.finished) {
                        listener.onAdCacheSuccess(adapter);
                    }
                }

                @Override public void onRequestFail(AdnRequest failedRequest, ErrorInfo error) {
                    // Unlike the other failure paths, this one ignores finished and does not set
                    // it. The listener always gets the error with a null bridge.
                    destroyAdapter(request);
                    control.requestAdnAdapter.remove(AdCache.buildKey(adConfig,request));
                    reportError(request,error);
                    // Besides the error list entry, a load report carrying the error is sent for
                    // the failed request.
                    ReportSender.send(ReportFactory.adnLoad(adConfig, failedRequest, error));
                    listener.onNoAdError(null, error);
                }
                @Override public void onNoAdError(IAdnBridge adapter, ErrorInfo error) {
                    ErrorLogger.info(TAG, "onNoAdError:" + error.toString());
                    destroyAdapter(request);
                    control.requestAdnAdapter.remove(AdCache.buildKey(adConfig,request));
                    // Only the first failure is recorded and forwarded, and finished is set either
                    // way.
                    if (!BaseController.this.finished) {
                        reportError(request,error);
                        listener.onNoAdError(adapter, error);
                    }
                    finished = true;
                }
                @Override public void onAdRenderFail(IAdnBridge adapter, ErrorInfo error) {
                    ErrorLogger.info(TAG, "onAdRenderFail:");
                    destroyAdapter(request);
                    control.requestAdnAdapter.remove(AdCache.buildKey(adConfig,request));
                    // A render failure is dropped if this controller already cached an ad.
                    if (!BaseController.this.cacheSucceeded && !BaseController.this.finished) {
                        reportError(request,error);
                        listener.onNoAdError(adapter, error);
                    }
                    finished = true;
                }
                @Override public void onAdLoaded(IAdnBridge adapter) {}
                @Override public void onLoadStart() {}
            };

        }else{
            // Every ad type other than 2 uses this variant, which never reads cacheSucceeded.
            return new AdnCallback() {

                @Override public void onAdCacheSuccess(IAdnBridge adapter) {
                    ErrorLogger.info(TAG, "onAdCacheSuccess:");
                    if (!hasInterruptValidAd(adapter)) {
                        AdCache cache = AdCache.create(adConfig,adapter);

                        if(adConfig.loadResult.realTimeBid){
                            control.succAdnBridge.put(cache.requestKey+cache.bridgeId,cache);
                            control.requestAdnAdapter.remove(cache.requestKey);
                            control.checkRealTimeBidResult(cache);
                        }else {
                            // Here the cache's own requestKey is removed from the adapter map.
                            control.requestAdnAdapter.remove(cache.requestKey);
                            BridgeRegistry.register(adapter);
                            AdCachePool.put(adConfig, adapter, cache);
                        }
                    }
                    if (!BaseController.this.finished) {
                        listener.onAdCacheSuccess(adapter);
                    }
                }

                @Override public void onRequestFail(AdnRequest failedRequest, ErrorInfo error) {
                    destroyAdapter(request);
                    control.requestAdnAdapter.remove(AdCache.buildKey(adConfig,request));
                    reportError(request,error);
                    ReportSender.send(ReportFactory.adnLoad(adConfig, failedRequest, error));
                    listener.onNoAdError(null,error);
                }
                @Override public void onNoAdError(IAdnBridge adapter, ErrorInfo error) {
                    ErrorLogger.info(TAG, "onNoAdError:" + error.toString());
                    destroyAdapter(request);
                    control.requestAdnAdapter.remove(AdCache.buildKey(adConfig,request));
                    if (!BaseController.this.finished) {
                        reportError(request,error);
                        listener.onNoAdError(adapter,error);
                    }
                    finished = true;
                }

                @Override public void onAdRenderFail(IAdnBridge adapter, ErrorInfo error) {
                    ErrorLogger.info(TAG, "onAdRenderFail:" + error.toString());
                    destroyAdapter(request);
                    control.requestAdnAdapter.remove(AdCache.buildKey(adConfig,request));
                    // Unlike the adType 2 variant, a render failure is forwarded even after an ad
                    // was cached, unless finished is already set.
                    if (!BaseController.this.finished) {
                        reportError(request,error);
                        listener.onNoAdError(adapter,error);
                    }
                    finished = true;
                }

                @Override public void onAdLoaded(IAdnBridge adapter) {}
                @Override public void onLoadStart() {}
            };

        }
    }

    /**
     * Returns an error if the render type exceeds 3, or if the ad type is 1, 3, 4 or 5 and the
     * render type is not 1; otherwise returns null. only_source takes the ad type from the ADN
     * slot instead of the slot config. For example, ad type 3 with render type 2 fails, while ad
     * type 2 with render type 2 passes. An exception while reading is logged and also returns
     * null, so the load continues.
     */
    public final ErrorInfo checkRenderType(boolean only_source, AdnRequest request){
        try {
            SlotProto slotProto_nano = request.slotInfo.slot;
            int adn_render_type = slotProto_nano.renderType;
            // Negative render types pass this check.
            if(adn_render_type>3)  return new ErrorInfo(ErrorConstant.ADN_RENDER_TYPE_ERROR);

            int ad_type = 0;
            if(only_source){
                ad_type = slotProto_nano.adType;
            }else {
                ad_type = adConfig.slotConfig.adType;
            }

            if((ad_type == 1) || (ad_type == 5) || (ad_type == 3) || (ad_type == 4)){
                if(adn_render_type!=1){
                    return new ErrorInfo(ErrorConstant.ADN_RENDER_TYPE_ERROR);
                }
            }
        }catch (Exception e){
            ErrorLogger.log(e);
        }
        return null;
    }
}
