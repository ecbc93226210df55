/*
 * A FrameLayout that shows an express feed ad by putting the given view inside its own inner
 * wrapper layout. Each innerRenderView call replaces the previous wrapper, so only the latest view
 * stays attached.
 */
package com.lantedex.feed.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.lantedex.feed.common.UMTFramLayout;
import com.lantedex.utils.BaseUtils;
import com.lantedex.utils.log.ErrorLogger;

public class UMTFeedAdView extends FrameLayout {
    public UMTFeedAdView(Context context) {
        super(context);
    }

    public UMTFeedAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UMTFeedAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 模板广告，展示聚合View。如果多次调用，只展示最近一个view。
     */
    public void innerRenderView(View view) {
        try {
            // The old wrapper is emptied and removed first, so repeated calls never stack
            // wrappers.
            if (innerLayout != null) {
                innerLayout.removeAllViews();
                removeView(innerLayout);
            }
            ViewParent viewParent = view.getParent();
            // A view can have only one parent, and adding it while it is still attached elsewhere
            // would throw, so it is detached first. Any error in this method is logged and not
            // rethrown.
            if (viewParent instanceof ViewGroup) {
                ViewGroup existedParent = (ViewGroup) viewParent;
                existedParent.removeView(view);
            }

            innerLayout = (FrameLayout) initFramLayout();
            innerLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            addView(innerLayout);
        } catch (Throwable t) {
            ErrorLogger.logThrowable(t);
        }
    }

    private ViewGroup initFramLayout() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.
                LayoutParams.MATCH_PARENT);
        // The wrapper uses BaseUtils.getContext rather than this view's own context, and fills
        // this view in both directions.
        UMTFramLayout uMTFramLayout = new UMTFramLayout(BaseUtils.getContext());
        uMTFramLayout.setLayoutParams(params);
        return uMTFramLayout;
    }

    /**
     * Holds the current wrapper so the next render call can remove it.
     */
    private FrameLayout innerLayout;
}
