/*
 * Loads the app configuration either from local storage or from the remote service. refreshConfig
 * fetches the configuration remotely. It converts and saves the result locally, then returns it,
 * only when the call succeeds with business code 0 and non-null data. restoreConfig just reads
 * back the saved copy.
 */
package com.brivelix.common.repository

import com.brivelix.common.datasource.AppConfigLocalDataSource
import com.brivelix.common.datasource.AppConfigRemoteDataSource
import com.brivelix.common.model.domain.config.AppConfig
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel

class AppConfigRepository internal constructor(
    private val remoteDataSource: AppConfigRemoteDataSource = AppConfigRemoteDataSource(),
    private val localDataSource: AppConfigLocalDataSource = AppConfigLocalDataSource(),
) {
    suspend fun restoreConfig(): AppConfig? {
        return localDataSource.restoreConfig()
    }

    /**
     * Every failure path returns null and leaves the stored config unchanged. A thrown fetch error
     * is logged and swallowed, and a non-zero code or missing data is logged as a warning.
     */
    suspend fun refreshConfig(): AppConfig? {
        val response = runCatching { remoteDataSource.appConfig() }
            .onFailure { throwable ->
                Quill.error(TAG, throwable) {
                    "Fetch app remote config failed."
                }
            }
            .getOrNull() ?: return null

        if (response.code != 0) {
            Quill.warn(TAG) {
                "Fetch app remote config returned business error, code=${response.code}."
            }
            return null
        }

        val dataResp = response.data
        if (dataResp == null) {
            Quill.warn(TAG) {
                "Fetch app remote config returned empty data."
            }
            return null
        }

        val config = dataResp.toAppConfig()
        // Saves before returning, so a later restoreConfig call sees this config.
        localDataSource.saveConfig(config)
        Quill.info(TAG) {
            "App remote config refreshed."
        }
        return config
    }

    private companion object {
        private const val TAG = "AppConfigRepository"
    }
}
