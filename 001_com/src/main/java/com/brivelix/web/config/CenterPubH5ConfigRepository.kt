/*
 * Fetches the H5 config and maps it to CenterPubH5Config, reducing every failure to null with a
 * log entry. A thrown request error logs at ERROR, while a nonzero code, missing data or a
 * conversion that yields null each log at WARN. Callers see a value only when the response code is
 * 0 and the payload converts.
 */
package com.brivelix.web.config

import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter

internal class CenterPubH5ConfigRepository(
    private val remoteDataSource: CenterPubH5ConfigRemoteDataSource = CenterPubH5ConfigRemoteDataSource()
) {

    suspend fun refreshConfig(): CenterPubH5Config? {
        // Logging happens in onFailure before getOrNull collapses the failure to null, so the
        // early return runs only after the error is recorded.
        val response = runCatching {
            remoteDataSource.centerPubH5Config()
        }.onFailure { throwable ->
            val level = QuillLevel.ERROR
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, level, TAG, throwable, "Fetch center pub H5 config failed.")
            }
        }.getOrNull() ?: return null

        // Only code 0 counts as success; for example, code=401 is logged as a business error and
        // yields null.
        if (response.code != 0) {
            val level = QuillLevel.WARN
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isNotEmpty()) {
                val message = try {
                    "Fetch center pub H5 config returned business error, code=${response.code}."
                } catch (supplierError: Throwable) {
                    Quill.publish(
                        writers,
                        level,
                        TAG,
                        Quill.preserveOriginalThrowable(supplierError, null),
                        Quill.messageSupplierFailureMessage(null)
                    )
                    return null
                }
                Quill.publish(writers, level, TAG, null, message)
            }
            return null
        }

        val data = response.data ?: run {
            val level = QuillLevel.WARN
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, level, TAG, null, "Fetch center pub H5 config returned empty data.")
            }
            return null
        }
        // A null from toCenterPubH5Config is still returned, after a WARN log marking the data as
        // invalid.
        return data.toCenterPubH5Config().also {
            if (it == null) {
                val level = QuillLevel.WARN
                val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
                if (writers.isNotEmpty()) {
                    Quill.publish(writers, level, TAG, null, "Fetch center pub H5 config returned invalid data.")
                }
            }
        }
    }

    companion object {
        private const val TAG = "CenterPubH5ConfigRepository"
    }
}
