// Stand-in for com.lantedex.feed.common.UMTFramLayout of the UMT ad SDK core, missing from the first commit: the frame that hosts a feed ad's view.
package com.lantedex.feed.common;

import android.content.Context;
import android.widget.FrameLayout;

public class UMTFramLayout extends FrameLayout {
    public UMTFramLayout(Context context) {
        super(context);
    }
}
