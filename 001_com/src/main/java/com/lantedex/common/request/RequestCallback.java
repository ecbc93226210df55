// Stand-in for com.lantedex.common.request.RequestCallback of the UMT ad SDK core, missing from the first commit: the result of a request to the SDK's server.
package com.lantedex.common.request;

import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.ResultBean;

public interface RequestCallback {
    void onSuccess(ResultBean result);

    void onError(ErrorInfo error);
}
