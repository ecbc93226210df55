/*
 * Asks the one-click provider to check availability and logs the outcome at INFO, naming only the
 * class of the availability result. Exceptions are logged as warnings and do not reach the caller,
 * while cancellation is rethrown.
 */
package com.brivelix.auth.impl.login

import android.content.Context
import com.brivelix.auth.impl.oneclick.JVerifyOneClickProvider
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import java.util.concurrent.CancellationException

internal suspend fun prefetchOneClickAvailability(appContext: Context) {
    try {
        val availability = JVerifyOneClickProvider.checkAvailability(appContext, true)
        val writers = Quill.selectWriters(QuillLevel.INFO, "AuthLoginManager")
        if (writers.isNotEmpty()) {
            // A failure while building the message is published in place of the message.
            val message = try {
                "One-click login prefetch completed. availability=" + availability::class.java.simpleName
            } catch (failure: Throwable) {
                // There is no original exception at this point, so null is passed as the throwable
                // to preserve and to the supplier-failure message.
                Quill.publish(
                    writers,
                    QuillLevel.INFO,
                    "AuthLoginManager",
                    Quill.preserveOriginalThrowable(failure, null),
                    Quill.messageSupplierFailureMessage(null),
                )
                null
            }
            if (message != null) {
                Quill.publish(writers, QuillLevel.INFO, "AuthLoginManager", null, message)
            }
        }
    } catch (throwable: CancellationException) {
        // CancellationException is caught before Exception and rethrown so that coroutine
        // cancellation still propagates, and kotlinx coroutines uses this same
        // java.util.concurrent type.
        throw throwable
    } catch (throwable: Exception) {
        val writers = Quill.selectWriters(QuillLevel.WARN, "AuthLoginManager")
        if (writers.isNotEmpty()) {
            Quill.publish(
                writers,
                QuillLevel.WARN,
                "AuthLoginManager",
                throwable,
                "One-click login prefetch failed.",
            )
        }
    }
}
