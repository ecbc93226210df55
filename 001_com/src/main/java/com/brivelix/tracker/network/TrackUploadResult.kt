/*
 * Outcome of one upload: success, HTTP 413, or any other failure with a reason.
 */
package com.brivelix.tracker.network

internal sealed class TrackUploadResult {
    data object Success : TrackUploadResult()
    data object PayloadTooLarge : TrackUploadResult()
    data class Failed(val reason: String) : TrackUploadResult()
}
