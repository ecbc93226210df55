/*
 * Initializes an ad network through the UMTCustomInitManager cached for its adn id, which
 * AdapterFactory.createInitManager puts into initManagers. initAdn is static synchronized, so
 * calls run one at a time. Networks marked to skip init, and managers already inited, report
 * success at once. A missing manager reports INIT_ADAPTER_NOT_FOUND. Otherwise the manager's
 * innerInitAdn receives the callback.
 */
package com.lantedex.base.adapter;

import com.lantedex.api.UMTCustomInitManager;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.common.interfaces.AdnProxy;
import com.lantedex.common.interfaces.InitCallback;
import com.lantedex.constant.ErrorConstant;
import com.lantedex.utils.BaseUtils;
import com.lantedex.utils.log.ErrorLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 负责adn初始化及init类的加载工作
 *
 */
public class AdnInitManager {
    // 存放初始化类，方便其他地方取
    public static Map<Long, UMTCustomInitManager> initManagers = new ConcurrentHashMap<>();

    /**
     * callback must not be null, since every path calls it or passes it on.
     */
    public static synchronized void initAdn(AdnProxy adnInfo, final InitCallback callback) {
        // 判断是否跳过Init初始化
        if (adnInfo.isSkipInit()) {
            ErrorLogger.logInfo("AdnInitManager", "跳过初始化: " + adnInfo.getAdnName());
            callback.onSucc();
            return;
        }

        long adnId = adnInfo.getAdnId();
        // An id with no entry (or a null entry) falls through to the not-found failure below.
        if (initManagers.containsKey(adnId)) {
            UMTCustomInitManager adnInitManager = initManagers.get(adnId);
            if (adnInitManager != null) {
                // 打印adn详情
                String adnInitInfo = "adnInfo : adnName:"
                        + adnInfo.getAdnName() + " " +
                        ",adnVersion:" + adnInitManager.getAdnSDKVersion() +
                        " ,adapterVersion:" + adnInitManager.getAdapterVersion();
                ErrorLogger.logDebug(adnInitInfo);
                // 检测初始化类是否初始化
                if (adnInitManager.isInited) {
                    callback.onSucc();
                    return;
                }
                // 进行初始化
                adnInitManager.innerInitAdn(adnInfo, BaseUtils.getContext(), callback);
                return;
            }
        }
        // 未找到初始化类
        ErrorInfo errorInfo = new ErrorInfo(ErrorConstant.INIT_ADAPTER_NOT_FOUND);
        callback.onFail(errorInfo);
    }
}
