// Stand-in for the Kuaishou ad network SDK's init config, com.kwad.sdk.api.SdkConfig.
package com.kwad.sdk.api;

public class SdkConfig {
    final String appId;
    final KsInitCallback startCallback;

    SdkConfig(String appId, KsInitCallback startCallback) {
        this.appId = appId;
        this.startCallback = startCallback;
    }

    public static class Builder {
        private String appId;
        private KsInitCallback callback;

        public Builder appId(String appId) { this.appId = appId; return this; }
        /**
         * This stub drops the notification, debug and controller settings; the real builder keeps
         * them.
         */
        public Builder showNotification(boolean show) { return this; }
        public Builder debug(boolean debug) { return this; }
        public Builder customController(KsCustomController controller) { return this; }
        public Builder setStartCallback(KsInitCallback callback) { this.callback = callback; return this; }

        public SdkConfig build() {
            return new SdkConfig(appId, callback);
        }
    }
}
