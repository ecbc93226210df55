/*
 * Holds an operation's outcome: success sets data and leaves message null, and failure sets
 * message and leaves data null.
 */
package com.brivelix.web.file

data class WebFileOperationResult<out T>(
    val success: Boolean,
    val data: T? = null,
    val message: String? = null
) {
    companion object {
        fun <T> success(data: T): WebFileOperationResult<T> =
            WebFileOperationResult(success = true, data = data)

        fun <T> failure(message: String): WebFileOperationResult<T> =
            WebFileOperationResult(success = false, message = message)
    }
}
