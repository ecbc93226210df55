/*
 * Turns a Location into a WebLocationAddress; null means nothing was resolved.
 */
package com.brivelix.web.location

import android.content.Context
import android.location.Location

/**
 * 给系统定位结果做逆地理编码。
 *
 * 默认实现使用 Android [android.location.Geocoder]。
 */
interface WebLocationGeocoder {
    fun resolve(context: Context, location: Location): WebLocationAddress?
}
