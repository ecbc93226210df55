// Stand-in for com.lantedex.base.BaseAdListener of the UMT ad SDK core, missing from the first commit: a listener that records its last status.
package com.lantedex.base;

public class BaseAdListener {
    protected int status;

    public void recordStatus(int status) {
        this.status = status;
    }
}
