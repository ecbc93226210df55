/*
 * Connects the WindMill mediation layer to the UMTSDK ad network. initializeADN reads an appId
 * from the "custom_info" JSON string in serverExtra, builds a UMTPrivacyConfig, passes both to
 * UMTSDK.setInitConfig and then starts UMTSDK.init, reporting the outcome through callInitSuccess
 * or callInitFail. The privacy config is an anonymous object that asks the WindMill custom
 * controller on every call, so the controller's current answers apply rather than a snapshot. Some
 * answers are fetched by reflection, so a controller lacking those methods yields defaults instead
 * of errors. notifyPrivacyStatusChange rebuilds the config and pushes it to UMTSDK.
 */
package com.lantedex.network.custom.tobid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.lantedex.UMTSDK;
import com.lantedex.api.init.UMTInitCallBack;
import com.lantedex.api.init.UMTInitConfig;
import com.lantedex.api.init.UMTPrivacyConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类介绍：Lantedex 初始化适配器，重写 initializeADN 方法，
 * 当此广告平台初始化成功时，调用 callInitSuccess 方法，
 * 当此广告平台初始化失败时，调用 callInitFail 方法
 */
public class UMTCustomToBidInitAdapter extends WMCustomAdapterProxy {

    private final String TAG = getClass().getSimpleName();

    /**
     * Replaced on every getPrivacyConfig call; initializeADN reads this field (not a return value)
     * when building UMTInitConfig, so getPrivacyConfig must run first.
     */
    private UMTPrivacyConfig privacyConfig;

    /**
     * Creates a fresh anonymous config each time, stores it in privacyConfig and returns it; no
     * values are cached inside it.
     */
    private UMTPrivacyConfig getPrivacyConfig() {
        privacyConfig = new UMTPrivacyConfig() {
            @Override
            public boolean isCanUseLocation() {
                // If either the ad config or its custom controller is null, location use defaults
                // to allowed.
                if (WindMillAd.sharedAds().getAdConfig() != null && WindMillAd.sharedAds().getAdConfig().getCustomController() != null) {
                    return WindMillAd.sharedAds().getAdConfig().getCustomController().isCanUseLocation();
                }
                return true;
            }

            @Override
            public boolean canReadInstalledPackages() {
                // The installed-packages permission is answered by the controller's app-list flag.
                if (WindMillAd.sharedAds().getAdConfig() != null && WindMillAd.sharedAds().getAdConfig().getCustomController() != null) {
                    return WindMillAd.sharedAds().getAdConfig().getCustomController().isCanUseAppList();
                }
                return true;
            }

            @Override
            public List<String> getAppList() {
                // Converts the controller's PackageInfo list to package names, skipping null
                // entries and null names. A null or empty list, a missing controller or any thrown
                // error falls through to the superclass default.
                try {
                    if (WindMillAd.sharedAds().getAdConfig() != null && WindMillAd.sharedAds().getAdConfig().getCustomController() != null) {
                        List<PackageInfo> packageInfoList = WindMillAd.sharedAds().getAdConfig().getCustomController().getInstalledPackages();
                        if (packageInfoList != null && !packageInfoList.isEmpty()) {
                            List<String> list = new ArrayList<>();
                            for (PackageInfo packageInfo : packageInfoList) {
                                if (packageInfo != null && packageInfo.packageName != null)
                                    list.add(packageInfo.packageName);
                            }
                            return list;
                        }
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "getAppList: " + e.getMessage());
                }
                return super.getAppList();
            }

            @Override
            public boolean isCanUsePhoneState() {
                // Reflection returns null when the controller is absent, lacks the method or
                // throws; any non-Boolean result then means allowed (true).
                Object result = invokeControllerMethod("isCanUsePhoneState");
                return result instanceof Boolean ? (boolean) result : true;
            }

            @Override
            public String getDevImei() {
                // A null or non-String reflection result becomes an empty IMEI string.
                Object result = invokeControllerMethod("getDevImei");
                return result instanceof String ? (String) result : "";
            }

            @Override
            public boolean isCanUseWifiState() {
                Object result = invokeControllerMethod("isCanUseWifiState");
                return result instanceof Boolean ? (boolean) result : true;
            }

            @Override
            public boolean isCanUseWriteExternal() {
                if (WindMillAd.sharedAds().getAdConfig() != null && WindMillAd.sharedAds().getAdConfig().getCustomController() != null) {
                    return WindMillAd.sharedAds().getAdConfig().getCustomController().isCanUseWriteExternal();
                }
                return true;
            }

            @Override
            public boolean isCanUseOaid() {
                if (WindMillAd.sharedAds().getAdConfig() != null && WindMillAd.sharedAds().getAdConfig().getCustomController() != null) {
                    return WindMillAd.sharedAds().getAdConfig().getCustomController().isCanUseOaid();
                }
                // Unlike most flags here, a missing controller defers to the superclass default
                // instead of returning true.
                return super.isCanUseOaid();
            }

            @Override
            public String getDevOaid() {
                if (WindMillAd.sharedAds().getAdConfig() != null && WindMillAd.sharedAds().getAdConfig().getCustomController() != null) {
                    return WindMillAd.sharedAds().getAdConfig().getCustomController().getDevOaid();
                }
                return "";
            }

            @Override
            public boolean isCanUseAndroidId() {
                if (WindMillAd.sharedAds().getAdConfig() != null && WindMillAd.sharedAds().getAdConfig().getCustomController() != null) {
                    return WindMillAd.sharedAds().getAdConfig().getCustomController().isCanUseAndroidId();
                }
                return true;
            }

            @Override
            public String getAndroidId() {
                if (WindMillAd.sharedAds().getAdConfig() != null && WindMillAd.sharedAds().getAdConfig().getCustomController() != null) {
                    return WindMillAd.sharedAds().getAdConfig().getCustomController().getAndroidId();
                }
                return "";
            }

            @Override
            public boolean isCanUseMacAddress() {
                Object result = invokeControllerMethod("isCanUseMacAddress");
                // Without a Boolean answer from the controller this also defers to the superclass
                // default rather than true.
                return result instanceof Boolean ? (boolean) result : super.isCanUseMacAddress();
            }

            @Override
            public String getMacAddress() {
                Object result = invokeControllerMethod("getMacAddress");
                return result instanceof String ? (String) result : "";
            }

            @Override
            public boolean canPersonalRecommend() {
                // Read straight from WindMillAd with no null guard, unlike the controller-based
                // answers.
                return WindMillAd.sharedAds().isPersonalizedAdvertisingOn();
            }

            @Override
            public boolean isProgrammaticRecommend() {
                // Looked up by name on the WindMillAd instance; if that method is absent or fails,
                // programmatic recommendation defaults to on.
                Object result = invokeWindMillAdMethod("isProgrammaticRecommendOn");
                return result instanceof Boolean ? (boolean) result : true;
            }
        };
        return privacyConfig;
    }

