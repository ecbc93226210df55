/*
 * Runs a suspend block and turns any thrown Exception into an error outcome, while other
 * Throwables still propagate.
 */
package com.brivelix.common.function

import com.brivelix.architecture.business.model.ArchitectureBusiness
import com.brivelix.common.model.business.BusinessMetadata
import java.util.concurrent.CancellationException

internal suspend inline fun <T> runAsBusinessOutcome(
    block: suspend () -> ArchitectureBusiness.Outcome<T, BusinessMetadata>
): ArchitectureBusiness.Outcome<T, BusinessMetadata> {
    return try {
        block()
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (throwable: Exception) {
        ArchitectureBusiness.error(throwable)
    }
}
