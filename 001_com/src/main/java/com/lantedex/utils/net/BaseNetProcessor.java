// Stand-in for com.lantedex.utils.net.BaseNetProcessor of the UMT ad SDK core, missing from the first commit: one network call of the SDK: a handler makes the exchange, the processor reads the response.
package com.lantedex.utils.net;

import com.lantedex.base.bean.ErrorInfo;

public abstract class BaseNetProcessor {
    public enum NetProcessorType { TRACKING }

    public abstract NetHandler createHandler();

    public abstract void reportError(ErrorInfo error);

    public abstract void onResponse(HttpResponse response) throws Exception;

    public abstract NetProcessorType getType();
}
