// Stand-in for the "AM" ad network SDK's video settings, com.obtara.sdk.client.AMVideoConfigs.
package com.obtara.sdk.client;

public class AMVideoConfigs {
    final boolean autoPlayMuted;

    AMVideoConfigs(boolean autoPlayMuted) {
        this.autoPlayMuted = autoPlayMuted;
    }

    public static class Builder {
        private boolean muted = true;

        public Builder setAutoPlayMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public AMVideoConfigs build() {
            return new AMVideoConfigs(muted);
        }
    }
}
