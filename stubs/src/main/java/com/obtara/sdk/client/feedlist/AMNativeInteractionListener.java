// Stand-in for the "AM" ad network SDK's native interaction listener, com.obtara.sdk.client.feedlist.AMNativeInteractionListener.
package com.obtara.sdk.client.feedlist;

import com.obtara.sdk.client.AMError;

public interface AMNativeInteractionListener {
    void onADStatusChanged(int status);

    void onAdClicked();

    void onAdError(AMError error);

    void onAdExposed();

    void onLoadApkProgress(int progress);
}
