// Stand-in for com.lantedex.api.custom.UMTCustomInitConfig of the UMT ad SDK core, missing from the first commit: what a network's init manager gets: its app id and key, platform config and the SDK init config.
package com.lantedex.api.custom;

import com.lantedex.api.init.UMTInitConfig;
import com.lantedex.api.nano.ADPC;

public class UMTCustomInitConfig {
    private final String adnAppId;
    private final String adnAppKey;
    private final ADPC adpc;
    private final UMTInitConfig umtInitConfig;

    public UMTCustomInitConfig(String adnAppId, String adnAppKey, ADPC adpc, UMTInitConfig umtInitConfig) {
        this.adnAppId = adnAppId;
        this.adnAppKey = adnAppKey;
        this.adpc = adpc;
        this.umtInitConfig = umtInitConfig == null ? new UMTInitConfig.Builder().build() : umtInitConfig;
    }

    public String getAdnAppId() { return adnAppId; }
    public String getAdnAppKey() { return adnAppKey; }
    public ADPC getAdpc() { return adpc; }
    public UMTInitConfig getUmtInitConfig() { return umtInitConfig; }
}
