// Stand-in for the Kuaishou ad network SDK's banner video settings, com.kwad.sdk.api.KsAdVideoPlayConfig.
package com.kwad.sdk.api;

public class KsAdVideoPlayConfig {
    public void setVideoSoundEnable(boolean enable) { }
    public void setVideoAutoPlayType(int type) { }

    public static class Builder {
        public KsAdVideoPlayConfig build() {
            return new KsAdVideoPlayConfig();
        }
    }
}
