/*
 * Outcomes of starting login: one of two started flows, already in progress, no usable activity,
 * or a failure with a nullable message.
 */
package com.brivelix.auth.api.model

sealed interface AuthLoginLaunchResult {
    data object SmsLoginStarted : AuthLoginLaunchResult
    data object OneClickStarted : AuthLoginLaunchResult
    data object AlreadyInProgress : AuthLoginLaunchResult
    data object NoUsableActivity : AuthLoginLaunchResult
    data class Failed(val message: String?) : AuthLoginLaunchResult
}
