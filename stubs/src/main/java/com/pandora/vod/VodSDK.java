// Stand-in for Volcengine TTSDK's VOD module (a video renderer, see com.ss.ttvideoengine.TTVideoEngine); the
// stand-in writes no SDK logs, so there is nothing to switch on.
package com.pandora.vod;

public final class VodSDK {
    private VodSDK() {}

    public static void openAllVodLog() {}
}
