// Stand-in for com.lantedex.common.config.ConfigManager of the UMT ad SDK core, missing from the first commit: the SDK config.
package com.lantedex.common.config;

public class ConfigManager {
    public static class SdkConfig {
        public String appId;
    }

    public static final SdkConfig sdkConfig = new SdkConfig();
}
