/*
 * Links network initialization to the actual load. When init succeeds, it reports an init-success
 * event, stamps the init end time and schedules an AdnLoadRunnable on ScheduleManager. When init
 * fails, it forwards the error to the listener as a load failure with no bridge. Its fields carry
 * everything the runnable needs to call the adapter's innerLoad.
 */
package com.lantedex.uadx.core;

import android.content.Context;
import android.os.SystemClock;

import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.custom.UMTAdnServerConfig;
import com.lantedex.base.adapter.AdnAdapter;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.common.interfaces.AdnListener;
import com.lantedex.common.interfaces.LoadListener;
import com.lantedex.uadx.bean.AdxRequest;
import com.lantedex.uadx.report.AdxReportFactory;
import com.lantedex.uadx.report.AdxReporter;
import com.lantedex.utils.schedule.ScheduleManager;

import java.lang.ref.WeakReference;

/**
 * adn 加载的回调类
 */
public class AdnLoadCallback implements LoadListener {

    public final AdxBaseController controller;
    public final AdxRequest request;
    public final UMTAdConfig umtAdConfig;
    public final WeakReference<Context> contextReference;
    public final AdnAdapter adapter;
    public final UMTAdnServerConfig serverConfig;
    public final AdnListener listener;

    public AdnLoadCallback(AdxBaseController controller, AdxRequest request, UMTAdConfig umtAdConfig, WeakReference<Context> contextReference, AdnAdapter nativeAdn, UMTAdnServerConfig adnServerConfig, AdnListener listener) {
        this.controller = controller;
        this.request = request;
        this.umtAdConfig = umtAdConfig;
        this.contextReference = contextReference;
        this.adapter = nativeAdn;
        this.serverConfig = adnServerConfig;
        this.listener = listener;
    }

    @Override
    public void onFail(ErrorInfo errorInfo) {
        // With no listener the init failure goes nowhere, because nothing else is notified.
        if (listener != null) {
            listener.onLoadFail(null, errorInfo);
        }
    }

    /**
     * adn 初始化成功后触发 load 的逻辑
     */
    @Override
    public void onSucc() {
        // The init event is reported and the init end time stamped with elapsedRealtime before the
        // load is queued, so the recorded init time does not include scheduling delay.
        AdxReporter.report(AdxReportFactory.buildInitSuccessEvent(controller.adConfig, request));
        // 更新adnInit初始化结束的时间
        request.trackInfo.initEndTime = SystemClock.elapsedRealtime();
        // 调用load方法
        ScheduleManager.getInstance().execute(new AdnLoadRunnable(this));
    }

}
