// Stand-in for com.lantedex.common.interfaces.AdapterListener of the UMT ad SDK core, missing from the first commit: the request side of the core pipeline, which also hears adapter exceptions.
package com.lantedex.common.interfaces;

import com.lantedex.base.bean.ErrorInfo;

public interface AdapterListener extends AdnListener {
    void onAdnError(ErrorInfo error);
}
