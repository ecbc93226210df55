// Stand-in for the Tencent X5 web engine (a renderer that hands on to android.webkit): its cookie store is the
// system one, android.webkit.CookieManager.
package com.tencent.smtt.sdk;

public final class CookieManager {
    private static final CookieManager INSTANCE = new CookieManager();

    private CookieManager() {}

    public static CookieManager getInstance() { return INSTANCE; }

    private static android.webkit.CookieManager system() { return android.webkit.CookieManager.getInstance(); }

    public void setAcceptCookie(boolean accept) { system().setAcceptCookie(accept); }

    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        system().setAcceptThirdPartyCookies(webView.systemWebView(), accept);
    }

    public void setCookie(String url, String value) { system().setCookie(url, value); }

    public void removeSessionCookies(ValueCallback<Boolean> callback) { system().removeSessionCookies(callback); }

    public void removeAllCookies(ValueCallback<Boolean> callback) { system().removeAllCookies(callback); }

    public void flush() { system().flush(); }
}
