/*
 * Bridges a third-party rewarded-video SDK into the mediation layer's custom reward adapter
 * contract. loadAd reads the placement ID and options from serverExtra. It then builds the channel
 * RewardedVideoAd with an anonymous listener and starts the load, and the listener relays each SDK
 * event (load, show, click, reward, complete, close, errors) to the matching call* method of the
 * base class. The single bzRewardedVideoAd field is shared by isReady, showAd, notifyBiddingResult
 * and destroyAd, so loadAd must run first; before that and after destroyAd those methods find null
 * and do nothing or report not ready. The bidding type picks the flow: 1 reports a price after
 * fill, and 0 passes the server bid response before loading.
 */
package com.velrilio.adscope;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.beizi.fusion.RewardedVideoAd;
import com.beizi.fusion.RewardedVideoAdListener;
import com.obbezo.sdk.common.json.JSONSerializer;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.JsonUtil;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

public class RewardAdAdapter extends WMCustomRewardAdapter {
    /**
     * Created anew by each loadAd call that gets past the placement check, cleared by destroyAd,
     * and returned as-is by getChannelObject.
     */
    private RewardedVideoAd bzRewardedVideoAd;
    /**
     * Kept after loadAd only so showAd can log which placement it shows.
     */
    private String placementId;
    private static final String TAG = "adscope.RewardAdAdapter";

    /**
     * 获取渠道对象
     */
    @Override
    public Object getChannelObject() {
        return bzRewardedVideoAd;
    }

    /**
     * 加载广告
     *
     * @param context      上下文
     * @param localExtra   传给三方的额外参数
     * @param serverExtra  渠道代码位等参数
     */
    @Override
    public void loadAd(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            //必须填写PlacementId，格式为字符串
            placementId = (String) serverExtra.get("placementId");

            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId);

