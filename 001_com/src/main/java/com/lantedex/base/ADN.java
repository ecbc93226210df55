/*
 * Base class that core uses to talk to an ad network: it holds the core's AdnProxy, the ad's
 * AdBean and a MaterialTracker, and forwards network type, mute status, fetch time, logging tags
 * and dmr through the proxy, using fixed defaults while no proxy is set. Material reporting runs
 * in two steps: reportMaterial gives each entry an id by hashing its URL and keeps the list, and
 * checkMaterial later sends that list through the proxy. The original material string arrives
 * separately, usually from setOriginalMaterialAsync on a TaskScheduler thread. setOriginalMaterial
 * and setMaterialReadyCallback are synchronized so the ready callback runs whichever of the two is
 * called second.
 */
package com.lantedex.base;

import android.text.TextUtils;

import com.lantedex.api.bean.BiddingFeedBackBean;
import com.lantedex.api.bean.ReportMaterialInfo;
import com.lantedex.api.bean.ReportMaterialWrapper;
import com.lantedex.api.custom.MaterialReader;
import com.lantedex.api.init.UMTInitConfig;
import com.lantedex.api.nano.ADPC;
import com.lantedex.base.bean.AdBean;
import com.lantedex.common.config.AppInfo;
import com.lantedex.common.interfaces.AdnProxy;
import com.lantedex.utils.HashUtils;
import com.lantedex.utils.log.ErrorLogger;
import com.lantedex.utils.report.MaterialTracker;
import com.lantedex.utils.schedule.TaskScheduler;

import java.util.List;
import java.util.Map;

/**
 * Adn基类，对core透出的adn接口
 */
public class ADN extends AdnBase {

    /**
     * Link back to core, null until setAdnProxy is called; every method that uses it checks for
     * null first.
     */
    public AdnProxy adnProxy;

    //投放数据
    public AdBean adBean = new AdBean();

    /**
     * 素材就绪回调
     */
    private Runnable materialReadyCallback;

    /**
     * Set only by reportMaterial once every entry has an id, and read by checkMaterial.
     */
    public List<ReportMaterialInfo> materialInfos;

    /**
     * Returns data.cm, or false when data is null or reading the field throws;
     * setOriginalMaterialAsync uses it to decide whether to read material at all.
     */
    public static boolean isCollectMaterial(ADPC data) {
        if(data != null) {
            try {
                return data.cm;
            } catch (Throwable e) {
            }
        }
        return false;
    }
    /**
     * Shared by reportMaterial (wrapper), setOriginalMaterial (material string) and
     * setMaterialReadyCallback (readiness check).
     */
    public final MaterialTracker trackMaterial = new MaterialTracker();

    /**
     * adn竞胜通告
     *
     * @param feedBackBean
     */
    public void notifyWin(BiddingFeedBackBean feedBackBean) {
    }



    /**
     * 上报素材函数
     */
    public void checkMaterial() {
        // Without a proxy nothing is sent; the list passed may be null if reportMaterial never
        // finished.
        if (null != adnProxy) {
            adnProxy.reportMaterial(ADN.this, materialInfos);
        }
    }

    /**
     * adn竞败通告
     *
     * @param feedBackBean
     */
    public void notifyLoss(BiddingFeedBackBean feedBackBean) {
    }

    public UMTInitConfig getUMTInitConfig() {
        return AppInfo.config;
    }

    public int getVideoPlayNetType() {
        if (null != adnProxy) {
            return adnProxy.getVideoPlayNetType();
        }
        // Fallback when no proxy is attached; getMuteStatus also falls back to 1.
        return 1;
    }

    public int getMuteStatus() {
        if (null != adnProxy) {
            return adnProxy.getMuteStatus();
        }
        return 1;
    }

    public long getFetchTime() {
        if (null != adnProxy) {
            return adnProxy.getFetchTime();
        }
        // Returned as is when no proxy is attached.
        return 3000;
    }

    public Map<String, Object> getAdnSpecialConfig() {
        // Subclasses override this; null makes getAdnSpecialConfigBool return its default.
        return null;
    }

