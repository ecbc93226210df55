// Stand-in for the Tencent X5 web engine (a renderer that hands on to android.webkit): a page's camera or
// microphone request, backed by android.webkit.PermissionRequest.
package com.tencent.smtt.export.external.interfaces;

public interface PermissionRequest {
    String[] getResources();

    void grant(String[] resources);

    void deny();
}
