// Stand-in for com.lantedex.common.config.app.AppInfo of the UMT ad SDK core, missing from the first commit: the SDK's app id.
package com.lantedex.common.config.app;

public class AppInfo {
    public static String appId;
}
