// Stand-in for Volcengine TTSDK's start-up config (a video renderer); see com.pandora.common.env.Env.
package com.pandora.common.env.config;

import android.content.Context;

public final class Config {
    private Config() {}

    public static final class Builder {
        /**
         * Each setter in this stub discards its value; the real builder keeps it.
         */
        public Builder setApplicationContext(Context v) { return this; }
        public Builder setAppID(String v) { return this; }
        public Builder setLicenseUri(String v) { return this; }
        public Builder setAppRegion(String v) { return this; }
        public Builder setAppName(String v) { return this; }
        public Builder setAppChannel(String v) { return this; }
        public Builder setAppVersion(String v) { return this; }
        public Builder setVodConfig(VodConfig v) { return this; }
        public Config build() { return new Config(); }
    }
}
