/*
 * Registers the KsAdSDK network with the UMT mediation layer and starts its SDK. initAdapter maps
 * ad type keys to this package's adapter classes, and the version and class-path getters describe
 * the SDK and the adapter. initAdn picks the app id and builds an SdkConfig. Its custom controller
 * answers every privacy query from PrivacyConfig or the base class's Android ID and OAID, and its
 * start callback reports init success or failure. The method then calls init and start in that
 * order and applies the personal and programmatic recommendation switches afterwards.
 */
package com.lantedex.network.kuaishou;

import android.content.Context;
import android.text.TextUtils;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.KsInitCallback;
import com.kwad.sdk.api.SdkConfig;
import com.lantedex.api.UMTCustomInitManager;
import com.lantedex.api.custom.UMTCustomInitConfig;
import com.lantedex.api.nano.ADPC;
import com.lantedex.api.util.LogUtils;
import com.lantedex.base.adapter.ProxyAdapter;
import com.lantedex.common.config.PrivacyConfig;
import com.lantedex.network.kuaishou.util.AdnConfigHelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class KsInitManager extends UMTCustomInitManager {
    public static final String TAG = KsInitManager.class.getSimpleName();

    /**
     * 获取adn平台sdk版本号
     */
    @Override
    public String getAdnSDKVersion() {
        // An exception from the SDK is logged and turned into an empty string, so callers never
        // see it.
        try {
            return KsAdSDK.getSDKVersion();
        } catch (Exception e) {
            showException(e);
            return "";
        }
    }

    /**
     * 获取adapter适配器版本号
     */
    @Override
    public String getAdapterVersion() {
        return "4.1.1";
    }

    /**
     * 获取adn平台初始化类路径
     */
    @Override
    public String getAdnInitClassPath() {
        return "com.kwad.sdk.api.KsAdSDK";
    }

    /**
     * 返回adn平台各种广告对应的adapter类
     */
    @Override
    public HashMap<Integer, Class<? extends ProxyAdapter>> initAdapter() {

        // Keys are the ad type codes named by the comment beside each put; other type codes get no
        // adapter from this network.
        HashMap<Integer, Class<? extends ProxyAdapter>> map = new HashMap<>();

        // 开屏
        map.put(1, KsSplashAdapter.class);
        // 插屏
        map.put(5, KsInterstitialAdapter.class);
        // 激励视频
        map.put(3, KsRewardAdapter.class);
        // 信息流
        map.put(2, KsFeedAdapter.class);
        // The banner entry is guarded, so a failure while registering it is logged and the other
        // four entries are still returned.
        try {
            map.put(4, KsBannerAdapter.class);
        } catch (Throwable e) {
            showException(e);
        }
        return map;
    }

    /**
     * 初始化adn平台SDK
     */
    @Override
    public void initAdn(Context context, UMTCustomInitConfig config) {

       // reading the helper's static field makes sure the helper class is loaded first
       Method reflectMethod = AdnConfigHelper.reflectMethod;
       // App id priority: with no ADPC, or an ADPC that marks the network disabled, use the
       // configured app id; otherwise prefer ADPC.ksId, then the id the SDK already reports, then
       // the configured id. For example, an ADPC with adnDisable false and an empty ksId, where
       // KsAdSDK.getAppId returns an empty string, ends with config.getAdnAppId().
       String ksId = null;
        try {
            if (null == config.getAdpc() || config.getAdpc().adnDisable) {
                ksId = config.getAdnAppId();
            } else {
                ADPC adpcBean = config.getAdpc();
                if (!TextUtils.isEmpty(adpcBean.ksId)) {
                    ksId = adpcBean.ksId;
                } else {
                    // getAppId has its own try, so a throw here also falls back to the configured
                    // id.
                    try {
                        ksId = KsAdSDK.getAppId();

                        if (TextUtils.isEmpty(ksId)) {
                            ksId = config.getAdnAppId();
                        }
                    } catch (Throwable e1) {
                        ksId = config.getAdnAppId();
                    }
                }
            }
        } catch (Exception e) {
            // Any other failure while reading the ADPC is logged and falls back to the configured
            // app id.
            LogUtils.exception(e);
            ksId = config.getAdnAppId();
        }


        SdkConfig.Builder builder = new SdkConfig.Builder()
                .appId(ksId)
                .showNotification(true)
                .debug(config.getUmtInitConfig().isDebug)
                .customController(new KsCustomController(){
                   @Override
                   public boolean canReadLocation(){
                      return PrivacyConfig.isCanUseLocation;
                   }

                   @Override
                   public boolean canUseMacAddress(){
                      return PrivacyConfig.isCanUseMacAddress;
                   }

                   @Override
                   public boolean canUseNetworkState(){
                      return PrivacyConfig.isCanUseWifiState;
                   }

                   @Override
                   public String getImei(){
                      return PrivacyConfig.imei;
                   }

                   @Override
                   public boolean canReadInstalledPackages(){
                      return PrivacyConfig.isCanAppList;
                   }

                   @Override
                   public String getAndroidId(){
                      return getUMTAndroidId();
                   }

                   @Override
                   public boolean canUsePhoneState(){
                      return PrivacyConfig.isCanUseReadPhoneState;
                   }

                   @Override
                   public String getMacAddress(){
                      return PrivacyConfig.mac;
                   }

                   @Override
                   public String[] getImeis(){
                      // No IMEI list is supplied here; the inherited default is returned.
                      return super.getImeis();
                   }

                   @Override
                   public String getOaid(){
                      return getUMTOaid();
                   }

                   @Override
                   public boolean canUseOaid(){
                      return PrivacyConfig.isCanUseOaid;
                   }

                   @Override
                   public List<String> getInstalledPackages(){
                      return PrivacyConfig.applist;
                   }

                   @Override
                   public boolean canUseStoragePermission(){
                       return PrivacyConfig.isCanUseWriteExternal;
                   }
               })

                .setStartCallback(new KsInitCallback() {
                    @Override
                    public void onSuccess() {
                        showLog(TAG, "init onSuccess");
                        callInitSuccess();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        showLog(TAG, "init onFail code:" + code + " msg:" + msg);
                        // The numeric failure code is passed on as a string, with the SDK message.
                        callInitFail(code + "", msg);
                    }
                });
        KsAdSDK.init(context, builder.build());

        // start follows init, and the two recommendation switches are applied only after both
        // calls.
        KsAdSDK.start();

        KsAdSDK.setPersonalRecommend(PrivacyConfig.isGetPersonAds);
        KsAdSDK.setProgrammaticRecommend(PrivacyConfig.isProgrammaticRecommend);
    }
}
