/*
 * Bridges a third-party splash SDK into the mediation layer's custom splash adapter contract, with
 * the adapter itself acting as the SDK's AdListener. loadAd resets readiness, checks the placement
 * ID, works out the ad size and timeout, then creates the SplashAd and loads it. The SDK then
 * calls onAdLoaded, onAdShown, onAdClicked, onAdClosed or onAdFailedToLoad, each forwarded to the
 * base class. Readiness lives in the isReady field, set only by onAdLoaded and cleared by loadAd
 * and destroyAd; showAd needs that flag and a live SplashAd, and destroyAd cancels the ad through
 * the context captured at load.
 */
package com.velrilio.adscope;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.beizi.fusion.AdListener;
import com.beizi.fusion.SplashAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.common.util.UIUtils;
import com.velrilio.sdk.custom.WMCustomSplashAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SplashAdAdapter extends WMCustomSplashAdapter implements AdListener {
    private SplashAd bzSplashAd;
    /**
     * True only between onAdLoaded and the next loadAd or destroyAd; the SDK itself is never asked
     * for its state.
     */
    private boolean isReady;
    private String placementId;
    /**
     * Held weakly so the adapter does not keep the loading context alive; destroyAd can cancel
     * only while that context still exists.
     */
    private WeakReference<Context> contextRef;
    private static final String TAG = "adscope.SplashAdAdapter";

    /**
     * 获取渠道对象
     */
    @Override
    public Object getChannelObject() {
        return bzSplashAd;
    }

    /**
     * 加载广告
     *
     * @param context      上下文
     * @param localExtra   包含广告宽高等参数
     * @param serverExtra  渠道代码位等参数
     */
    @Override
    public void loadAd(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            // Reset first so an earlier load's success cannot make a new, still-loading ad look
            // ready.
            isReady = false;
            contextRef = new WeakReference<>(context);
            //必须填写PlacementId，格式为字符串
            placementId = (String) serverExtra.get("placementId");

            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId);

            if (TextUtils.isEmpty(placementId)) {
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(141);
                tbError.setMessage(tbError.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
                return;
            }

            // 默认使用屏幕尺寸（dp），传入宽高时覆盖
            int deviceWidth = UIUtils.getRealWidth(context);
            int deviceHeight = UIUtils.getRealHeight(context);
            int expressViewWidth = UIUtils.px2dip(context, deviceWidth);
            int expressViewHeight = UIUtils.px2dip(context, deviceHeight);
            try {
                // A width or height that is absent or 0 keeps the screen value; a non-Integer
                // value makes the cast throw ClassCastException, and a null localExtra throws
                // NullPointerException, both caught here, leaving whatever size was set before the
                // throw.
                Object adWidth = localExtra.get("ad_key_width");
                if (adWidth != null && (int) adWidth != 0) {
                    expressViewWidth = UIUtils.px2dip(context, NumberUtils.parseInt(String.valueOf(adWidth)));
                }
                Object adHeight = localExtra.get("ad_key_height");
                if (adHeight != null && (int) adHeight != 0) {
                    expressViewHeight = UIUtils.px2dip(context, NumberUtils.parseInt(String.valueOf(adHeight)));
                }
            } catch (Exception e) {
                if (LogFactory.getLogger().isDebug()) {
                    e.printStackTrace();
                }
            }
            // 竞价类型为 -1 时使用普通加载超时
            int loadTimeout;
            // Any bidding type other than -1 takes the bid timeout, and a result of 0 or less
            // falls back to 5000 ms; for example, load timeout -1 with bidding type -1 gives 5000.
            if (getBiddingType() != -1) {
                loadTimeout = getBidTimeout();
            } else {
                loadTimeout = getLoadTimeout();
            }
            if (loadTimeout <= 0) {
                loadTimeout = 5 * 1000;
            }

            // Effectively final copies for the logging lambda, since loadTimeout is reassigned;
            // width and height widen to float only for the log.
            final int finalLoadTimeout = loadTimeout;
            final float finalExpressViewWidth = expressViewWidth;
            final float finalExpressViewHeight = expressViewHeight;
            LogFactory.getLogger().i(TAG, () -> "expressViewWidth: " + finalExpressViewWidth + " expressViewHeight: " + finalExpressViewHeight + " loadTimeout: " + finalLoadTimeout);
            // Passing this adapter as the AdListener routes the SDK's events to the onAd* methods
            // below.
            bzSplashAd = new SplashAd(context, null, placementId, this, loadTimeout);

            if (getBiddingType() == 0) {
                //服务端竞价广告需要调用的
                String hbToken = getHbResponseStr();
                bzSplashAd.setBidResponse(hbToken);
            }
            // The size worked out above is given at load time, not to the constructor.
            bzSplashAd.loadAd(expressViewWidth, expressViewHeight);
        } catch (Throwable e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
            TBError tbError = TBError.ERROR_ADN_LOAD.copy();
            tbError.setInternalCode(142);
            tbError.setMessage(tbError.getMessage() + ": 调用三方 load 方法异常崩溃: " + e.getMessage());
            callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
        }
    }

    /**
     * 获取三方缓存广告状态
     *
     * @return 是否缓存成功
     */
    @Override
    public boolean isReady() {
        // Needs both a live SplashAd and the flag set by onAdLoaded.
        return bzSplashAd != null && isReady;
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        return AdapterProxy.getBiddingToken(context, localExtra, serverExtra);
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    /**
     * 竞价结果通知
     */
    @Override
    public void notifyBiddingResult(WMBidResult bidResult) {
        //bidResult.isWin 代表是否竞价成功
        try {
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + bidResult.isWin + ":" + bidResult.winEcpm);
            // Without an ad object there is nothing to notify; exceptions below are only printed
            // in debug mode.
            if (bzSplashAd == null) {
                return;
            }
            Map<String, Object> map = AdapterProxy.buildBiddingInfo(bidResult);
            LogFactory.getLogger().d(TAG, () -> "notifyBiddingResult map: " + map);
            if (bidResult.isWin) {
                //第三方竞价成功通知
                bzSplashAd.sendWinNotificationWithInfo(map);
            } else {
                //第三方竞价失败通知
                bzSplashAd.sendLossNotificationWithInfo(map);
            }
        } catch (Throwable e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 展示广告
     */
    @Override
    public void showAd(ViewGroup container, Map<String, Object> localExtra) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);
            TBError tbError;
            // Showing before the load finishes, or after destroy, reports ERROR_ADN_NOT_READY
            // through callSplashAdShowError.
            if (isReady()) {
                //三方广告展示方法
                bzSplashAd.show(container);
            } else {
                tbError = TBError.ERROR_ADN_NOT_READY.copy();
                callSplashAdShowError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));
            }
        } catch (Throwable e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
            // A crash during show is reported with internal code 163, passed as a string in the
            // extra-code slot, with the exception message as the internal message.
            TBError tbError = TBError.ERROR_ADN_SHOW.copy();
            tbError.setInternalCode(163);
            tbError.setMessage(tbError.getMessage() + "; 渠道展示崩溃异常");
            tbError.setInternalMsg(e.getMessage());
            callSplashAdShowError(new WMAdapterError(tbError.getErrorCode(), String.valueOf(tbError.getInternalCode()), tbError.getMessage()));
        }
    }

    /**
     * 销毁广告
     */
    @Override
    public void destroyAd() {
        super.destroyAd();
        //适配器销毁调用，用以释放资源
        if (bzSplashAd != null) {
            // cancel needs a Context; if the weak reference has been cleared, the ad is dropped
            // without being cancelled.
            if (contextRef != null && contextRef.get() != null) {
                bzSplashAd.cancel(contextRef.get());
            }
            bzSplashAd = null;
        }
        // All load state is cleared so isReady returns false until a new load succeeds.
        contextRef = null;
        isReady = false;
    }

    /**
     * Countdown ticks are not forwarded.
     */
    @Override
    public void onAdTick(long millisUntilFinished) {

    }

    @Override
    public void onAdLoaded() {
        LogFactory.getLogger().i(TAG, () -> "onAdLoaded");

        // Set before the price is read and success is reported, so isReady already returns true
        // when callLoadSuccess runs.
        isReady = true;
        int ecpm = 0;
        if (bzSplashAd != null) {
            //调用渠道 SDK API 获取Fill后广告价格
            ecpm = bzSplashAd.getECPM();
        }
        // The price is read on every fill but reported only for client bidding (type 1), ahead of
        // callLoadSuccess; for example, getECPM() returning 200 gives BidPrice "200".
        if (getBiddingType() == 1) {
            //客户端竞价广告需要回传价格
            BidPrice bidPrice = new BidPrice(String.valueOf(ecpm));
            callLoadBiddingSuccess(bidPrice);
        }
        //三方广告加载成功回调
        callLoadSuccess();
    }

    @Override
    public void onAdShown() {
        LogFactory.getLogger().i(TAG, () -> "onAdShown");
        //渠道广告展示回调
        callSplashAdShow();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        LogFactory.getLogger().i(TAG, () -> "onAdFailedToLoad: " + errorCode);
        //三方广告加载失败回调
        callLoadFail(new WMAdapterError(errorCode, TBError.ERROR_ADN_LOAD.getMessage()));
    }

    @Override
    public void onAdClosed() {
        LogFactory.getLogger().i(TAG, () -> "onAdClosed");
        //渠道广告关闭回调
        callSplashAdClosed();
    }

    @Override
    public void onAdClicked() {
        LogFactory.getLogger().i(TAG, () -> "onAdClicked");
        //渠道广告点击回调
        callSplashAdClick();
    }
}
