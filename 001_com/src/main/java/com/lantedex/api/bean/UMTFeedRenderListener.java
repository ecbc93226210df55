// Stand-in for com.lantedex.api.bean.UMTFeedRenderListener of the UMT ad SDK core, missing from the first commit: an express feed ad's render result.
package com.lantedex.api.bean;

public interface UMTFeedRenderListener {
    void onAdRenderSucc();
    void onAdRenderFail(UMTErrorInfo error);
}
