// Stand-in for the Tencent X5 web engine's WebView (a renderer that hands on to android.webkit): like the real one
// when no X5 core is loaded, a FrameLayout holding a system android.webkit.WebView (field mWebView) that does the
// work; its clients, settings and cookies are adapted to the X5 types.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import java.util.Map;

public class WebView extends FrameLayout {
    private final android.webkit.WebView mWebView;
    private WebSettings settings;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    public WebView(Context context) { this(context, null); }

    public WebView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mWebView = new android.webkit.WebView(context);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    android.webkit.WebView systemWebView() { return mWebView; }

    /** False: pages run in the system WebView. */
    public boolean getIsX5Core() { return false; }

    public WebSettings getSettings() {
        if (settings == null) settings = new WebSettings(mWebView.getSettings());
        return settings;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if (mWebView != null) mWebView.setBackgroundColor(color);
    }

    public void addJavascriptInterface(Object object, String name) { mWebView.addJavascriptInterface(object, name); }

    public void removeJavascriptInterface(String name) { mWebView.removeJavascriptInterface(name); }

    public void evaluateJavascript(String script, ValueCallback<String> callback) { mWebView.evaluateJavascript(script, callback); }

    public void loadUrl(String url) { mWebView.loadUrl(url); }

    public void loadUrl(String url, Map<String, String> headers) { mWebView.loadUrl(url, headers); }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void reload() { mWebView.reload(); }

    public String getUrl() { return mWebView.getUrl(); }

    public boolean canGoBack() { return mWebView.canGoBack(); }

    public void goBack() { mWebView.goBack(); }

    public void stopLoading() { mWebView.stopLoading(); }

    public void onResume() { mWebView.onResume(); }

    public void onPause() { mWebView.onPause(); }

    public void destroy() { mWebView.destroy(); }

    public void setDownloadListener(DownloadListener listener) {
        mWebView.setDownloadListener(listener == null ? null : listener::onDownloadStart);
    }

    public WebViewClient getWebViewClient() { return webViewClient; }

    public void setWebViewClient(WebViewClient client) {
        webViewClient = client;
        // In this stub only page start, page finish and the request form of
        // shouldOverrideUrlLoading reach the X5 client; the real X5 WebView also relays error,
        // SSL, resource-load and request-intercept callbacks.
        mWebView.setWebViewClient(client == null ? new android.webkit.WebViewClient() : new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(WebView.this, new WebResourceRequest() {
                    @Override public Uri getUrl() { return request.getUrl(); }
                    @Override public boolean isForMainFrame() { return request.isForMainFrame(); }
                    @Override public Map<String, String> getRequestHeaders() { return request.getRequestHeaders(); }
                });
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }
        });
    }

    public WebChromeClient getWebChromeClient() { return webChromeClient; }

    public void setWebChromeClient(WebChromeClient client) {
        webChromeClient = client;
        // In this stub only progress, title, custom view, permission and file-chooser events reach
        // the X5 client; the real X5 WebView also relays JavaScript dialogs, console messages and
        // geolocation prompts.
        mWebView.setWebChromeClient(client == null ? null : new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WebView.this, title);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                client.onShowCustomView(view, callback::onCustomViewHidden);
            }

            @Override
            public void onHideCustomView() { client.onHideCustomView(); }

            @Override
            public void onPermissionRequest(android.webkit.PermissionRequest request) {
                client.onPermissionRequest(new PermissionRequest() {
                    @Override public String[] getResources() { return request.getResources(); }
                    @Override public void grant(String[] resources) { request.grant(resources); }
                    @Override public void deny() { request.deny(); }
                });
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView view, android.webkit.ValueCallback<Uri[]> callback,
                                             FileChooserParams params) {
                return client.onShowFileChooser(WebView.this, callback::onReceiveValue, new WebChromeClient.FileChooserParams() {
                    @Override public int getMode() { return params.getMode(); }
                    @Override public String[] getAcceptTypes() { return params.getAcceptTypes(); }
                });
            }
        });
    }
}
