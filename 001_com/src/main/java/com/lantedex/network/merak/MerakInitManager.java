/*
 * Starts the UBiX SDK for the mediation layer and tells it which adapter class serves each ad
 * type. initAdn builds a privacy manager from the global PrivacyConfig flags and device
 * identifiers, then wraps it with user and publisher ids in the SDK settings. It sets debug
 * logging and launches the SDK with the app id, and the launch callback reports the outcome
 * through callInitSuccess or callInitFail. The version and class-path getters give the mediation
 * layer fixed or SDK-reported identifiers.
 */
package com.lantedex.network.merak;

import android.content.Context;

import com.lantedex.api.UMTCustomInitManager;
import com.lantedex.api.custom.UMTCustomInitConfig;
import com.lantedex.base.adapter.ProxyAdapter;
import com.lantedex.common.config.PrivacyConfig;
import com.lantedex.utils.BaseUtils;
import com.ubix.ssp.open.AdError;
import com.ubix.ssp.open.AdLoadCallbackListener;
import com.ubix.ssp.open.UBiXAdPrivacyManager;
import com.ubix.ssp.open.UBiXAdSetting;
import com.ubix.ssp.open.UBiXInitManger;

import java.util.HashMap;

/** @noinspection deprecation*/public class MerakInitManager extends UMTCustomInitManager {
    private static final String TAG = "MerakInitManager";
    @Override
    public void initAdn(Context context,UMTCustomInitConfig customInitConfig) {
        showLog(TAG, "Merak SDK init start");
        // The personalized state is inverted: isGetPersonAds true sends 0 and false sends 1, while
        // every other flag is passed through as it is.
        UBiXAdPrivacyManager adPrivacyManager = new UBiXAdPrivacyManager.Builder()
                .setDevOaid(getUMTOaid())
                .setAndroidId(getUMTAndroidId())
                .setPersonalizedState(PrivacyConfig.isGetPersonAds ?0:1)
                .setProgrammaticRecommendState(PrivacyConfig.isProgrammaticRecommend)
                .setCanUseLocation(PrivacyConfig.isCanUseLocation)
                .setCanUseWifiState(PrivacyConfig.isCanUseWifiState)
                .setCanUseWriteExternal(PrivacyConfig.isCanUseWriteExternal)
                .setCanUseMacAddress(PrivacyConfig.isCanUseMacAddress)
                .setCanUseOaid(PrivacyConfig.isCanUseOaid)
                .setCanUsePhoneState(PrivacyConfig.isCanUseReadPhoneState)
                .setCanUseAndroidId(PrivacyConfig.isCanUseAndroidId)
                .setCanGetAppList(PrivacyConfig.isCanAppList)
                .setAppList(PrivacyConfig.applist)
                .setDevImei(PrivacyConfig.imei)
                .setMacAddress(PrivacyConfig.mac)
                .build();
        // When userInfo is missing, both the user id and the publisher id become empty strings;
        // otherwise the publisher id is filled from the user's channel.
        UBiXAdSetting merakInitParams = new UBiXAdSetting.Builder()
                .setUserId(customInitConfig.getUmtInitConfig().userInfo == null ? "" : customInitConfig.getUmtInitConfig().userInfo.getUserId())
                .setPublisherId(customInitConfig.getUmtInitConfig().userInfo == null ? "" : customInitConfig.getUmtInitConfig().userInfo.getChannel())
                .setPrivacyManager(adPrivacyManager)
                .build();
        // Debug logging is set before launchSDK so the configured flag is already in effect during
        // the SDK's startup.
        UBiXInitManger.getInstance(context).setDebugLog(customInitConfig.getUmtInitConfig().isDebug);
        UBiXInitManger.getInstance(context).launchSDK(customInitConfig.getAdnAppId(), merakInitParams, new AdLoadCallbackListener() {
            @Override
            public void onSuccess() {
                showLog(TAG, "Merak SDK init success");
                callInitSuccess();
            }

            @Override
            public void onError(AdError error) {
                showLoge(TAG, "Merak SDK init fail");
                // The SDK error code is turned into a string to fit callInitFail's arguments.
                callInitFail(String.valueOf(error.getErrorCode()), error.getErrorMessage());
            }
        });
    }

    @Override
    public String getAdnSDKVersion() {
        // No context is passed in here, so the SDK singleton is reached with the shared context
        // from BaseUtils.
        return UBiXInitManger.getInstance(BaseUtils.getContext()).getSdkVersion();
    }

    @Override
    public String getAdapterVersion() {
        return "4.1.1";
    }

    @Override
    public String getAdnInitClassPath() {
        // Fully qualified name of the same SDK init class that initAdn calls.
        return "com.ubix.ssp.open.UBiXInitManger";
    }

    @Override
    public HashMap<Integer, Class<? extends ProxyAdapter>> initAdapter() {
        // 1: splash, 2: feed, 5: interstitial, 3: reward, 4: banner
        HashMap<Integer, Class<? extends ProxyAdapter>> adapterHashMap = new HashMap<>();
        adapterHashMap.put(1, MerakSplashAdapter.class);
        adapterHashMap.put(2, MerakFeedAdapter.class);
        adapterHashMap.put(5, MerakInterstitialAdapter.class);
        adapterHashMap.put(3, MerakRewardAdapter.class);
        adapterHashMap.put(4, MerakBannerAdapter.class);
        return adapterHashMap;
    }
}
