// Stand-in for the "AM" ad network SDK's download-app info, com.obtara.sdk.client.AMAppInfo.
package com.obtara.sdk.client;

public interface AMAppInfo {
    String getAppName();

    String getVersionName();

    long getPacakgesSize();

    String getAuthorName();

    String getPrivacyAgreement();

    String getPermissionsUrl();

    String getDescriptionUrl();
}
