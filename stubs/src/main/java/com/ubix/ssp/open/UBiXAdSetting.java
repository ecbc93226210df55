// Stand-in for the UBiX ad network SDK's init settings, com.ubix.ssp.open.UBiXAdSetting.
package com.ubix.ssp.open;

public class UBiXAdSetting {
    public static class Builder {
        public Builder setUserId(String userId) { return this; }
        public Builder setPublisherId(String publisherId) { return this; }
        public Builder setPrivacyManager(UBiXAdPrivacyManager manager) { return this; }

        public UBiXAdSetting build() {
            return new UBiXAdSetting();
        }
    }
}
