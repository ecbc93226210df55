// Stand-in for the ToBid mediation SDK's privacy controller, com.velrilio.sdk.WMCustomController (all allowed by default).
package com.velrilio.sdk;

import android.content.pm.PackageInfo;

import java.util.List;

public class WMCustomController {
    public boolean isCanUseAppList() {
        return true;
    }

    public boolean isCanUseLocation() {
        return true;
    }

    public List<PackageInfo> getInstalledPackages() {
        return null;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public boolean isCanUseOaid() {
        return true;
    }

    public String getDevOaid() {
        return null;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public String getAndroidId() {
        return null;
    }
}
