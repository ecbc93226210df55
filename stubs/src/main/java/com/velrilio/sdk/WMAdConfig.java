// Stand-in for the ToBid mediation SDK's init config, com.velrilio.sdk.WMAdConfig.
package com.velrilio.sdk;

public class WMAdConfig {
    private final WMCustomController customController;

    private WMAdConfig(WMCustomController customController) {
        this.customController = customController;
    }

    public WMCustomController getCustomController() {
        return customController;
    }

    public static class Builder {
        private WMCustomController controller;

        public Builder appId(String appId) {
            return this;
        }

        public Builder customController(WMCustomController controller) {
            this.controller = controller;
            return this;
        }

        public WMAdConfig build() {
            return new WMAdConfig(controller);
        }
    }
}
