// Stand-in for the ToBid mediation SDK's download-app privacy info, com.velrilio.sdk.natives.WMNativePrivacyInfo.
package com.velrilio.sdk.natives;

public class WMNativePrivacyInfo {
    public final String appName;
    public final String version;
    public final long size;
    public final String developer;

    public WMNativePrivacyInfo(String appName, String version, long size, String packageName, String developer,
                               String privacyUrl, String permissionInfo, String permissionUrl, String descriptionUrl) {
        this.appName = appName;
        this.version = version;
        this.size = size;
        this.developer = developer;
    }
}
