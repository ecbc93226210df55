// Stand-in for the Tencent X5 web engine (a renderer that hands on to android.webkit).
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
}
