// Stand-in for the GDT ad network SDK's global settings, com.qq.e.comm.managers.setting.GlobalSetting.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static volatile boolean collectAppInstallStatus = true;

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        collectAppInstallStatus = enable;
    }
}
