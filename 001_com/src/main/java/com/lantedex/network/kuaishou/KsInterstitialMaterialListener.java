// Stand-in for com.lantedex.network.kuaishou.KsInterstitialMaterialListener (an adapter part of the UMT ad SDK), missing from the first commit: reads a Kuaishou interstitial's original material (its price; it exposes no creative).
package com.lantedex.network.kuaishou;

import com.kwad.sdk.api.KsInterstitialAd;
import com.lantedex.api.custom.MaterialReader;
import com.lantedex.api.nano.ADPC;

public class KsInterstitialMaterialListener implements MaterialReader<KsInterstitialAd> {
    @Override
    public String read(KsInterstitialAd material, ADPC adpc) {
        return "{\"ecpm\":" + material.getECPM() + "}";
    }
}
