// Stand-in (internal) for the Kuaishou ad network SDK's ad serving: after start() every position id answers one
// plain ad (a coloured view) on the main thread; before it, or for position 0, "no fill" (40003).
// Full-screen ads play no video: showing one runs through show, play, reward and close at once.
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwad.sdk.api.model.KSAdInfoData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PlainKsLoadManager implements KsLoadManager {
    static final long SPLASH_MS = 5000;
    /**
     * Every ad in this stub reports this one fixed eCPM, while the real SDK reports a price for
     * each ad.
     */
    private static final int ECPM = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean started;

    PlainKsLoadManager(boolean started) {
        this.started = started;
    }

    private boolean answer(KsScene scene, ErrorSink sink) {
        if (started && scene.posId > 0) return true;
        handler.post(() -> sink.onError(40003, "no fill"));
        return false;
    }

    private interface ErrorSink {
        void onError(int code, String msg);
    }

    /**
     * Every ad format here renders as this same labelled red TextView instead of the ad's own
     * creative.
     */
    static View plainView(Context context, Runnable onShow, Runnable onClick) {
        TextView v = new TextView(context);
        v.setText("ks ad");
        v.setBackgroundColor(Color.rgb(0xEF, 0x44, 0x44));
        v.setOnClickListener(x -> onClick.run());
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View x) { onShow.run(); }
            @Override public void onViewDetachedFromWindow(View x) { }
        });
        return v;
    }

    @Override
    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        if (!answer(scene, listener::onError)) return;
        handler.post(() -> {
            listener.onRequestResult(1);
            listener.onSplashScreenAdLoad(new KsSplashScreenAd() {
                @Override public int getECPM() { return ECPM; }
                @Override public boolean isAdEnable() { return true; }
                @Override public KSAdInfoData getKSAdInfoData() { return new KSAdInfoData(); }

                @Override
                public View getView(Context context, SplashScreenAdInteractionListener l) {
                    return plainView(context, () -> {
                        l.onAdShowStart();
                        // The splash ends only on this fixed timer; this stub has no skip button,
                        // so onSkippedAd, onAdShowError and the download-tips callbacks are never
                        // called.
                        handler.postDelayed(l::onAdShowEnd, SPLASH_MS);
                    }, l::onAdClicked);
                }
            });
        });
    }

    @Override
    public void loadBannerAd(KsScene scene, BannerAdListener listener) {
        if (!answer(scene, listener::onError)) return;
        handler.post(() -> listener.onBannerAdLoad(new KsBannerAd() {
            @Override public int getECPM() { return ECPM; }

            @Override
            public View getView(Context context, BannerAdInteractionListener l, KsAdVideoPlayConfig config) {
                return plainView(context, l::onAdShow, l::onAdClicked);
            }
        }));
    }

    @Override
    public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) {
        if (!answer(scene, listener::onError)) return;
        List<KsFeedAd> ads = new ArrayList<>();
        for (int i = 0; i < scene.adNum; i++) {
            ads.add(new KsFeedAd() {
                private AdInteractionListener l;
                @Override public int getECPM() { return ECPM; }
                @Override public void setAdInteractionListener(AdInteractionListener listener) { l = listener; }

                @Override
                public View getFeedView(Context context) {
                    return plainView(context, () -> { if (l != null) l.onAdShow(); }, () -> { if (l != null) l.onAdClicked(); });
                }
            });
        }
        handler.post(() -> listener.onFeedAdLoad(ads));
    }

    @Override
    public void loadNativeAd(KsScene scene, NativeAdListener listener) {
        if (!answer(scene, listener::onError)) return;
        List<KsNativeAd> ads = new ArrayList<>();
        for (int i = 0; i < scene.adNum; i++) {
            ads.add(new KsNativeAd() {
                @Override public int getECPM() { return ECPM; }
                @Override public String getAdDescription() { return "A plain ad from the Kuaishou stand-in"; }
                @Override public String getActionDescription() { return "Open"; }

                @Override
                public void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener l) {
                    KsNativeAd ad = this;
                    for (View v : clickViews) v.setOnClickListener(x -> l.onAdClicked(x, ad));
                    if (container.isAttachedToWindow()) l.onAdShow(ad);
                    else container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override public void onViewAttachedToWindow(View x) { l.onAdShow(ad); }
                        @Override public void onViewDetachedFromWindow(View x) { }
                    });
                }
            });
        }
        handler.post(() -> listener.onNativeAdLoad(ads));
    }

    @Override
    public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
        if (!answer(scene, listener::onError)) return;
        handler.post(() -> {
            listener.onRequestResult(1);
            listener.onInterstitialAdLoad(Collections.singletonList(new KsInterstitialAd() {
                private AdInteractionListener l;
                @Override public int getECPM() { return ECPM; }
                @Override public void setAdInteractionListener(AdInteractionListener listener) { l = listener; }

                @Override
                public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
                    if (l == null) return;
                    l.onAdShow();
                    l.onVideoPlayStart();
                    l.onVideoPlayEnd();
                    l.onAdClosed();
                    l.onPageDismiss();
                }
            }));
        });
    }

    @Override
    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        if (!answer(scene, listener::onError)) return;
        KsRewardVideoAd ad = new KsRewardVideoAd() {
            private RewardAdInteractionListener l;
            @Override public int getECPM() { return ECPM; }
            @Override public boolean isAdEnable() { return true; }
            @Override public List<KSAdInfoData> getKSAdInfoDatas() { return Collections.singletonList(new KSAdInfoData()); }
            @Override public void setRewardAdInteractionListener(RewardAdInteractionListener listener) { l = listener; }

            @Override
            public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
                if (l == null) return;
                l.onVideoPlayStart();
                l.onVideoPlayEnd();
                l.onRewardVerify();
                l.onPageDismiss();
            }
        };
        handler.post(() -> {
            listener.onRewardVideoResult(Collections.singletonList(ad));
            listener.onRewardVideoAdLoad(Collections.singletonList(ad));
        });
    }
}
