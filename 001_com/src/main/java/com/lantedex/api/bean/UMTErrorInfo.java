// Stand-in for com.lantedex.api.bean.UMTErrorInfo of the UMT ad SDK core, missing from the first commit: an error handed to the app.
package com.lantedex.api.bean;

import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.ResultBean;

public class UMTErrorInfo {
    private final String code;
    private final String msg;
    public final String requestId;

    public UMTErrorInfo(ErrorInfo error, ResultBean bean) {
        this(error, bean == null ? null : bean.requestId);
    }

    public UMTErrorInfo(ErrorInfo error, String requestIdOrType) {
        this.code = error == null ? "" : error.code;
        this.msg = error == null ? "" : error.message;
        this.requestId = requestIdOrType;
    }

    public String getCode() { return code; }
    public String getMsg() { return msg; }

    @Override
    public String toString() {
        return code + ": " + msg;
    }
}
