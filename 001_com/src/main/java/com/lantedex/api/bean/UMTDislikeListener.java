// Stand-in for com.lantedex.api.bean.UMTDislikeListener of the UMT ad SDK core, missing from the first commit: a feed ad's dislike events.
package com.lantedex.api.bean;

public interface UMTDislikeListener {
    void onShow();
    void onSelected(int position, String value, int enforce);
    void onCancel();
}
