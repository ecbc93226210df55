// Stand-in for com.lantedex.network.kuaishou.KsBannerMaterialListener (an adapter part of the UMT ad SDK), missing from the first commit: reads a Kuaishou banner's original material (its price; the banner exposes no creative).
package com.lantedex.network.kuaishou;

import com.kwad.sdk.api.KsBannerAd;
import com.lantedex.api.custom.MaterialReader;
import com.lantedex.api.nano.ADPC;

public class KsBannerMaterialListener implements MaterialReader<KsBannerAd> {
    @Override
    public String read(KsBannerAd material, ADPC adpc) {
        return "{\"ecpm\":" + material.getECPM() + "}";
    }
}