            // A null or empty ID fails the load with internal code 141 and returns before any SDK
            // object is made, so bzRewardedVideoAd keeps whatever value it had before.
            if (TextUtils.isEmpty(placementId)) {
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(141);
                tbError.setMessage(tbError.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
                return;
            }

            // 竞价类型为 -1 时使用普通加载超时
            int loadTimeout;
            // Any bidding type other than -1 (client type 1 or server type 0, as used below) takes
            // the bid timeout.
            if (getBiddingType() != -1) {
                loadTimeout = getBidTimeout();
            } else {
                loadTimeout = getLoadTimeout();
            }
            // A zero or negative timeout falls back to 5000 ms; for example, bidding type 0 with
            // getBidTimeout() returning 0 loads with 5000.
            if (loadTimeout <= 0) {
                loadTimeout = 5 * 1000;
            }
            // Template version handed to the SDK constructor; it stays 1 when adTemplateType is
            // absent, and an exception while reading it is only printed in debug mode, not
            // reported as a load failure.
            int adVersion = 1;
            try {
                Object adTemplateType = serverExtra.get("adTemplateType");
                if (null != adTemplateType) {
                    adVersion = NumberUtils.parseInt(adTemplateType);
                }
            } catch (Exception e) {
                if (LogFactory.getLogger().isDebug()) {
                    e.printStackTrace();
                }
            }

            // loadTimeout is reassigned above, so it is not effectively final; these copies let
            // the logging lambda capture the values.
            final int finalLoadTimeout = loadTimeout;
            final int finalAdVersion = adVersion;
            LogFactory.getLogger().i(TAG, () -> "adVersion: " + finalAdVersion + " loadTimeout: " + finalLoadTimeout);

            // The listener is an inner class, so its callbacks read bzRewardedVideoAd and the
            // bidding type from this adapter when they fire, not when it is built.
            bzRewardedVideoAd = new RewardedVideoAd(context, placementId, new RewardedVideoAdListener() {

                @Override
                public void onRewardedVideoAdLoaded() {
                    LogFactory.getLogger().i(TAG, () -> "onRewardedVideoAdLoaded");

                    // For client bidding the price goes out through callLoadBiddingSuccess before
                    // callLoadSuccess; for example, getECPM() returning 350 yields BidPrice "350",
                    // and a null ad reports "0".
                    if (getBiddingType() == 1) {
                        //客户端竞价广告需要回传价格
                        int ecpm = 0;
                        if (bzRewardedVideoAd != null) {
                            //调用渠道 SDK API 获取Fill后广告价格
                            ecpm = bzRewardedVideoAd.getECPM();
                        }
                        BidPrice bidPrice = new BidPrice(String.valueOf(ecpm));
                        callLoadBiddingSuccess(bidPrice);
                    }

                    //三方广告加载成功回调
                    callLoadSuccess();
                }

                // Cache completion is only logged; isReady asks the SDK directly instead.
                @Override
                public void onRewardedVideoCacheSuccess() {
                    LogFactory.getLogger().i(TAG, () -> "onRewardedVideoCacheSuccess");
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    LogFactory.getLogger().i(TAG, () -> "onRewardedVideoAdFailedToLoad: " + errorCode);
                    //三方广告加载失败回调
                    callLoadFail(new WMAdapterError(errorCode, TBError.ERROR_ADN_LOAD.getMessage()));
                }

                @Override
                public void onRewardedVideoAdShown() {
                    LogFactory.getLogger().i(TAG, () -> "onRewardedVideoAdShown");
                    //渠道广告展示回调
                    callVideoAdShow();
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    LogFactory.getLogger().i(TAG, () -> "onRewardedVideoAdClosed");
                    //渠道广告关闭回调
                    callVideoAdClosed();
                }

                @Override
                public void onRewardedVideoClick() {
                    LogFactory.getLogger().i(TAG, () -> "onRewardedVideoClick");
                    //渠道广告点击回调
                    callVideoAdClick();
                }

                @Override
                public void onRewardedVideoPlayError() {
                    LogFactory.getLogger().i(TAG, () -> "onRewardedVideoPlayError");
                    //三方广告播放失败回调
                    TBError tbError = TBError.ERROR_ADN_SHOW.copy();
                    tbError.setMessage(tbError.getMessage() + "; onRewardedVideoPlayError");
                    callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));
                }

                @Override
                public void onRewarded() {
                    LogFactory.getLogger().i(TAG, () -> "onRewarded");
                    // The reward is reported as granted every time, since this callback receives
                    // no verification result to pass on.
                    callVideoAdReward(true);
                }

                @Override
                public void onRewardedVideoComplete() {
                    LogFactory.getLogger().i(TAG, () -> "onRewardedVideoComplete");
                    //三方广告播放完成回调
                    callVideoAdPlayComplete();
                }
            }, loadTimeout, adVersion);

            String userId = getUserId();
            // An empty user ID is never sent to the SDK.
            if (!TextUtils.isEmpty(userId)) {
                //透传用户ID
                bzRewardedVideoAd.setUserId(userId);
            }

            // Server bidding (type 0) hands the bid response string to the SDK before loadAd is
            // called.
            if (getBiddingType() == 0) {
                //服务端竞价广告需要调用的
                String hbToken = getHbResponseStr();
                bzRewardedVideoAd.setBidResponse(hbToken);
            }

            if (localExtra != null) {
                //传给三方额外的参数
                JsonUtil.mapToJson(localExtra);
                // The whole localExtra map is serialized to a JSON string and given to the SDK as
                // extra data.
                String extra = JSONSerializer.Serialize(localExtra);
                bzRewardedVideoAd.setExtra(extra);
            }

            //三方加载广告的方法
            bzRewardedVideoAd.loadAd();
        } catch (Throwable e) {
            // Any Throwable from setup or the SDK becomes a load failure with internal code 142
            // and the exception message appended, so loadAd does not throw to its caller.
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
        //三方判断广告是否缓存成功方法
        return bzRewardedVideoAd != null && bzRewardedVideoAd.isLoaded();
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        // Token building is shared with the splash adapter through AdapterProxy.
        return AdapterProxy.getBiddingToken(context, localExtra, serverExtra);
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        // Adds no options of its own; the base class result is returned unchanged.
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

            // No ad object (never loaded or already destroyed) means there is nothing to notify.
            if (bzRewardedVideoAd == null) {
                return;
            }
            // The map built from the bid result goes to the SDK as win or loss info; any exception
            // here is only printed in debug mode.
            Map<String, Object> map = AdapterProxy.buildBiddingInfo(bidResult);
            LogFactory.getLogger().d(TAG, () -> "notifyBiddingResult map: " + map);
            if (bidResult.isWin) {
                //第三方竞价成功通知
                bzRewardedVideoAd.sendWinNotificationWithInfo(map);
            } else {
                //第三方竞价失败通知
                bzRewardedVideoAd.sendLossNotificationWithInfo(map);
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
    public void showAd(Activity activity, HashMap<String, String> showExtra, Map<String, Object> localExtra) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);

            TBError tbError;
            // isReady covers both a null ad and an unloaded one, so a show before load or after
            // destroy reports ERROR_ADN_NOT_READY through the play-error callback instead of
            // throwing.
            if (isReady()) {
                //三方广告展示方法
                bzRewardedVideoAd.showAd(activity);
            } else {
                tbError = TBError.ERROR_ADN_NOT_READY.copy();
                callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));
            }
        } catch (Throwable e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
            // A crash during show is reported with internal code 163, passed as a string in the
            // extra-code slot, and the exception message is kept as the internal message.
            TBError tbError = TBError.ERROR_ADN_SHOW.copy();
            tbError.setInternalCode(163);
            tbError.setMessage(tbError.getMessage() + "; 渠道展示崩溃异常");
            tbError.setInternalMsg(e.getMessage());
            callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), String.valueOf(tbError.getInternalCode()), tbError.getMessage()));
        }
    }

    /**
     * 销毁广告
     */
    @Override
    public void destroyAd() {
        super.destroyAd();
        //适配器销毁调用，用以释放资源
        if (bzRewardedVideoAd != null) {
            bzRewardedVideoAd.destroy();
            bzRewardedVideoAd = null;
        }
    }

}
