// Stand-in for com.lantedex.common.interfaces.InitCallback of the UMT ad SDK core, missing from the first commit: the result of a network's init.
package com.lantedex.common.interfaces;

import com.lantedex.base.bean.ErrorInfo;

public interface InitCallback {
    void onSucc();

    void onFail(ErrorInfo error);
}
