/*
 * Immutable set of client identity values, each sent by the interceptor as its own request header.
 */
package com.brivelix.common.network.interceptor.system

data class SystemParams(
    val appFrom: String,
    val packageName: String,
    val platform: String,
    val versionCode: String,
    val versionName: String,
    val channel: String,
    val timestamp: String,
    val version: String,
)
