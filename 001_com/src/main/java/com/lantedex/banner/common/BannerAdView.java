/*
 * Holds the banner view taken from BannerManager as its only child. It fetches that view when it
 * is attached while visible, when it becomes visible itself, or when its window gains focus.
 * attachBannerView does nothing if the current view is already a child here, so these repeated
 * triggers do not add it twice. The constructors without a manager leave manager null, so such a
 * view never fetches a banner.
 */
package com.lantedex.banner.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lantedex.banner.api.BannerManager;
import com.lantedex.base.bean.ResultBean;
import com.lantedex.utils.log.ErrorLogger;

public class BannerAdView extends BannerViewBase {

    /**
     * The last view added; checked through its parent so that a view removed from outside is added
     * again.
     */
    public View currentBannerView;

    /**
     * The XML-style constructors ignore attrs and defStyleAttr and pass a null manager and bean.
     */
    public BannerAdView(Context context) {
        this(context, null, null);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        this(context, null, null);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, null, null);
    }

    public BannerAdView(Context context, BannerManager manager, ResultBean adBean) {
        super(context, manager, adBean);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == View.VISIBLE) {
            attachBannerView();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Reacts only to this view's own visibility, not to an ancestor's change.
        if (changedView == this && visibility == View.VISIBLE) {
            attachBannerView();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            attachBannerView();
        }
    }

    /**
     * 当 Banner 视图尚未添加到本容器时，从 manager 获取并添加
     */
    public final synchronized void attachBannerView() {
        try {

            if (manager == null) {
                return;
            }
            if (currentBannerView != null && currentBannerView.getParent() == this) {
                return;
            }
            Activity activity = tryFindActivity(this);
            // The first call makes the manager send its show reports; later calls return its
            // cached view.
            View bannerView = manager.getBannerView(activity);
            if (bannerView == null) {
                return;
            }
            // A view that still has a parent cannot be added to another ViewGroup (addView throws
            // IllegalStateException), so it is detached from any old parent first.
            removeAllViews();
            if (bannerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            addView(bannerView);
            currentBannerView = bannerView;
        } catch (Throwable e) { ErrorLogger.exception(e);}
    }


}
