// Stand-in for com.lantedex.api.init.UMTPrivacyConfig of the UMT ad SDK core, missing from the first commit: the app's privacy switches (all allowed by default).
package com.lantedex.api.init;

import java.util.List;

public class UMTPrivacyConfig {
    public boolean isCanUseLocation() { return true; }
    public boolean canReadInstalledPackages() { return true; }
    public List<String> getAppList() { return null; }
    public boolean isCanUsePhoneState() { return true; }
    public String getDevImei() { return ""; }
    public boolean isCanUseWifiState() { return true; }
    public boolean isCanUseWriteExternal() { return true; }
    public boolean isCanUseOaid() { return true; }
    public String getDevOaid() { return ""; }
    public boolean isCanUseAndroidId() { return true; }
    public String getAndroidId() { return ""; }
    public boolean isCanUseMacAddress() { return true; }
    public String getMacAddress() { return ""; }
    public boolean canPersonalRecommend() { return true; }
    public boolean isProgrammaticRecommend() { return true; }
}
