package com.brivelix.common.scan

/**
 * The outcome of one scan, delivered to the launcher's callback and mapped to an Activity result.
 */
sealed interface ScanResult {
    data class Success(val content: String) : ScanResult
    data class Failed(val message: String) : ScanResult
    data object Cancelled : ScanResult
    data object PermissionDenied : ScanResult
}
