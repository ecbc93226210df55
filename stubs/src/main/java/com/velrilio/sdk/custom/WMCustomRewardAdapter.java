// Stand-in for the ToBid mediation SDK's custom rewarded-video adapter base, com.velrilio.sdk.custom.WMCustomRewardAdapter.
package com.velrilio.sdk.custom;

public abstract class WMCustomRewardAdapter extends WMCustomInterstitialAdapter {
    public void callVideoAdPlayComplete() {
        report("videoAdPlayComplete");
    }

    public void callVideoAdReward(boolean verified) {
        report("videoAdReward", verified);
    }

    public void callVideoAdSkipped() {
        report("videoAdSkipped");
    }
}
