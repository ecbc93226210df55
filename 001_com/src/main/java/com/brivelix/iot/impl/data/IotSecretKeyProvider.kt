/*
 * Supplies the telemetry secret key. When no refresh is forced and IotSecretKeyStore returns a
 * key, that key is used. Otherwise the key is fetched remotely, validated and saved. A non-zero
 * response code, or a trimmed key that is not exactly 64 lowercase hex characters, raises
 * IOException and nothing is saved.
 */
package com.brivelix.iot.impl.data

import com.brivelix.iot.impl.data.local.IotSecretKeyStore
import com.brivelix.iot.impl.data.remote.IotDeviceRemoteDataSource

import java.io.IOException

internal object IotSecretKeyProvider {
    private const val SECRET_KEY_HEX_LENGTH = 64

    private val secretKeyPattern = Regex("[0-9a-f]{$SECRET_KEY_HEX_LENGTH}")
    private val remoteDataSource by lazy { IotDeviceRemoteDataSource() }

    suspend fun ensureSecretKey(forceRefresh: Boolean = false): String {
        if (!forceRefresh) {
            IotSecretKeyStore.getIfFresh()?.let { return it }
        }

        val response = remoteDataSource.secretKey()
        val secretKey = if (response.code == 0) {
            // Null data or a null key becomes an empty string, which then fails the pattern check.
            response.data?.secretKey?.trim().orEmpty()
        } else {
            throw IOException(response.message?.takeIf { it.isNotBlank() } ?: "Fetch IoT secret key failed.")
        }
        if (!secretKeyPattern.matches(secretKey)) {
            throw IOException("Invalid IoT secret key.")
        }

        IotSecretKeyStore.save(secretKey)
        return secretKey
    }

    fun clear() {
        IotSecretKeyStore.clear()
    }
}
