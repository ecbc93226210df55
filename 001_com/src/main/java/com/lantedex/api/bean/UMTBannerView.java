// Stand-in for com.lantedex.api.bean.UMTBannerView of the UMT ad SDK core, missing from the first commit: a loaded banner the app adds to its layout.
package com.lantedex.api.bean;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.FrameLayout;

public abstract class UMTBannerView extends FrameLayout implements UMTBiddingFeedBack {
    public UMTBannerView(Context context) {
        super(context);
    }

    public abstract void destroy();

    public abstract UMTAdnInfo getAdnInfo();

    public abstract String getRequestId();

    public abstract AdnReadyStatus isValid();

    public Activity tryFindActivity(View view) {
        Context c = view.getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
