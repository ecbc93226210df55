/*
 * Reverse-geocodes a system Location into a WebLocationAddress using the platform Geocoder, asking
 * for one result in Locale.CHINA. A missing geocoder, a null or empty result list, or any thrown
 * exception all give null, and exceptions are also logged through Quill at error level.
 */
package com.brivelix.web.location

import android.content.Context
import android.location.Geocoder
import android.location.Location
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import java.util.Locale

/**
 * Geocoder(Android 系统)实现。
 */
internal class AndroidWebLocationGeocoder : WebLocationGeocoder {

    override fun resolve(context: Context, location: Location): WebLocationAddress? {
        // Devices without a geocoder backend return null at once, before any lookup is tried.
        if (!Geocoder.isPresent()) return null
        return runCatching {
            @Suppress("DEPRECATION")
            val fromLocation = Geocoder(context, Locale.CHINA)
                .getFromLocation(location.latitude, location.longitude, 1)
                ?: return null
            val address = fromLocation.firstOrNull() ?: return null
            WebLocationAddress(
                address = address.getAddressLine(0).orEmpty(),
                city = address.locality ?: address.subAdminArea.orEmpty(),
                district = address.subLocality.orEmpty(),
                province = address.adminArea.orEmpty()
            )
        }.onFailure { error ->
            val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.ERROR, TAG, error, "Reverse geocode system location failed.")
            }
        }.getOrNull()
    }

    private companion object {
        const val TAG = "AndroidWebLocationGeocoder"
    }
}
