// Stand-in for Volcengine TTSDK's VOD cache config (a video renderer); the stand-in player caches nothing.
package com.pandora.common.env.config;

import android.content.Context;

public final class VodConfig {
    private VodConfig() {}

    public static final class Builder {
        public Builder(Context context) {}

        public Builder setCacheDirPath(String v) { return this; }
        public Builder setMaxCacheSize(int v) { return this; }
        public VodConfig build() { return new VodConfig(); }
    }
}
