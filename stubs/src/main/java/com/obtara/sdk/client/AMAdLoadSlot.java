// Stand-in for the "AM" ad network SDK's request slot, com.obtara.sdk.client.AMAdLoadSlot.
package com.obtara.sdk.client;

public class AMAdLoadSlot {
    final String slotId;
    final int adCount;

    AMAdLoadSlot(String slotId, int adCount) {
        this.slotId = slotId;
        this.adCount = adCount;
    }

    public static class Builder {
        private String slotId;
        private int adCount = 1;

        public Builder setSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setVideoConfig(AMVideoConfigs configs) {
            return this;
        }

        public AMAdLoadSlot build() {
            return new AMAdLoadSlot(slotId, adCount);
        }
    }
}
