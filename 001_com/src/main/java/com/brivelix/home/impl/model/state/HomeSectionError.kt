/*
 * Records a failure tied to one `HomeSection` and sub-key, with blocking and retryable flags.
 */
package com.brivelix.home.impl.model.state

data class HomeSectionError(
    val section: HomeSection,
    val subKey: String,
    val reason: String,
    val blocking: Boolean,
    val retryable: Boolean,
    val messageKey: String,
    val logSummary: String,
)
