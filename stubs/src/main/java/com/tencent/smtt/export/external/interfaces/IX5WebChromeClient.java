// Stand-in for the Tencent X5 web engine (a renderer that hands on to android.webkit): full-screen view callback.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
