package com.brivelix.quill

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Logging front end. Callers select the writers for a level and tag first and build the message
 * only when the selection is non-empty; a message builder that throws is published as a fallback
 * entry carrying both throwables.
 */
object Quill {
    private val writers = CopyOnWriteArrayList<QuillWriter>()

    fun addWriter(writer: QuillWriter) {
        writers.add(writer)
    }

    /** The registered writers that accept [level] and [tag]; empty means nothing logs. */
    fun selectWriters(level: QuillLevel, tag: String): List<QuillWriter> =
        writers.filter { it.isLoggable(level, tag) }

    fun publish(
        writers: List<QuillWriter>,
        level: QuillLevel,
        tag: String,
        throwable: Throwable?,
        message: String,
    ) {
        writers.forEach { it.write(level, tag, throwable, message) }
    }

    /** Returns the failure of the message builder with the logged throwable attached as suppressed. */
    fun preserveOriginalThrowable(supplierFailure: Throwable, original: Throwable?): Throwable {
        if (original != null && original !== supplierFailure) {
            supplierFailure.addSuppressed(original)
        }
        return supplierFailure
    }

    fun messageSupplierFailureMessage(original: Throwable?): String =
        if (original == null) {
            "Quill message supplier failed."
        } else {
            "Quill message supplier failed while logging ${original.javaClass.name}."
        }

    inline fun publishMessage(level: QuillLevel, tag: String, message: () -> String) {
        publishThrowable(level, null, tag, message)
    }

    inline fun publishThrowable(level: QuillLevel, throwable: Throwable?, tag: String, message: () -> String) {
        val selected = selectWriters(level, tag)
        if (selected.isEmpty()) return
        val text = try {
            message()
        } catch (failure: Throwable) {
            publish(
                selected, level, tag,
                preserveOriginalThrowable(failure, throwable),
                messageSupplierFailureMessage(throwable),
            )
            return
        }
        publish(selected, level, tag, throwable, text)
    }

    inline fun debug(tag: String, throwable: Throwable? = null, message: () -> String) =
        publishThrowable(QuillLevel.DEBUG, throwable, tag, message)

    inline fun info(tag: String, throwable: Throwable? = null, message: () -> String) =
        publishThrowable(QuillLevel.INFO, throwable, tag, message)

    fun info(tag: String, message: String) = publishThrowable(QuillLevel.INFO, null, tag) { message }

    inline fun warn(tag: String, throwable: Throwable? = null, message: () -> String) =
        publishThrowable(QuillLevel.WARN, throwable, tag, message)

    fun warn(tag: String, message: String) = publishThrowable(QuillLevel.WARN, null, tag) { message }

    /** The tag is the simple name of [T]. */
    inline fun <reified T> warn(throwable: Throwable?, message: () -> String) =
        publishThrowable(QuillLevel.WARN, throwable, T::class.java.simpleName, message)

    inline fun <reified T> warn(message: String, throwable: Throwable?) =
        publishThrowable(QuillLevel.WARN, throwable, T::class.java.simpleName) { message }

    inline fun w(tag: String, throwable: Throwable? = null, message: () -> String) =
        publishThrowable(QuillLevel.WARN, throwable, tag, message)

    inline fun error(tag: String, throwable: Throwable? = null, message: () -> String) =
        publishThrowable(QuillLevel.ERROR, throwable, tag, message)

    inline fun error(throwable: Throwable, tag: String, message: () -> String) =
        publishThrowable(QuillLevel.ERROR, throwable, tag, message)

    fun error(tag: String, throwable: Throwable?, message: String) =
        publishThrowable(QuillLevel.ERROR, throwable, tag) { message }
}
