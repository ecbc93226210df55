package com.brivelix.web.location

/**
 * Outcome of one location request.
 */
sealed class WebLocationResult {
    data class Success(val location: WebLocationInfo) : WebLocationResult()

    data class Failure(val message: String) : WebLocationResult()
}
