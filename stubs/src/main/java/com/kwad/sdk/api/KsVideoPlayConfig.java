// Stand-in for the Kuaishou ad network SDK's full-screen video settings, com.kwad.sdk.api.KsVideoPlayConfig.
package com.kwad.sdk.api;

public class KsVideoPlayConfig {
    public static class Builder {
        public Builder videoSoundEnable(boolean enable) { return this; }

        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig();
        }
    }
}
