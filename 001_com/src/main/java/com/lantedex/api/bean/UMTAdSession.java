// Stand-in for com.lantedex.api.bean.UMTAdSession of the UMT ad SDK core, missing from the first commit: a started request, handed to onAdStart.
package com.lantedex.api.bean;

public class UMTAdSession<T> {
    public final String requestId;

    public UMTAdSession(String requestId) {
        this.requestId = requestId;
    }
}
