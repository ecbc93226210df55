/*
 * Bundles device, OS, channel and package details as one data-class value with read-only
 * properties; only oaid and packageSign may be null.
 */
package com.brivelix.common.appupdate

data class AppUpdateRequestParams(
    val androidId: String,
    val platform: String,
    val osVersion: String,
    val channel: String,
    val brand: String,
    val model: String,
    val oaid: String?,
    val deviceId: String,
    val packageName: String,
    val versionCode: String,
    val versionName: String,
    val packageDate: String,
    val packageSign: String?,
    val supportedAbis: List<String>,
    val userAgent: String,
)
