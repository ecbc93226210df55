/*
 * Starts the Tencent X5 web engine once per process after switching off its access to several
 * device identifiers, and logs engine readiness through Quill. Only the first ensureInit caller,
 * from any thread, runs configurePrivacy and then QbSdk.preInit.
 */
package com.brivelix.content.detail.impl.web

import android.content.Context
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsPrivacyAccess
import java.util.concurrent.atomic.AtomicBoolean

internal object X5ContentDetailInitializer {

    private const val TAG = "X5ContentDetail"
    private val initialized = AtomicBoolean(false)

    fun ensureInit(context: Context) {
        // Exactly one caller flips the flag, and it is set before init starts, so later calls
        // return immediately.
        if (!initialized.compareAndSet(false, true)) {
            return
        }
        // The application context keeps the SDK from holding an Activity.
        val appContext = context.applicationContext
        configurePrivacy()
        QbSdk.preInit(appContext, true, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {
                // Writers are selected first so nothing is published when none accepts INFO for
                // this tag.
                val writers = Quill.selectWriters(QuillLevel.INFO, TAG)
                if (writers.isNotEmpty()) {
                    Quill.publish(writers, QuillLevel.INFO, TAG, null, "X5 core initialized.")
                }
            }

            override fun onViewInitFinished(isX5Core: Boolean) {
                val writers = Quill.selectWriters(QuillLevel.INFO, TAG)
                if (writers.isNotEmpty()) {
                    val message = try {
                        "X5 web view initialized. isX5Core=$isX5Core"
                    } catch (e: Throwable) {
                        // If building the message throws, a substitute message carrying the
                        // throwable is published instead.
                        Quill.publish(writers, QuillLevel.INFO, TAG,
                            Quill.preserveOriginalThrowable(e, null),
                            Quill.messageSupplierFailureMessage(null))
                        return
                    }
                    Quill.publish(writers, QuillLevel.INFO, TAG, null, message)
                }
            }
        })
    }

    /**
     * ensureInit calls this before preInit.
     */
    private fun configurePrivacy() {
        TbsPrivacyAccess.DeviceId.setEnabled(false)
        TbsPrivacyAccess.Imsi.setEnabled(false)
        TbsPrivacyAccess.AndroidId.setEnabled(false)
        TbsPrivacyAccess.MacAddress.setEnabled(false)
        TbsPrivacyAccess.AndroidVersion.setEnabled(false)
        TbsPrivacyAccess.DeviceModel.setEnabled(false)
        TbsPrivacyAccess.AppList.setEnabled(false)
    }
}
