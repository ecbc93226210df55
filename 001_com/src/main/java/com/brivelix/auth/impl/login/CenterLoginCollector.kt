/*
 * Turns each emission of a center-token login flow into a result stored in a holder that the
 * caller owns and reads after collecting. Loading leaves the stored result as it is. An error logs
 * a warning when some writer accepts one and stores a failure carrying the metadata message.
 * Success stores the success marker. A later non-loading emission overwrites an earlier one.
 */
package com.brivelix.auth.impl.login

import com.brivelix.architecture.business.model.ArchitectureBusiness
import com.brivelix.auth.impl.model.transmit.resp.CenterAuthTokenResp
import com.brivelix.common.model.business.BusinessMetadata
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class CenterLoginCollector(
    private val loginResult: Ref.ObjectRef<AuthLoginManager.CenterLoginResult>,
) : FlowCollector<ArchitectureBusiness<CenterAuthTokenResp, BusinessMetadata>> {

    override suspend fun emit(
        value: ArchitectureBusiness<CenterAuthTokenResp, BusinessMetadata>
    ) {
        loginResult.element = when (value) {
            // Loading keeps whatever result is already stored, so a Loading after an Error does
            // not erase the failure.
            ArchitectureBusiness.Loading -> {
                loginResult.element
            }
            is ArchitectureBusiness.Error -> {
                val exception: Throwable? = value.exception
                // Writers are selected first, so the message is only built when some writer
                // accepts WARN for this tag.
                val writers = Quill.selectWriters(QuillLevel.WARN, "AuthLoginManager")
                if (writers.isNotEmpty()) {
                    // A failure while building the message is published in place of the message.
                    val message = try {
                        "Center login with one-click token failed. code=" +
                            "${value.metadata?.code}, message=${value.metadata?.message}"
                    } catch (failure: Throwable) {
                        Quill.publish(
                            writers,
                            QuillLevel.WARN,
                            "AuthLoginManager",
                            Quill.preserveOriginalThrowable(failure, exception),
                            Quill.messageSupplierFailureMessage(exception),
                        )
                        null
                    }
                    if (message != null) {
                        Quill.publish(writers, QuillLevel.WARN, "AuthLoginManager", exception, message)
                    }
                }
                // The failure is stored whether or not anything was logged, and a missing metadata
                // gives a null message.
                AuthLoginManager.CenterLoginResult.Failed(value.metadata?.message)
            }
            is ArchitectureBusiness.Success -> {
                AuthLoginManager.CenterLoginResult.Succeeded
            }
        }
    }
}
