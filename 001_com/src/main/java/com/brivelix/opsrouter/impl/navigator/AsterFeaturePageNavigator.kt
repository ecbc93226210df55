/*
 * Opens a feature page through Aster by translating a FeaturePageKind into a fixed route path,
 * returning false with a warning for kinds that have no path. Extras are ignored except for the
 * report page, which forwards a numeric measurement id.
 */
package com.brivelix.opsrouter.impl.navigator

import android.content.Context
import com.brivelix.aster.runtime.Aster
import com.brivelix.opsrouter.api.FeaturePageKind
import com.brivelix.opsrouter.api.navigator.OpsFeaturePageNavigator
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter

class AsterFeaturePageNavigator : OpsFeaturePageNavigator {
    override fun open(
        context: Context,
        page: FeaturePageKind,
        extras: Map<String, String>
    ): Boolean {
        val path = when (page) {
            FeaturePageKind.LIFE_SEARCH -> "/life/search"
            FeaturePageKind.IOT_SCALE_MEASURE -> "/iot_scale/measure"
            FeaturePageKind.IOT_SCALE_CONNECT_PREP -> "/iot_scale/connect_prep"
            FeaturePageKind.IOT_SCALE_USER_PROFILE -> "/iot_scale/user_profile"
            FeaturePageKind.IOT_SCALE_HISTORY -> "/iot_scale/history"
            FeaturePageKind.IOT_SCALE_REPORT -> "/iot_scale/report"
            FeaturePageKind.IOT_SCALE_DEVICE_MANAGE -> "/iot_scale/device_manage"
            else -> {
                val level = QuillLevel.WARN
                val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
                if (writers.isNotEmpty()) {
                    // If building the message from the page throws, a fallback message is logged
                    // together with the throwable, and the method still returns false.
                    val message = try {
                        "Feature page route is not available, page=$page."
                    } catch (e: Throwable) {
                        Quill.publish(
                            writers,
                            level,
                            TAG,
                            Quill.preserveOriginalThrowable(e, null),
                            Quill.messageSupplierFailureMessage(null)
                        )
                        return false
                    }
                    Quill.publish(writers, level, TAG, null, message)
                }
                return false
            }
        }
        val postcard = Aster.build(path)
        if (page == FeaturePageKind.IOT_SCALE_REPORT) {
            // The string extra is parsed as a Long and put under a different key: "42" becomes 42L
            // under measurement_id. A missing or non-numeric value such as "abc" is dropped, and
            // navigation still proceeds.
            extras["measurementId"]?.toLongOrNull()?.let { measurementId ->
                postcard.putLong("measurement_id", measurementId)
            }
        }
        return postcard.navigate(context)
    }

    private companion object {
        private const val TAG = "AsterFeaturePage"
    }
}
