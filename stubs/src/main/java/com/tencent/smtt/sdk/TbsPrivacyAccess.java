// Stand-in for the Tencent X5 web engine (a renderer that hands on to android.webkit): which device data the
// engine may read. The stand-in reads none, so the switches change nothing.
package com.tencent.smtt.sdk;

public enum TbsPrivacyAccess {
    DeviceId, Imsi, AndroidId, MacAddress, AndroidVersion, DeviceModel, AppList;

    public void setEnabled(boolean enabled) {}

    public static void disableSensitiveApi() {}
}
