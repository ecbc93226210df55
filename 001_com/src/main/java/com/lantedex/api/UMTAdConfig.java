// Stand-in for com.lantedex.api.UMTAdConfig of the UMT ad SDK core, missing from the first commit: one ad request's slot and size.
package com.lantedex.api;

public class UMTAdConfig {
    public int width;
    public int height;
    public String mediationSlotId;
    public boolean interCloseAfterClick;

    public static class Builder {
        private final UMTAdConfig config = new UMTAdConfig();

        public Builder setSlotId(String slotId) { config.mediationSlotId = slotId; return this; }
        public Builder setWidth(int width) { config.width = width; return this; }
        public Builder setHeight(int height) { config.height = height; return this; }
        public Builder setInterCloseAfterClick(boolean close) { config.interCloseAfterClick = close; return this; }

        public UMTAdConfig build() {
            return config;
        }
    }
}