    /**
     * Calls a public no-argument method by name on the current custom controller. Every Throwable,
     * including NoSuchMethodException and exceptions thrown by the target, is swallowed and turned
     * into null, so callers decide the default.
     */
    private Object invokeControllerMethod(String methodName) {
        try {
            if (WindMillAd.sharedAds().getAdConfig() != null && WindMillAd.sharedAds().getAdConfig().getCustomController() != null) {
                WMCustomController controller = WindMillAd.sharedAds().getAdConfig().getCustomController();
                Method method = controller.getClass().getMethod(methodName);
                return method.invoke(controller);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Same lookup as invokeControllerMethod but on the shared WindMillAd instance, which needs no
     * null check before getClass.
     */
    private Object invokeWindMillAdMethod(String methodName) {
        try {
            WindMillAd ad = WindMillAd.sharedAds();
            Method method = ad.getClass().getMethod(methodName);
            return method.invoke(ad);
        } catch (Throwable ignored) {
        }
        return null;
    }

    @Override
    public void initializeADN(Context context, Map<String, Object> serverExtra) {
        try {

            // Notifies the mediation layer before any parsing, so every later path ends in exactly
            // one init success or failure callback.
            callInitBefore(this);

            // Fills privacyConfig, which the builder below reads.
            getPrivacyConfig();
            // 服务端配置中的自定义信息，包含 appId
            String initData = (String) serverExtra.get("custom_info");
            if (!TextUtils.isEmpty(initData)) {
                JSONObject jsonObject = new JSONObject(initData);
                // optString yields an empty string when the key is missing, so {"other":1} takes
                // the missing-appId branch.
                String appId = jsonObject.optString("appId");
                Log.e(TAG, "initializeADN:" + appId);
                if (!TextUtils.isEmpty(appId)) {
                    // 使用第三方广告平台的方法进行初始化
                    UMTSDK.setInitConfig(context,
                            new UMTInitConfig.Builder()
                                    .setAppId(appId)
                                    .setPrivacyConfig(privacyConfig)
                                    .setDebug(false)
                                    .build());

                    // Runs only after setInitConfig has stored the appId and privacy config; the
                    // mediation result comes from these callbacks, not from this method returning.
                    UMTSDK.init(new UMTInitCallBack() {
                        @Override
                        public void onSucc() {
                            Log.e(TAG, "onSucc: ");
                            callInitSuccess();
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            Log.e(TAG, "onFail: " + code + ":" + msg);
                            callInitFail(code, msg);
                        }
                    });
                } else {
                    // Both local validation failures report the same ERROR_ADN_INIT code, told
                    // apart only by the message.
                    callInitFail(TBError.ERROR_ADN_INIT.getErrorCode(), "appCustomInfo missing appId");
                }
            } else {
                Log.e(TAG, "initializeADN: appCustomInfo is empty");
                callInitFail(TBError.ERROR_ADN_INIT.getErrorCode(), "appCustomInfo is empty");
            }
        } catch (Throwable t) {
            // Catches malformed JSON and any error thrown while configuring or starting UMTSDK.
            callInitFail(TBError.ERROR_ADN_INIT.getErrorCode(), t.getMessage());
            Log.e(TAG, "initializeADN: " + t);
        }
    }

    @Override
    public String getNetworkSdkVersion() {
        return UMTSDK.getSdkVersion();
    }

    @Override
    public void notifyPrivacyStatusChange() {
        // 隐私设置变化时，重新构建隐私配置并同步给 UMTSDK
        UMTSDK.updatePrivacyConfig(getPrivacyConfig());
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        // Declares which version of the ToBid custom-adapter contract this adapter implements.
        return 2;
    }
}
