// Stand-in for com.lantedex.api.bean.UMTFeedExtraInfo of the UMT ad SDK core, missing from the first commit: the views the app registers with a feed ad.
package com.lantedex.api.bean;

import android.view.View;

import java.util.List;

public class UMTFeedExtraInfo {
    private List<View> clickViewList;
    private List<View> creativeClickViewList;
    private View closeView;

    public void setClickViewList(List<View> views) { clickViewList = views; }
    public List<View> getClickViewList() { return clickViewList; }
    public void setCreativeClickViewList(List<View> views) { creativeClickViewList = views; }
    public List<View> getCreativeClickViewList() { return creativeClickViewList; }
    public void setCloseView(View view) { closeView = view; }
    public View getCloseView() { return closeView; }
}
