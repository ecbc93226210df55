// Stand-in for com.lantedex.api.init.UMTInitConfig of the UMT ad SDK core, missing from the first commit: the SDK init config.
package com.lantedex.api.init;

public class UMTInitConfig {
    public interface UserInfo {
        String getUserId();

        String getChannel();
    }

    public String appId;
    public boolean isDebug;
    public boolean sensorEnable = true;
    public UserInfo userInfo;
    public UMTPrivacyConfig privacyConfig;

    public static class Builder {
        private final UMTInitConfig config = new UMTInitConfig();

        public Builder setAppId(String appId) { config.appId = appId; return this; }
        public Builder setPrivacyConfig(UMTPrivacyConfig privacy) { config.privacyConfig = privacy; return this; }
        public Builder setDebug(boolean debug) { config.isDebug = debug; return this; }

        public UMTInitConfig build() {
            return config;
        }
    }
}
