/*
 * Fetches a location and delivers the outcome as a WebLocationResult.
 */
package com.brivelix.web.location

import android.content.Context

/**
 * 拉取位置的执行抽象,结果通过 [WebLocationResult] 回调。
 */
interface WebLocationProvider {

    fun requestLocation(context: Context, callback: (WebLocationResult) -> Unit)
}