    /**
     * Only a real Boolean counts: for a map holding "true" as a String the result is still
     * defValue, and a missing key or a throwing override also gives defValue.
     */
    public boolean getAdnSpecialConfigBool(String key, boolean defValue) {
        try {
            Map<String, Object> map = getAdnSpecialConfig();
            if (map != null) {
                Object o = map.get(key);
                if (o instanceof Boolean) {
                    return (Boolean) o;
                }
            }
        } catch (Throwable e) {
            ErrorLogger.logException(e);
        }
        return defValue;
    }

    public void showLog(String title, String desc) {
        // With proxy tag "T" and title "load" the tag becomes "T_load"; without a proxy it is just
        // "load".
        ErrorLogger.logInfo((this.adnProxy != null ? this.adnProxy.getLogTag() + "_" : "") + title, desc);
    }

    public void showLoge(String title, String desc) {
        ErrorLogger.logError((this.adnProxy != null ? this.adnProxy.getLogTag() + "_" : "") + title, desc);
    }

    public void showException(Throwable e) {
        ErrorLogger.logException(e);
    }

    /**
     * 向core透出的接口，自身就能处理对应逻辑
     */
    public void setAdnProxy(AdnProxy proxy) {
        adnProxy = proxy;
    }

    public void setDmr(String dmr) {
        if (adnProxy != null) {
            adnProxy.setDmr(dmr);
        }
    }

    public <T> void setOriginalMaterialAsync(final T originMaterial, ADPC data,
                                             final MaterialReader<T> reader) {
        // A null reader makes this a no-op. Reading happens only when isCollectMaterial is true,
        // off the caller's thread, and a failure is logged rather than thrown.
        if (reader == null) {
            return;
        }
        final ADPC fdata = data;
        if (isCollectMaterial(fdata)) {
            TaskScheduler.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        setOriginalMaterial(reader.read(originMaterial, fdata));
                    } catch (Throwable e) {
                        ErrorLogger.logException(e);
                    }
                }
            });

        }
    }

    @Deprecated
    public void reportMaterial(List<ReportMaterialInfo> infoList) {
        // Older List form, wrapped so both entry points share one path.
        reportMaterial(new ReportMaterialWrapper(infoList));
    }

    public void reportMaterial(ReportMaterialWrapper wrapper) {
        if (null == wrapper) {
            return;
        }
        // Stored before the URL check, so the wrapper is kept even if the loop below returns
        // early.
        this.trackMaterial.materialWrapper = wrapper;
        List<ReportMaterialInfo> infoList = wrapper.materialInfoList;
        if (infoList != null && !infoList.isEmpty()) {
            for (ReportMaterialInfo materialInfo :
                    infoList) {
                // An empty URL stops the whole report. Earlier entries keep their new ids, but
                // materialInfos keeps its previous value.
                if (!TextUtils.isEmpty(materialInfo.getMaterialUrl())) {
                    String materialId = HashUtils.hash(materialInfo.getMaterialUrl());
                    materialInfo.setMaterialId(materialId);
                } else {
                    ErrorLogger.logError("异常！上报的素材url中有空值");
                    return;
                }
            }
        }
        // A null or empty list is stored as is.
        this.materialInfos = infoList;
    }

    public void setAdnExtraData(Map<String, Object> data) {
        if (data != null) {
            try {
                adBean.setExtraData(data);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Runs the callback on every call, even for a null or empty string, on the calling thread (the
     * scheduler thread when reached through setOriginalMaterialAsync).
     */
    public synchronized void setOriginalMaterial(String original) {
        try {
            this.trackMaterial.originalMaterial = original;
            if (this.materialReadyCallback != null) {
                this.materialReadyCallback.run();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public synchronized void setMaterialReadyCallback(Runnable callback) {
        try {
            this.materialReadyCallback = callback;
            // If a non-empty material string is already present, the callback runs at once.
            // Otherwise it waits for setOriginalMaterial, so either call order ends in one run.
            if (callback != null && !TextUtils.isEmpty(this.trackMaterial.originalMaterial)) {
                callback.run();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public AdBean getAdBean() {
        return adBean;
    }
}
