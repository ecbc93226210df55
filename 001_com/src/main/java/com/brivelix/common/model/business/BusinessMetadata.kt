/*
 * Carries an optional code and message as business outcome metadata.
 */
package com.brivelix.common.model.business

data class BusinessMetadata(
    val code: Int?,
    val message: String?
)
