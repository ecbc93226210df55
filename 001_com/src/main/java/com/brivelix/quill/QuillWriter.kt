package com.brivelix.quill

/** A log sink registered with [Quill.addWriter]. */
interface QuillWriter {
    fun isLoggable(level: QuillLevel, tag: String): Boolean

    fun write(level: QuillLevel, tag: String, throwable: Throwable?, message: String)
}
