/*
 * Builds the system parameters for the network layer from constant app, package, platform and
 * version values, plus the current time in milliseconds as a string, read fresh on each call.
 */
package com.brivelix.yuehome.network

import com.brivelix.common.network.interceptor.system.SystemParams
import com.brivelix.common.network.interceptor.system.SystemParamsProvider

@Suppress("Unused")
class YueSystemParamsProvider : SystemParamsProvider {
    override fun currentSystemParams(): SystemParams {
        // The arguments are positional, so their order must match the SystemParams constructor.
        return SystemParams(
            APP_FROM,
            "com.wh.dahong",
            PLATFORM_ANDROID,
            "7",
            "1.4.1",
            "official",
            System.currentTimeMillis().toString(),
            "7",
        )
    }

    companion object {
        private const val APP_FROM = "phoenix1"
        private const val PLATFORM_ANDROID = "ANDROID"
    }
}
