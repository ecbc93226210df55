// Stand-in for the Tencent X5 web engine (a renderer that hands on to android.webkit): core download/install events.
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int errorCode);

    void onInstallFinish(int errorCode);

    void onDownloadProgress(int progress);
}
