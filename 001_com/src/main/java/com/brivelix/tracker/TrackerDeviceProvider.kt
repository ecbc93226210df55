/*
 * Interface supplying device and app identity strings. @Throws lets Java callers catch
 * NameNotFoundException from appVersionName.
 */
package com.brivelix.tracker

import android.content.pm.PackageManager

interface TrackerDeviceProvider {
    fun deviceId(): String

    fun brand(): String

    fun osVersion(): String

    @Throws(PackageManager.NameNotFoundException::class)
    fun appVersionName(): String

    fun appVersionCode(): String

    fun sdkVersion(): String

    fun installChannel(): String
}
