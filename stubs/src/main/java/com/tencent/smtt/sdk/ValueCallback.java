// Stand-in for the Tencent X5 web engine (a renderer that hands on to android.webkit).
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
    @Override
    void onReceiveValue(T value);
}
