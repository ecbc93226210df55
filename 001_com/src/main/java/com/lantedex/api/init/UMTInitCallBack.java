// Stand-in for com.lantedex.api.init.UMTInitCallBack of the UMT ad SDK core, missing from the first commit: the SDK init result.
package com.lantedex.api.init;

public interface UMTInitCallBack {
    void onSucc();

    void onFail(int code, String msg);
}
