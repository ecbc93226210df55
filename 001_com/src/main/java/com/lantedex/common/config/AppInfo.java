// Stand-in for com.lantedex.common.config.AppInfo of the UMT ad SDK core, missing from the first commit: the SDK's init config.
package com.lantedex.common.config;

import com.lantedex.api.init.UMTInitConfig;

public class AppInfo {
    public static UMTInitConfig config;
}
