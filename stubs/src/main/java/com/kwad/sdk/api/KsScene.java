// Stand-in for the Kuaishou ad network SDK's request scene, com.kwad.sdk.api.KsScene.
package com.kwad.sdk.api;

import com.kwad.sdk.api.model.NativeAdExtraData;
import com.kwad.sdk.api.model.SplashAdExtraData;

public class KsScene {
    final long posId;
    final int adNum;

    KsScene(long posId, int adNum) {
        this.posId = posId;
        this.adNum = adNum;
    }

    public static class Builder {
        private final long posId;
        private int adNum = 1;

        public Builder(long posId) { this.posId = posId; }
        /**
         * The width and height are dropped here, while the real builder keeps them on the scene it
         * builds.
         */
        public Builder width(int px) { return this; }
        public Builder height(int px) { return this; }
        public Builder adNum(int adNum) { this.adNum = adNum; return this; }
        public void setSplashExtraData(SplashAdExtraData data) { }
        public void setNativeAdExtraData(NativeAdExtraData data) { }

        public KsScene build() {
            return new KsScene(posId, adNum);
        }
    }
}
