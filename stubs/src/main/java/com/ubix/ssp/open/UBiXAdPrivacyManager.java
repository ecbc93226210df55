// Stand-in for the UBiX ad network SDK's privacy settings, com.ubix.ssp.open.UBiXAdPrivacyManager.
package com.ubix.ssp.open;

import java.util.List;

public class UBiXAdPrivacyManager {
    /**
     * Every setter drops its argument and build returns an empty manager, unlike the real SDK's
     * builder, which keeps these privacy choices.
     */
    public static class Builder {
        public Builder setDevOaid(String v) { return this; }
        public Builder setAndroidId(String v) { return this; }
        /** 0 personalised ads on, 1 off. */
        public Builder setPersonalizedState(int v) { return this; }
        public Builder setProgrammaticRecommendState(boolean v) { return this; }
        public Builder setCanUseLocation(boolean v) { return this; }
        public Builder setCanUseWifiState(boolean v) { return this; }
        public Builder setCanUseWriteExternal(boolean v) { return this; }
        public Builder setCanUseMacAddress(boolean v) { return this; }
        public Builder setCanUseOaid(boolean v) { return this; }
        public Builder setCanUsePhoneState(boolean v) { return this; }
        public Builder setCanUseAndroidId(boolean v) { return this; }
        public Builder setCanGetAppList(boolean v) { return this; }
        public Builder setAppList(List<String> v) { return this; }
        public Builder setDevImei(String v) { return this; }
        public Builder setMacAddress(String v) { return this; }

        public UBiXAdPrivacyManager build() {
            return new UBiXAdPrivacyManager();
        }
    }
}
