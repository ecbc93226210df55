// Stand-in for com.lantedex.common.AbsCustomAdBean of the UMT ad SDK core, missing from the first commit: the base of one ad a custom network returns.
package com.lantedex.common;

public abstract class AbsCustomAdBean {
    public abstract void callVideoProgressUpdate(long current, long total);

    public void onDestroy() {
    }
}
