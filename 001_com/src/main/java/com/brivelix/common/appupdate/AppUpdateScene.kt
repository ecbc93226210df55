/*
 * Two contexts an update check can come from: SPLASH and SETTING.
 */
package com.brivelix.common.appupdate

enum class AppUpdateScene {
    SPLASH,
    SETTING,
}
