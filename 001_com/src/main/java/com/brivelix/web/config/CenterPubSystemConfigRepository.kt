/*
 * Fetches one system config by key through the remote data source and reduces every failure to
 * null. Each failure is logged through Quill at its own level: a thrown exception is logged as
 * ERROR, while a nonzero business code or missing data is logged as WARN. For each level, writers
 * are selected first, and publishing is skipped when none accept that level and tag.
 */
package com.brivelix.web.config

import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter

class CenterPubSystemConfigRepository(
    private val remoteDataSource: CenterPubSystemConfigRemoteDataSource = CenterPubSystemConfigRemoteDataSource()
) : CenterPubSystemConfigLoader {

    override suspend fun loadConfig(configKey: String): CenterPubSystemConfigResp? {
        val result = runCatching { remoteDataSource.getSystemConfig(configKey) }
        result.onFailure { throwable ->
            val level = QuillLevel.ERROR
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, level, TAG, throwable, "Fetch center pub system config failed.")
            }
        }
        // The failure has already been logged above, so a thrown exception returns null here.
        val response = result.getOrNull() ?: return null
        // Only code 0 counts as success. For example, code=500 logs a WARN and returns null even
        // if data is present.
        if (response.code != 0) {
            val level = QuillLevel.WARN
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isNotEmpty()) {
                val message = try {
                    "Fetch center pub system config returned business error, code=${response.code}."
                } catch (throwable: Throwable) {
                    // Building the message failed; report that failure instead
                    Quill.publish(
                        writers,
                        level,
                        TAG,
                        Quill.preserveOriginalThrowable(throwable, null),
                        Quill.messageSupplierFailureMessage(null)
                    )
                    // If building the message throws, the throwable is published in its place and
                    // the call still returns null.
                    return null
                }
                Quill.publish(writers, level, TAG, null, message)
            }
            return null
        }
        // A code of 0 with null data is treated as a failure, logged at WARN, and yields null.
        return response.data ?: run {
            val level = QuillLevel.WARN
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, level, TAG, null, "Fetch center pub system config returned empty data.")
            }
            null
        }
    }

    private companion object {
        const val TAG = "CenterPubSystemConfigRepository"
    }
}
