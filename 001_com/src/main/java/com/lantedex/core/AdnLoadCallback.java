/*
 * Connects ADN initialization to ad loading. The callback holds everything one load needs. On init
 * success it sends the load report, notifies the tracker, stamps the load start time and hands
 * itself to an AdnLoadRunnable on the TaskScheduler. On failure no load starts, and the error goes
 * to the adapter listener.
 */
package com.lantedex.core;

import android.content.Context;
import android.os.SystemClock;

import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.custom.UMTAdnServerConfig;
import com.lantedex.base.adapter.AdnLoadAdapter;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.LoadContext;
import com.lantedex.common.interfaces.AdapterListener;
import com.lantedex.common.interfaces.AdnInitCallback;
import com.lantedex.common.request.AdnRequest;
import com.lantedex.utils.report.ReportFactory;
import com.lantedex.utils.report.ReportSender;
import com.lantedex.utils.schedule.TaskScheduler;

import java.lang.ref.WeakReference;

/**
 * Adn初始化回调, 初始化成功后执行AdnLoadRunnable
 */
public class AdnLoadCallback implements AdnInitCallback {

    /**
     * These fields are public and final because AdnLoadRunnable reads them directly from this
     * callback when it runs.
     */
    public final BaseController controller;
    public final AdnRequest request;
    public final LoadContext bean;
    public final UMTAdConfig adConfig;
    public final WeakReference<Context> contextRef;
    public final AdnLoadAdapter adaptation;
    public final UMTAdnServerConfig serverConfig;
    public final AdapterListener listener;

    public AdnLoadCallback(BaseController controller, AdnRequest request, LoadContext bean, UMTAdConfig adConfig, WeakReference<Context> contextRef, AdnLoadAdapter adaptation, UMTAdnServerConfig serverConfig, AdapterListener listener) {
        this.controller = controller;
        this.request = request;
        this.bean = bean;
        this.adConfig = adConfig;
        this.contextRef = contextRef;
        this.adaptation = adaptation;
        this.serverConfig = serverConfig;
        this.listener = listener;
    }

    @Override
    public void onSucc() {
        // 上报广告广告源请求日志
        ReportSender.send(ReportFactory.adnLoad(controller.adConfig, request));
        bean.tracker.onAdnRequest(controller.adConfig, request);
        // This is set before the runnable is queued, so the start time is recorded before
        // innerLoad is reached.
        request.stats.loadStartTime = SystemClock.elapsedRealtime();
        TaskScheduler.getInstance().execute(new AdnLoadRunnable(this));
    }

    @Override
    public void onFail(ErrorInfo errorInfo) {
        // Initialization failed before any ad bridge existed, so the listener is given null in
        // place of a bridge.
        listener.onLoadFail(null, errorInfo);
    }
}
