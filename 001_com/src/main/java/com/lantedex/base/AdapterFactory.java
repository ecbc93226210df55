/*
 * Loads ad network init managers and adapters by class name through reflection. verifyInitClass
 * checks once per adn id that the init class can be loaded and remembers the ids it has passed.
 * resolveInitClassName picks the init manager class name. createInitManager then builds that
 * manager, registers its adapter classes in AdnClassMapping and caches it in
 * AdnInitManager.initManagers, which AdnInitManager.initAdn later reads. createAdapter and
 * createAdapterByName build adapters through their no-argument constructors and return null on
 * failure.
 */
package com.lantedex.base;

import android.text.TextUtils;
import android.util.Log;

import com.lantedex.api.UMTCustomInitManager;
import com.lantedex.base.adapter.AdnAdapter;
import com.lantedex.base.adapter.AdnInitManager;
import com.lantedex.base.adapter.ProxyAdapter;
import com.lantedex.common.interfaces.AdnProxy;
import com.lantedex.constant.AdnClassMapping;
import com.lantedex.utils.log.ErrorLogger;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 用来工具类创建adapter
 *
 */
public class AdapterFactory {

    /**
     * Static for the process. An id is added on success, including when no class name is known, so
     * later calls skip the check; an id that failed is not added and is checked again next time.
     */
    public static Set<Long> verifiedAdnIds = new HashSet<>();

    /**
     * The class name from initManager wins; the AdnClassMapping entry is used only if it is empty.
     * A failing Class.forName, or any other throw, logs and returns false.
     */
    public static boolean verifyInitClass(AdnProxy adnInfo, UMTCustomInitManager initManager) {
        try {
            if (!verifiedAdnIds.contains(adnInfo.getAdnId())) {
                String initClassName = initManager.getAdnInitClassPath();
                if (TextUtils.isEmpty(initClassName)) {
                    initClassName = AdnClassMapping.getInitClassPath(adnInfo.getAdnId());
                }
                if (TextUtils.isEmpty(initClassName)) {
                    verifiedAdnIds.add(adnInfo.getAdnId());
                } else {
                    // 检测初始化类是否存在
                    Class.forName(initClassName);
                    verifiedAdnIds.add(adnInfo.getAdnId());
                    ErrorLogger.logInfo("verifyInitClass", "已接入SDK: " + adnInfo.getAdnName());
                }
            }
            return true;
        } catch (Throwable t) {
            String errorStr = "接入SDK检测异常:   Throwable：" + t.getMessage();
            ErrorLogger.logError("verifyInitClass", errorStr);
            return false;
        }
    }

    public static String resolveInitClassName(AdnProxy adnInfo) {
        String initClassName = adnInfo.getInitClassName();

        // For adn id 1 the mapping name is always used, even if the proxy supplies one.
        if (TextUtils.isEmpty(initClassName) || adnInfo.getAdnId() == 1) {
            initClassName = AdnClassMapping.getInitManagerClassName(adnInfo.getAdnId());
        }
        return initClassName;
    }


    /**
     * 获取初始化类
     *
     * @param adnInfo Adn信息
     */
    public static UMTCustomInitManager createInitManager(AdnProxy adnInfo, String initClassName) {
        try {
            // Cached per adn id; on a hit initClassName is ignored.
            if (AdnInitManager.initManagers.containsKey(adnInfo.getAdnId())) {
                return AdnInitManager.initManagers.get(adnInfo.getAdnId());
            }

            UMTCustomInitManager initManager = loadInitManager(initClassName);

            if (initManager != null) {
                // The manager's own adapter-class map is registered before caching, so a cached
                // manager always has its adapters mapped.
                HashMap<Integer, Class<? extends ProxyAdapter>> ada = initManager.initAdapter();

                AdnClassMapping.putAdapterClass(adnInfo.getAdnId(), ada);

                AdnInitManager.initManagers.put(adnInfo.getAdnId(), initManager);
                return initManager;
            }

        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        // Load failures are not cached, so the next call tries to build the manager again.
        return null;
    }



    public static UMTCustomInitManager loadInitManager(String initClassName) {
        if (!TextUtils.isEmpty(initClassName)) {
            try {

                // asSubclass throws ClassCastException when the named class is not an
                // UMTCustomInitManager; it is caught below and null is returned.
                Class<UMTCustomInitManager> clazz = (Class<UMTCustomInitManager>) Class.forName(initClassName).asSubclass(UMTCustomInitManager.class);
                return newInitManager(clazz);
            } catch (Throwable e) {
                ErrorLogger.logException(e);
            }
        }
        return null;
    }

    public static UMTCustomInitManager newInitManager(Class<? extends UMTCustomInitManager> clazz) throws Exception {
        if (clazz == null) {
            Log.w(ErrorLogger.TAG, "can not find adapter");
        }
        // Needs a no-argument constructor; setAccessible lets it be private.
        Constructor<? extends UMTCustomInitManager> cs = clazz.getDeclaredConstructor();
        cs.setAccessible(true);
        return cs.newInstance();
    }

    /**
     * Any failure, including an unknown class or a wrong type, is swallowed and gives null.
     */
    public static AdnAdapter createAdapterByName(String adapterName) {
        try {
            if (!TextUtils.isEmpty(adapterName)) {
                Class<AdnAdapter> clazz = (Class<AdnAdapter>) Class.forName(adapterName)
                        .asSubclass(AdnAdapter.class);
                return createAdapter(clazz);
            }
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * 创建adapter
     *
     * @param clazz Adapter类
     * @return 创建好的adapter
     */
    public static AdnAdapter createAdapter(Class<? extends AdnAdapter> clazz) {
        try {
            if (clazz == null) {
                Log.w(ErrorLogger.TAG, "can not find adapter");
            }
            Constructor<? extends AdnAdapter> cs = clazz.getDeclaredConstructor();
            cs.setAccessible(true);
            return cs.newInstance();
        } catch (Exception e) {
            // Any constructor or access failure is logged here and null is returned.
            String errorStr = "Exception " + e.getMessage();
            ErrorLogger.logError("------createAdapter ", errorStr);
        }
        return null;
    }


}
