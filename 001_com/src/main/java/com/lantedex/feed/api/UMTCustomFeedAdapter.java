/*
 * Adapter base for custom feed networks: it reads the render type from the proxy and builds ad
 * beans by reflection.
 */
package com.lantedex.feed.api;

import android.util.Log;

import com.lantedex.feed.common.AbsFeedAdapter;
import com.lantedex.utils.log.ErrorLogger;

import java.lang.reflect.Constructor;

public abstract class UMTCustomFeedAdapter extends AbsFeedAdapter {

    public int getRenderType() {
       return adnProxy.getRenderType();
    }

    public boolean isNativeExpress() {
        // Render type 1 is treated as native express.
        return getRenderType() == 1;
    }

    public <T> T createFeedAd(Class<? extends UMTCustomFeedAdBean> clazz) throws Exception {
        if (clazz == null) {
            // A null class gets a warning in the log.
            Log.w(ErrorLogger.TAG, "can not find class");
        }

        Constructor<? extends UMTCustomFeedAdBean> constructor = clazz.getDeclaredConstructor();
        // Making the no-argument constructor accessible lets subclasses hide it. The new bean is
        // then transformed with this adapter's adBean and adnProxy, and the result is cast
        // unchecked to the caller's T.
        constructor.setAccessible(true);
        UMTCustomFeedAdBean feedAd = constructor.newInstance();
        feedAd.transform(adBean, adnProxy);
        isInternalCreate = true;
        return (T) feedAd;
    }
}
