// Stand-in for com.lantedex.network.kuaishou.OriginalMaterialListener (an adapter part of the UMT ad SDK), missing from the first commit: reads a Kuaishou splash or rewarded ad's creative as the original material.
package com.lantedex.network.kuaishou;

import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.model.KSAdInfoData;
import com.lantedex.api.custom.MaterialReader;
import com.lantedex.api.nano.ADPC;

import org.json.JSONObject;

public class OriginalMaterialListener implements MaterialReader<Object> {
    @Override
    public String read(Object material, ADPC adpc) {
        KSAdInfoData info = null;
        if (material instanceof KsSplashScreenAd) info = ((KsSplashScreenAd) material).getKSAdInfoData();
        else if (material instanceof KsRewardVideoAd && !((KsRewardVideoAd) material).getKSAdInfoDatas().isEmpty())
            info = ((KsRewardVideoAd) material).getKSAdInfoDatas().get(0);
        if (info == null) return null;
        try {
            return new JSONObject().put("title", info.getTitle()).put("image", info.getImageUrl()).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
